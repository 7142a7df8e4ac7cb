/*
 * Adds the translucent status-bar and navigation-bar flags to an activity's window; @JvmStatic
 * lets Java call it as a static method.
 */
package com.miui.euicc.util

import android.app.Activity
import android.view.WindowManager

object WindowStyleHelper {
    @JvmStatic
    fun applyTranslucentWindow(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
