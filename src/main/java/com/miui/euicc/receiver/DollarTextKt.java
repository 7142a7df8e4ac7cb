/*
 * Holds one static helper that turns the placeholder back into a dollar sign and passes null
 * through unchanged.
 */
package com.miui.euicc.receiver;

public abstract class DollarTextKt {
    // Replaces every "dollar" placeholder with "$".
    public static final String restoreDollar(String str) {
        if (str != null) {
            return str.replace("dollar", "$");
        }
        return null;
    }
}
