/*
 * Carries the result of a web view request in mutable public fields: a payload object, a success
 * flag, a unique id and an SSO flag.
 */
package com.nornetia.ui.event;

public class WebViewResponseEvent extends BaseEvent {

    public Object mObject;
    public boolean mIsSuccessful;
    public long mUniqueId;
    public boolean mIsSso;

    public WebViewResponseEvent(Object object, boolean isSuccessful, long uniqueId, boolean isSso) {
        mObject = object;
        mIsSuccessful = isSuccessful;
        mUniqueId = uniqueId;
        mIsSso = isSso;
    }
}
