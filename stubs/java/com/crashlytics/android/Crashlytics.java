package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the crash-reporting kit. Crash reporting has nothing to do on this machine, so the
 * kit does nothing once started.
 */
public class Crashlytics extends Kit {
}
