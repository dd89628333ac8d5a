package com.nornetia.ui.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.AnalyticsManager;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome page shown once the user became premium, with a button back to the app.
 */
public class PremiumWelcomeFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(PremiumWelcomeFragment.class);
    public static final String NAME = "PremiumWelcomeFragment";

    private static final String BUNDLE_KEY_SOURCE_ID = "source_id";

    /**
     * @param sourceId the content that led to premium, -1 for none
     */
    public static Bundle createBundle(int sourceId) {
        Bundle bundle = new Bundle();
        // Kept as a long because sendAnalyticsEvent reads it back with getLong; a missing key
        // reads as -1.
        bundle.putLong(BUNDLE_KEY_SOURCE_ID, sourceId);
        return bundle;
    }

    public static PremiumWelcomeFragment newInstance(Bundle bundle) {
        PremiumWelcomeFragment fragment = new PremiumWelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The only action on this screen leaves it.
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.premium_welcome_action), v -> exit());
        // The adapter builds a single page, so there is nothing to swipe to.
        mSwipeLayout.setVisibility(View.GONE);
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        return new PremiumWelcomeAdapter(getContext());
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        // Never shows the swiping hint, since there is no next page.
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        // The event label is the source id as text, "-1" when no content led to premium or the key
        // is absent.
        AnalyticsManager.sendEvent("premium", "welcome", Long.toString(getArguments().getLong(BUNDLE_KEY_SOURCE_ID, -1L)));
    }

    /**
     * Pager content with exactly one welcome page.
     */
    private static class PremiumWelcomeAdapter extends PresentationPagerAdapter {

        PremiumWelcomeAdapter(Context context) {
            super(context);
            List<PresentationPage> pages = new ArrayList<>();
            // The image follows the logged user's gender: MALE gets the male image and every other
            // value the female one. This needs a logged user when the adapter is built.
            pages.add(new PresentationPage(context.getString(R.string.premium_welcome_indication),
                    context.getString(R.string.premium_welcome_title),
                    context.getString(R.string.premium_welcome_description), null, false,
                    new PresentationPageImages(RemoteSetup.getSetup().getImage(
                            User.getLoggedUser().getGender() == Gender.MALE
                                    ? "presentation_male_premium_welcome"
                                    : "presentation_female_premium_welcome",
                            getContext()))));
            // Replaces any pages and refreshes the pager.
            setData(pages);
        }
    }
}
