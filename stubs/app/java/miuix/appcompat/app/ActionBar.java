package miuix.appcompat.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's miuix ActionBar (the library can't be had): the members the app calls,
 * on androidx's action bar.
 */
public class ActionBar {
    private final androidx.appcompat.app.ActionBar actionBar;

    ActionBar(androidx.appcompat.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    boolean wraps(androidx.appcompat.app.ActionBar other) {
        return actionBar == other;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public CharSequence getTitle() {
        return actionBar.getTitle();
    }

    /**
     * The androidx action bar has one fixed height, so there is no expanded or collapsed state to
     * set.
     */
    public void setExpandState(int state) {
    }

    /**
     * Shows the view at the end of the action bar.
     */
    public void setEndView(View view) {
        actionBar.setCustomView(view, new androidx.appcompat.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(view != null);
    }
}
