/*
 * Default diary titles: both overloads change the title only when the fragment is hosted by the
 * main activity, the first with the fixed diary menu string and the second with the given title,
 * while the two boolean flags are ignored.
 */
package com.nornetia.whitelabel;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;

public class DiaryDefaultServices implements WhiteLabelDiaryServices {

    @Override
    public void setTitle(boolean starred, boolean asc, BaseFragment fragment) {
        if (fragment.isFromMainActivity()) {
            fragment.setTitle(fragment.getString(R.string.main_menu_item_diary));
        }
    }

    @Override
    public void setTitle(boolean starred, boolean asc, String title, BaseFragment fragment) {
        if (fragment.isFromMainActivity()) {
            fragment.setTitle(title);
        }
    }

    @Override
    public int getDefaultView() {
        return 0;
    }
}
