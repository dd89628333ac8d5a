/*
 * Builds the one page the upgrade pager shows and hands it to the base adapter through setData.
 * The page holds the indication, title and description strings plus one image taken from the
 * remote setup.
 */
package com.nornetia.ui.upgrade;

import android.content.Context;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.presentation.PresentationPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UpgradeAdapter extends PresentationPagerAdapter {

    public UpgradeAdapter(final Context context) {
        super(context);

        final List<PresentationPage> pages = new ArrayList<>();
        PresentationPage presentationPage;

        // The image key is "presentation_upgrade_male" only when a user is logged in and that
        // user's gender is MALE. When no user is logged in, or for any other gender, the key is
        // "presentation_upgrade_female". The getLoggedUser(false) null check guards the second
        // getLoggedUser call.
        presentationPage = new PresentationPage(context.getString(R.string.presentation_upgrade_app_indication),
                context.getString(R.string.presentation_upgrade_app_title),
                context.getString(R.string.presentation_upgrade_app_description),
                null,
                false,
                new PresentationPageImages(RemoteSetup.getSetup().getImage(
                        User.getLoggedUser(false) != null && User.getLoggedUser().getGender() == Gender.MALE ? "presentation_upgrade_male" : "presentation_upgrade_female", getContext())));
        pages.add(presentationPage);

        setData(pages);
    }

    @Override
    protected int getDrawable(final int position) {
        // Adds nothing to the base lookup and returns its drawable as is.
        return super.getDrawable(position);
    }
}
