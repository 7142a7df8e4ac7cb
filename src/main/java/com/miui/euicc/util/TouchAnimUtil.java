/*
 * Attaches a Folme touch-feedback animation to a view, skipping null views.
 */
package com.miui.euicc.util;

import android.content.Context;
import android.view.View;

import miuix.animation.Folme;

public abstract class TouchAnimUtil {
    public static void applyTouchAnimation(View view) {
        if (view == null) return;
        Context context = view.getContext();
        if (!isTouchAnimEnabled(context)) return;
        boolean isDarkMode = ui.UiUtil.isDarkMode(context);
        // The pressed alpha is 1 minus this value: 0.86 in dark mode and 0.88 in light mode. A
        // scale of 1 means the view does not shrink on press.
        float defaultAlpha = isDarkMode ? 0.14f : 0.12f;
        Folme.useAt(view)
                .touch()
                .setAlpha(1-defaultAlpha)
                .setScale(1f)
                .handleTouchOf(view, true);
    }

    private static boolean isTouchAnimEnabled(Context context) {
        return true;
    }
}
