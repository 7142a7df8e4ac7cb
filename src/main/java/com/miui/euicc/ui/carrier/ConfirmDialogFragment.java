/*
 * Shows a two-button confirmation dialog and reports the user's choice to a listener. A static
 * helper packs the title, message, button labels and outside-touch flag into the fragment's
 * arguments and then shows the fragment. onCreateDialog reads those same keys back to build the
 * dialog, so the arguments must be set before show. A button click becomes a boolean that
 * dispatchResult forwards, with the request code, to whatever ConfirmationListener getListener
 * finds.
 */
package com.miui.euicc.ui.carrier;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;

import com.miui.euicc.util.LogUtil;

import miuix.appcompat.app.AlertDialog;

public class ConfirmDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /**
     * When no listener is found, the choice is dropped without error.
     */
    private void dispatchResult(boolean confirmed) {
        ConfirmationListener callback = (ConfirmationListener) getListener(ConfirmationListener.class);
        if (callback != null) {
            callback.onResult(getRequestCode(), confirmed);
        }
    }

    public static void showDialog(Activity context, Class cls, int requestCode, String title, CharSequence message, int PositiveButton, int negativeButton, boolean canceledTouchOutside) {
        createAndShow(context, cls, requestCode, title, message, PositiveButton, negativeButton, canceledTouchOutside, null);
    }

    /**
     * Every dialog setting goes into the argument Bundle rather than into fields, so
     * onCreateDialog can read it back when it builds the dialog. The key names here must match the
     * ones read there.
     */
    private static void createAndShow(Activity context, Class cls, int requestCode, String title, CharSequence message, int PositiveButton, int negativeButton, boolean canceledTouchOutside, Fragment targetFragment) {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("msg", message);
        args.putInt("pos_button", PositiveButton);
        args.putInt("neg_button", negativeButton);
        args.putBoolean("canceled_on_touch_outside", canceledTouchOutside);
        BaseDialogFragment.putTargetInfo(context, targetFragment, cls, requestCode, args);
        // Must come before show, because onCreateDialog reads getArguments.
        dialogFragment.setArguments(args);
        dialogFragment.show(context.getFragmentManager(), "Euicc-ConfirmDialogFragment");
    }

    public static void showWithDefaultButtons(Activity context, Class cls, int requestCode, String title, String message, boolean canceledTouchOutside) {
        showDialog(context, cls, requestCode, title, message, 2131755176, 2131755175, canceledTouchOutside);
    }

    @Override
    public final AppCompatDialog onCreateDialog(Bundle savedInstanceState) {
        String positiveText = getArguments().getString("pos_button_string");
        String negativeText = getArguments().getString("neg_button_string");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LogUtil.info("Euicc-ConfirmDialogFragment", "Showing dialog with title: " + getArguments().getString("title"));
        // Explicit label strings win when either one is non-empty. Otherwise the resource ids
        // stored under pos_button and neg_button are used, and those ids are the only labels
        // createAndShow stores.
        if (!TextUtils.isEmpty(positiveText) || !TextUtils.isEmpty(negativeText)) {
            builder.setPositiveButton(positiveText, this).setNegativeButton(negativeText, this);
        } else {
            builder.setPositiveButton(getArguments().getInt("pos_button"), this).setNegativeButton(getArguments().getInt("neg_button"), this);
        }
        CharSequence message = getArguments().getCharSequence("msg");
        AlertDialog dialog = builder.setTitle(getArguments().getString("title")).setMessage(message).show();
        // Defaults to true when the flag was never stored.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("canceled_on_touch_outside", true));
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE counts as consent; the negative button maps to false.
        dispatchResult(which == DialogInterface.BUTTON_POSITIVE);
    }

    public interface ConfirmationListener {
        void onResult(int requestCode, boolean confirmed);
    }
}
