package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import miuix.flexible.R;

/**
 * Stand-in for the maker's miuix AlertDialog (the library can't be had): an androidx
 * AppCompatDialog showing a title (or a custom title view), a message, a custom view and up to
 * three buttons. A button calls its listener and then dismisses the dialog.
 */
public class AlertDialog extends AppCompatDialog {
    private final FrameLayout titleFrame;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customFrame;
    /** Indexed by -which - 1: positive, negative, neutral. */
    private final Button[] buttons = new Button[3];
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

    public AlertDialog(Context context) {
        super(context);
        // The title shows in the dialog's own panel, not in a window title above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Context themed = getContext();
        int padding = dp(24);
        LinearLayout panel = new LinearLayout(themed);
        panel.setId(R.id.parentPanel);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, dp(8));

        titleFrame = new FrameLayout(themed);
        titleView = new TextView(themed);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleFrame.addView(titleView);
        titleFrame.setVisibility(View.GONE);
        panel.addView(titleFrame, matchWidth());

        messageView = new TextView(themed);
        messageView.setPadding(0, dp(8), 0, dp(8));
        messageView.setVisibility(View.GONE);
        panel.addView(messageView, matchWidth());

        customFrame = new FrameLayout(themed);
        customFrame.setVisibility(View.GONE);
        panel.addView(customFrame, matchWidth());

        LinearLayout buttonBar = new LinearLayout(themed);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        for (int which : new int[] {BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            Button button = new Button(themed, null, android.R.attr.buttonBarButtonStyle);
            button.setVisibility(View.GONE);
            button.setOnClickListener(v -> onButtonClicked(which));
            buttons[-which - 1] = button;
            buttonBar.addView(button);
        }
        panel.addView(buttonBar, matchWidth());
        setContentView(panel);
    }

    private void onButtonClicked(int which) {
        DialogInterface.OnClickListener listener = listeners[-which - 1];
        if (listener != null) {
            listener.onClick(this, which);
        }
        dismiss();
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The dialog's constructor may set the title before the views exist.
        if (titleView != null) {
            titleView.setText(title);
            if (titleFrame.getChildAt(0) == titleView) {
                titleFrame.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Shows the view in place of the title text.
     */
    public void setCustomTitle(View view) {
        titleFrame.removeAllViews();
        titleFrame.addView(view);
        titleFrame.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setView(View view) {
        customFrame.removeAllViews();
        if (view != null) {
            customFrame.addView(view);
        }
        customFrame.setVisibility(view != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The button for BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; it is hidden while it has
     * no text.
     */
    public Button getButton(int which) {
        int index = -which - 1;
        return index >= 0 && index < buttons.length ? buttons[index] : null;
    }

    private void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        Button button = getButton(which);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        listeners[-which - 1] = listener;
    }

    /**
     * Collects the dialog's parts; create() builds the dialog from them.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private DialogInterface.OnShowListener onShowListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            onShowListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            dialog.setMessage(message);
            dialog.setView(view);
            dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            dialog.setCancelable(cancelable);
            dialog.setOnShowListener(onShowListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
