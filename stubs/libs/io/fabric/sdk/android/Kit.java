// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK; no registry serves it).
// A part of Fabric, held by the Fabric instance in use.
package io.fabric.sdk.android;

public abstract class Kit {
}
