/*
 * Wraps a native seen record as an ISeen, exposing its author, conversation, timestamp and the
 * list of authors who saw it, all through ISeenNative. The constructor always passes false for
 * p_is_temp.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISeen;
import com.velvevel.talk.api.ISeenAuthor;
import com.velvevel.talk.api.jni.ISeenNative;

import java.util.ArrayList;

public class SeenImpl extends BaseImpl implements ISeen
{
    private SeenImpl(long pNativeObject)
    {
        super(pNativeObject,false);
    }
    
    public static SeenImpl CreateInstance(long pNativeObject)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new SeenImpl(pNativeObject);
    }
    
    @Override
    public IJid AuthorID() {
        return JidImpl.CreateInstance(ISeenNative.ISeen_AuthorID(pThis));
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(ISeenNative.ISeen_ConversationID(pThis));
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<ISeenAuthor> SeenBy() {
        long[] l_seen_authors = ISeenNative.ISeen_SeenBy(pThis);
        ArrayList<ISeenAuthor> l_seen_authors_array = new ArrayList<>();
        
        for(long l_seen_author:l_seen_authors)
        {
            l_seen_authors_array.add(SeenAuthorImpl.CreateInstance(l_seen_author));
        }
        
        return l_seen_authors_array;
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(ISeenNative.ISeen_Timestamp(pThis));
    }
    
}
