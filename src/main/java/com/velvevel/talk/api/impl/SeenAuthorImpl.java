/*
 * Wraps a native seen-author handle as an ISeenAuthor, giving the author's JID and timestamp
 * through ISeenNative. Its constructor always passes false for p_is_temp to BaseImpl.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISeenAuthor;
import com.velvevel.talk.api.jni.ISeenNative;

public class SeenAuthorImpl extends BaseImpl implements ISeenAuthor
{
    private SeenAuthorImpl(long pNativeObject)
    {
        super(pNativeObject,false);
    }
    
    /**
     * Returns null for a zero handle; there is no overload that takes p_is_temp.
     */
    public static SeenAuthorImpl CreateInstance(long pNativeObject)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new SeenAuthorImpl(pNativeObject);
    }
    
    @Override
    public IJid Jid() {
        return JidImpl.CreateInstance(ISeenNative.ISeenAuthor_Jid(pThis));
    }

    @Override
    protected void NativeRelease(long pNativeObject) 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(ISeenNative.ISeenAuthor_Timestamp(pThis));
    }
}
