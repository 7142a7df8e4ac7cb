package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Stand-in for the maker's miuix TextPreference (the library can't be had): a preference that
 * shows a text at its end.
 */
public class TextPreference extends Preference {
    private String text;

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        widgetFrame.removeAllViews();
        if (text == null) {
            widgetFrame.setVisibility(View.GONE);
            return;
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        widgetFrame.addView(textView);
        widgetFrame.setVisibility(View.VISIBLE);
    }
}
