/*
 * Read-only view over a native edit-or-hide record, where each accessor passes pThis to
 * IEditHideItemNative. Object-valued results are wrapped in JidImpl or DateTimeImpl, and the
 * integer type maps to EDIT_HIDE_ITEM_TYPE through get.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IEditHideItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.EDIT_HIDE_ITEM_TYPE;
import com.velvevel.talk.api.jni.IEditHideItemNative;

public class EditHideItemImpl extends BaseImpl implements IEditHideItem {

    /**
     * Every instance passes false to BaseImpl, because no constructor or factory here takes a
     * flag.
     */
    private EditHideItemImpl(long pThis) {
        super(pThis, false);
    }

    public static EditHideItemImpl CreateInstance(long pThis) {
        if (pThis == 0)
            return null;
        return new EditHideItemImpl(pThis);
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IEditHideItemNative.ConversationID(pThis));
    }

    /**
     * The returned handle is wrapped with the false flag, and a zero handle comes back as null, so
     * callers must check before use.
     */
    @Override
    public IDateTime EditHideTimestamp() {
        return DateTimeImpl.CreateInstance(IEditHideItemNative.EditHideTimestamp(pThis));
    }

    @Override
    public String EditedBody() {

        return IEditHideItemNative.EditedBody(pThis);
    }

    @Override
    public String Id() {

        return IEditHideItemNative.Id(pThis);
    }

    @Override
    protected void NativeRelease(long pThis) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Follows the same wrapping as EditHideTimestamp, giving null for a zero handle and the false
     * flag otherwise.
     */
    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IEditHideItemNative.Timestamp(pThis));
    }

    @Override
    public EDIT_HIDE_ITEM_TYPE Type() {

        return EDIT_HIDE_ITEM_TYPE.get(IEditHideItemNative.Type(pThis));
    }

}
