// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK; no registry serves it).
// Holds the kits of the app; the first instance given to with(..) is the one in use, as in the SDK.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric singleton;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /** Sets up the given instance and its kits, unless one is already set up; returns the one in use. */
    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    for (Kit kit : fabric.kits) {
                        kit.onInit(fabric.context);
                    }
                    singleton = fabric;
                }
            }
        }
        return singleton;
    }

    /** The kit of the given type in the instance in use, or null if there is none. */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        if (fabric == null) {
            return null;
        }
        for (Kit kit : fabric.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder kits(Kit... kits) {
            if (this.kits != null) {
                throw new IllegalStateException("Kits already set.");
            }
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits != null ? kits : new Kit[0]);
        }
    }
}
