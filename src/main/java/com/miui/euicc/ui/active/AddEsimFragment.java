/*
 * Preference screen for adding an eSIM. "add_manual" opens a text-entry dialog for an activation
 * code. If the text passes the DelimitedNameUtil.isNestedClassName check, it launches
 * ActiveStatusActivity with manual-activation extras and finishes the host activity; otherwise it
 * shows an invalid-code toast. "get_eid" shows the cached EID dialog. Dialogs are kept in fields
 * so onDestroy can dismiss them.
 */
package com.miui.euicc.ui.active;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;

import com.miui.euicc.R;
import com.miui.euicc.util.ToastUtil;
import com.miui.euicc.widget.StateEditDialog;

import euicc.DelimitedNameUtil;

import ui.DialogFactory;
import ui.UiUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.PreferenceFragment;

public class AddEsimFragment extends PreferenceFragment {
    AlertDialog alertDialog;
    StateEditDialog manualEditDialog;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_add_profile, rootKey);
        bindPreferenceListeners();
    }

    void bindPreferenceListeners() {
        {
            // The key must exist in preferences_add_profile, otherwise findPreference returns null
            // and this line throws.
            Preference preference = findPreference("add_manual");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each click builds a new dialog and replaces the field, so onDestroy
                    // dismisses only the latest one. The summary and its example are joined by a
                    // newline.
                    manualEditDialog = new StateEditDialog(getActivity(), R.string.input_activation_code_dialog_title, (String)null, R.string.rename, R.string.input_activation_code_dialog_cancel, (String)null, getString(R.string.input_activation_code_dialog_summary) + "\n" + getString(R.string.input_activation_code_dialog_summary_example), true, new DialogFactory.DialogCallback() {
                        @Override
                        public void onCancel2() {
                            manualEditDialog.dismiss();
                        }

                        @Override
                        public void onConfirm(String text) {
                            // Empty text is rejected before the check and gets the same
                            // invalid-code toast.
                            if (!TextUtils.isEmpty(text) && DelimitedNameUtil.isNestedClassName(text)) {
                                Intent intent = new Intent(getActivity(), ActiveStatusActivity.class);
                                intent.putExtra("com.miui.euicc.extra.ACTIVATE_TYPE", "activate_manual");
                                intent.putExtra("com.miui.euicc.extra.ACTIVATE_CODE",text);
                                intent.putExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL", "lpa");
                                intent.putExtra("com.miui.euicc.extra.OPERATE_TYPE", "manual");
                                // When the fragment is detached, getActivity is null and nothing
                                // is launched.
                                if (getActivity() != null) {
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                }
                            } else {
                                ToastUtil.makeToastFromResource(getContext(), R.string.invalid_activation_code, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    manualEditDialog.show();

                    return true;
                }
            });
        }
        {
            Preference preference = findPreference("get_eid");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UiUtil.createDialogForCachedEid(getActivity());
                    // Returning false leaves the click unhandled, so the preference's default
                    // click handling still runs after the EID dialog is created.
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // Dismissing here stops the activation dialog from outliving the fragment.
        if (manualEditDialog != null) {
            manualEditDialog.dismiss();
            manualEditDialog = null;
        }
    }
}
