package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Contains the conversation id, the startTimestamp, 
/// endTimestamp, pageSize and id for the HistoryRequest
//////////////////////////////////////////////////////////////
public interface IHistoryRequest {
	
	/// Returns the id for the HistoryRequest
	String Id();
	
	/**
	 * Sets the id for the HistoryRequest
	 */
	boolean SetId(String id);
	
	/**
	 * Returns the conversation the history is requested for
	 */
	IJid ConversationID();
	
	/**
	 * Sets the conversation
	 */
	boolean SetConversationID(IJid conversationID);
	
	/// Returns the Start Timestamp for the HistoryRequest
	IDateTime StartTimestamp();
	
	/**
	 * Sets the Start Timestamp
	 */
	boolean SetStartTimestamp(IDateTime startTimestamp);
	
	/// Returns the End Timestamp for the HistoryRequest
	IDateTime EndTimestamp();
	
	/**
	 * Sets the End Timestamp
	 */
	boolean SetEndTimestamp(IDateTime endTimestamp);
	
	/// Returns the Page Size for the HistoryRequest
	long PageSize();
	
	/**
	 * Sets the Page Size
	 */
	void SetPageSize(long pageSize);

    /// Release the resources
    void Release();
}
