package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.MUC_STATUS_AFFILIATION;

//////////////////////////////////////////////////////////////
/// Conversation (History) Participant
//////////////////////////////////////////////////////////////
public interface IParticipant {

    /// Returns the participant identifier
    IJid Id();

    /// Returns the participant affiliation
    MUC_STATUS_AFFILIATION Affiliation();
    
    /// Release the memory allocated for this object
    void Release();
}
