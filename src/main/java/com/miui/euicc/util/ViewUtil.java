package com.miui.euicc.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's layout size or margin in pixels after it was inflated.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * Sets the view's height.
     */
    public static void setSize(View view, int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = px;
        view.setLayoutParams(params);
    }

    public static void setBottomMargin(View view, int px) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = px;
        view.setLayoutParams(params);
    }
}
