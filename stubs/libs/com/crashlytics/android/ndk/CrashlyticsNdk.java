// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (Fabric Crashlytics NDK kit; no registry serves it).
// The native crash part: the app brings no native code of its own to watch, so the kit only takes its place in Fabric.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
