package com.nornetia.ui.event;

/**
 * The form was not found on domain service.
 */
public class FormNotFoundEvent extends BaseEvent {

    public final long mUniqueId;

    // form id (forms are identified by a string id)
    public final String mIdStr;


    /**
     * Not a NotFoundEvent, since its numeric mId can't hold a string form id.
     */
    public FormNotFoundEvent(long uniqueId, String formId) {
        mUniqueId = uniqueId;
        mIdStr = formId;
    }
}
