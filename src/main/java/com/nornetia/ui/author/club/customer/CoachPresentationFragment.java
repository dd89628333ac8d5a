/*
 * Shows a single presentation page about coaching and offers one bottom-bar action that opens the
 * coaches list. The base vertical pager gets its only page from createPagerAdapter, and
 * onViewCreated hides the swipe layout and sets the button. The swiping text and the analytics
 * hooks are turned off.
 */
package com.nornetia.ui.author.club.customer;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.ui.author.user.CoachsListFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.UIUtils;

import java.util.Collections;

/**
 * Presents coaching by a coach of the app, and leads to the list of the coaches.
 */
public class CoachPresentationFragment extends VerticalPagerFragment {

    public static final String NAME = "CoachPresentationFragment";

    public static CoachPresentationFragment newInstance() {
        return new CoachPresentationFragment();
    }

    /**
     * Asks the base pager for the persistent bar that onViewCreated fills with the action button.
     */
    @Override
    protected boolean withPersistentBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With one page there is nothing to swipe, so the swipe layout is hidden.
        mSwipeLayout.setVisibility(View.GONE);
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.coach_presentation_action), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // Opens the coaches list in a GenericActivity with a fade, passing -1 to
                // CoachsListFragment.createBundle, then leaves this screen.
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.COACHES,
                        CoachsListFragment.createBundle(-1), getString(R.string.coachs), null));
                exit();
            }
        });
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(getContext());
        // The adapter holds exactly one page, with the default large background image.
        adapter.setData(Collections.singletonList(new PresentationPage(
                getString(R.string.coach),
                getString(R.string.coach_presentation_title),
                getString(R.string.coach_presentation_description),
                null, false, new PresentationPageImages(R.drawable.default_background_large))));
        return adapter;
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        // No swipe hint is shown, since there is no further page.
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        // No analytics event.
    }
}
