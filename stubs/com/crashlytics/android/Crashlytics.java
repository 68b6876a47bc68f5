/*
 * Stand-in for the crash reporter's kit.
 */
package com.crashlytics.android;

public class Crashlytics {
}
