// Stand-in for the Crashlytics kit (com.crashlytics.android): the app only hands a new instance
// to Fabric.with; nothing is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Unlike the real Crashlytics, this installs no crash handler.
 */
public class Crashlytics extends Kit {
}
