/*
 * Checked exception with no message or fields; only its type signals the condition.
 */
package com.miui.euicc.core;

public class UnsupportedDeviceException extends Exception {
}
