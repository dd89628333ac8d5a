package com.nornetia.ui.event;

/**
 * Reload the account type of the user.
 */
public class RefreshUserAccountTypeEvent extends BaseEvent {


    public RefreshUserAccountTypeEvent() {
        // No data is carried; listeners reload the account type themselves.
        super();
    }
}
