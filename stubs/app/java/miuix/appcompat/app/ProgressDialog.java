package miuix.appcompat.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the maker's miuix ProgressDialog (the library can't be had): an AlertDialog showing
 * a spinning progress bar beside its message.
 */
public class ProgressDialog extends AlertDialog {
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        int padding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, 0, 0, 0);
        row.addView(messageView);
        setView(row);
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
