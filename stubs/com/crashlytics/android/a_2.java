/*
 * Stand-in for the crash reporter's kit.
 */
package com.crashlytics.android;

public class a_2 {
}
