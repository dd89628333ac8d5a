package com.nornetia.ui.event;

import com.nornetia.model.body.BodyDataElement;

/**
 * The user's body data (height, weight) have changed; carries the new values.
 */
public class RefreshBodyEvent extends BaseEvent {

    public final String mHeight;
    public final String mWeight;


    public RefreshBodyEvent(BodyDataElement height, BodyDataElement weight) {
        // Only the raw data strings are kept; a missing element gives null here.
        mHeight = height != null ? height.data : null;
        mWeight = weight != null ? weight.data : null;
    }
}
