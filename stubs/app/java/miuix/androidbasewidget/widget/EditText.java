package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's miuix EditText (the library can't be had): Android's EditText.
 */
public class EditText extends android.widget.EditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
