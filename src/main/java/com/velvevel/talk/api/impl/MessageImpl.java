/*
 * Wraps a native message pointer. Each getter and setter forwards to IMessageNative with pThis:
 * returned Jid and timestamp pointers are wrapped in new Java objects, and setters convert their
 * arguments with TypeCast.ToNative and return the native success flag. Instances come only from
 * the static factories, which return null for a zero address, and NativeRelease frees the message
 * through IMessageNative.Release.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;
import com.velvevel.talk.api.jni.IMessageNative;
import com.velvevel.talk.api.utils.TypeCast;

public class MessageImpl extends BaseImpl implements IMessage
{
    /*
     *  Constructor
     */
    private MessageImpl( long pAddr, boolean shouldRelease )
    {
        // Private, so callers must go through CreateInstance, which rejects zero addresses.
        super(pAddr, shouldRelease);
    }

    @Override
    protected void NativeRelease(long pAddr)
    {
        IMessageNative.Release(pAddr);
    }

    @Override
    public IJid AuthorID()
    {
        // Builds a new Jid wrapper on each call rather than caching one.
        return JidImpl.CreateInstance( IMessageNative.AuthorID(this.pThis) );
    }

    @Override
    public String Body()
    {
        return IMessageNative.Body(this.pThis);
    }

    @Override
    public IJid ConversationID()
    {
        return JidImpl.CreateInstance(IMessageNative.ConversationID(this.pThis));
    }

    @Override
    public String Id()
    {
        return IMessageNative.Id(this.pThis);
    }

    @Override
    public boolean Modified()
    {
        return IMessageNative.Modified(this.pThis);
    }

    @Override
    public IJid RepliedToAuthorID()
    {
        return JidImpl.CreateInstance(IMessageNative.RepliedToAuthorID(this.pThis));
    }

    @Override
    public String RepliedToBody()
    {
        return IMessageNative.RepliedToBody(this.pThis);
    }

    @Override
    public String RepliedToID()
    {
        return IMessageNative.RepliedToID(this.pThis);
    }

    @Override
    public boolean SetBody(String sBody)
    {
        return IMessageNative.SetBody(this.pThis, sBody);
    }

    @Override
    public boolean SetConversationID(IJid conversationID)
    {
        return IMessageNative.SetConversationID(this.pThis, TypeCast.ToNative(conversationID));
    }

    @Override
    public boolean SetId(String sId)
    {
        return IMessageNative.SetId(this.pThis, sId);
    }

    @Override
    public boolean SetRepliedTo(String repliedToID, IJid repliedToAuthorID, String repliedToBody)
    {
        return IMessageNative.SetRepliedTo(this.pThis, repliedToID, TypeCast.ToNative(repliedToAuthorID),repliedToBody);
    }

    @Override
    public boolean SetTimestamp(IDateTime timestamp)
    {
        return IMessageNative.SetTimestamp(this.pThis, TypeCast.ToNative(timestamp));
    }

    @Override
    public boolean SetXHTMLBody(String xhtmlBody)
    {
        return IMessageNative.SetXHTMLBody(this.pThis, xhtmlBody);
    }

    @Override
    public IDateTime Timestamp()
    {
        return DateTimeImpl.CreateInstance(IMessageNative.Timestamp(this.pThis));
    }

    @Override
    public MESSAGE_TYPE Type()
    {
        // Maps the native int code to MESSAGE_TYPE.
        return MESSAGE_TYPE.get(IMessageNative.Type(this.pThis));
    }

    @Override
    public String XHTMLBody()
    {
        return IMessageNative.XHTMLBody(this.pThis);
    }

    public static MessageImpl CreateInstance( long pAddr )
    {
        // The one-argument form passes false for shouldRelease.
        return CreateInstance(pAddr, false);
    }

    public static MessageImpl CreateInstance( long pAddr, boolean shouldRelease )
    {
        // A zero address means there is no message, so null is returned instead of a wrapper
        // around it.
        if( pAddr == 0L )
        {
            return null;
        }

        MessageImpl instance = new MessageImpl(pAddr, shouldRelease);

        return instance;
    }

}
