/*
 * Contract for handling a parsed link action; the default implementation does nothing.
 */
package com.nornetia.whitelabel;

import com.nornetia.model.LinkResult;
import com.nornetia.ui.base.BaseActivity;

public interface WhiteLabelLinkManagerServices {

    void treatAction(LinkResult linkResult, String[] actions, BaseActivity baseActivity);
}
