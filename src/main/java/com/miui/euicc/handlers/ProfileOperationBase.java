/*
 * An empty abstract base class with no members to inherit.
 */
package com.miui.euicc.handlers;

public abstract class ProfileOperationBase {
}
