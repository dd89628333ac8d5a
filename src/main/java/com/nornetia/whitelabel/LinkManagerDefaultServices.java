package com.nornetia.whitelabel;

import com.nornetia.model.LinkResult;
import com.nornetia.ui.base.BaseActivity;

/**
 * No-op link handler; white labels override treatAction to add actions.
 */
public class LinkManagerDefaultServices implements WhiteLabelLinkManagerServices {

    @Override
    public void treatAction(LinkResult link, String[] fullLink, BaseActivity activity) {
        // By default the action has no definition. You can override it with additional actions.
    }

}
