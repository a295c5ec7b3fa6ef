/*
 * Shares one WebRTC EglBase among users by counting GetInstance calls against Release calls,
 * creating the context when none exists and releasing it when the count returns to zero.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.utils.WoowLogger;

import org.webrtc.EglBase;

public class RefCountedEglContext
{
    private EglBase rootEglBase = null;
    private int ref_count = 0;
    
    public EglBase GetInstance()
    {
        this.ref_count++;
        if(rootEglBase == null)
        {
            rootEglBase = EglBase.create();
        }
        
        WoowLogger.Log(2, "RefCountedEglContext new context ref_count ="+this.ref_count);
        
        return this.rootEglBase;
    }   
    
    public void Release()
    {
        this.ref_count--;
        
        // Only the Release call that brings the count to exactly 0 frees the context.
        if(this.ref_count == 0)
        {
            WoowLogger.Log(2, "RefCountedEglContext release context");
            this.rootEglBase.release();
            this.rootEglBase = null;
        }
    }
    
}
