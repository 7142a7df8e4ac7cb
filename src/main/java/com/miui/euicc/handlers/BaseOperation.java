/*
 * Declares an empty abstract class with no members.
 */
package com.miui.euicc.handlers;

public abstract class BaseOperation {}
