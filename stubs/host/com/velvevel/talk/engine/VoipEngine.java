package com.velvevel.talk.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for libwoowtalk, the VoIP engine under com.velvevel.talk.api, which is native and absent. The Robolectric
 * shadows of the api.jni *Native classes beside this one (robolectric.properties names them) do its work; this class
 * keeps what it holds: each native object, known to the Java side by a handle.
 */
public final class VoipEngine {

    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong(0x10000);

    private VoipEngine() {
    }

    /** An instance made by IWoowTalkNative.Alloc, with its media engine and factory. */
    static final class Instance {
        final long mediaEngine = add(new MediaEngine(this));
        final long factory = add(new Factory(this));
    }

    static final class MediaEngine {
        final Instance instance;

        MediaEngine(Instance instance) {
            this.instance = instance;
        }
    }

    /** Makes the engine's value objects (IFactoryNative). */
    static final class Factory {
        final Instance instance;

        Factory(Instance instance) {
            this.instance = instance;
        }
    }

    /** Keeps a native object; its handle is what the Java side holds. */
    static long add(Object object) {
        long handle = lastHandle.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    /** The object behind a handle, or null when it is not one of that type (0, released, another kind). */
    static <T> T get(long handle, Class<T> type) {
        Object object = objects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static void release(long handle) {
        objects.remove(handle);
    }
}
