/*
 * Pairs a JID with a timestamp; ISeen returns a list of these.
 */
package com.velvevel.talk.api;

public interface ISeenAuthor {
    public IJid Jid();
    public IDateTime Timestamp();
}
