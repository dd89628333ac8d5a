package com.nornetia.ui.event;

import com.nornetia.model.body.BodyDataElement;

/**
 * The user's body data (height, weight) have changed.
 */
public class RefreshBodyEvent extends BaseEvent {

    public final BodyDataElement mHeight;
    public final BodyDataElement mWeight;


    public RefreshBodyEvent(BodyDataElement height, BodyDataElement weight) {
        mHeight = height;
        mWeight = weight;
    }
}
