package com.nornetia.ui.event;

import com.nornetia.model.DecryptResultParam;

/**
 * A link carried the credentials to log the user in automatically.
 */
public class AutoLoginEvent extends BaseEvent {

    public final DecryptResultParam mParams;


    /**
     * The decrypted link parameters used to log the user in.
     */
    public AutoLoginEvent(DecryptResultParam params) {
        mParams = params;
    }
}
