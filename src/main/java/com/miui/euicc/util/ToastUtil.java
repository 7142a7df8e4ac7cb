/*
 * Builds and shows toasts, keeping a weak reference to the last shown one so that a new toast
 * cancels it first. showToastSafely runs on the main thread, posting through a main-looper Handler
 * when called from other threads; resource toasts may space out "EID" when accessibility is on.
 */
package com.miui.euicc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.miui.euicc.LpaApplication;

import java.lang.ref.WeakReference;

public abstract class ToastUtil {
    /**
     * Weak, so a finished toast can be garbage collected; it is cleared after cancelling.
     */
    private static WeakReference toastRef = null;
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Toast makeToastFromResource(Context context, int resId, int duration) {
        return makeToastWithEidHighlight(context, resId, duration);
    }

    public static Toast makeToast(Context context, String message, int duration) {
        return createToast(context, message, duration);
    }

    public static Toast makeToastWithEidHighlight(Context context, int resId, int duration) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only when accessibility is enabled and the text contains "EID" is the string rewritten
        // by StringSpanUtil; otherwise getText keeps any styling from the resource.
        if (am != null && am.isEnabled() && context.getString(resId).contains("EID")) {
            return createToast(context, StringSpanUtil.INSTANCE.spaceOutMatch("EID", context.getString(resId)), duration);
        } else {
            return createToast(context, context.getResources().getText(resId), duration);
        }
    }

    public static Toast createToast(Context context, CharSequence message, int duration) {
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(message);
        return toast;
    }

    private static void showToast(int duration, String str) {
        Toast oldToast = toastRef == null ? null : (Toast) toastRef.get();
        if (oldToast != null) {
            // Cancelling the previous toast stops showToast messages from stacking up; the toast
            // is created with the application instance, not an activity.
            oldToast.cancel();
            toastRef = null;
        }
        Toast newToast = Toast.makeText(LpaApplication.getInstance(), "", duration);
        newToast.setText(str);
        toastRef = new WeakReference(newToast);
        newToast.show();
    }

    public static void showToastFromResource(int resId, int duration) {
        showToastSafely(LpaApplication.getInstance().getString(resId), duration);
    }

    public static void showToastSafely(final String str, final int duration) {
        Runnable runnable = () -> {
            showToast(duration, str);
        };
        // Toasts are shown directly on the main thread; from any other thread the work is posted
        // to mainHandler and runs later.
        if (ThreadUtil.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
