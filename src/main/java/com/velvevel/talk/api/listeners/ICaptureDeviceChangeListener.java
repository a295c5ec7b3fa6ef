package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.IMediaEngine;

/**
 * Listener interface for capture devices being removed
 *
 */
public interface ICaptureDeviceChangeListener {

    /**
     * Called when a capture device is removed or added, and this affected the existent capture device used by the engine
     */
	void OnDeviceChanged(IMediaEngine mediaEngine, IDevice oldDevice);

}
