package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Stand-in for the maker's miuix SlidingSwitch (the library can't be had): androidx's SwitchCompat
 * that also tells a listener when a click toggles it (setChecked from code does not).
 */
public class SlidingSwitch extends SwitchCompat {
    private OnPerformCheckedChangeListener onPerformCheckedChangeListener;

    public SlidingSwitch(Context context) {
        super(context);
    }

    public SlidingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPerformCheckedChangeListener(OnPerformCheckedChangeListener listener) {
        onPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onPerformCheckedChangeListener != null) {
            onPerformCheckedChangeListener.onPerformCheckedChanged(this, isChecked());
        }
        return handled;
    }

    public interface OnPerformCheckedChangeListener {
        void onPerformCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }
}
