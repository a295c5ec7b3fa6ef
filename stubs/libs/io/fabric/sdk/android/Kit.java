// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK; no registry serves it).
// A part of Fabric that Fabric.with(..) starts with the application context.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called once, when the Fabric instance holding this kit is set up. */
    protected void onInit(Context context) {
    }
}
