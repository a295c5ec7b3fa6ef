// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK; no registry serves it).
// Holds the kits of the app; the first instance given to with(..) is the one in use.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /** Keeps the given instance, unless one is kept already; returns the one in use. */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }

    /** The kit of the given type in the instance in use, or null if there is none. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // This stub returns null before with(..) is called, unlike Fabric, which throws
        // IllegalStateException.
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
