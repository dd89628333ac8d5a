package com.nornetia.ui.author.user.validation;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.UIUtils;

import java.util.Collections;

/**
 * Tells the user that he is not allowed to see the content he asked for.
 */
public class UnauthorizedFragment extends VerticalPagerFragment {

    public static final String NAME = "UnauthorizedFragment";

    public static UnauthorizedFragment newInstance(Bundle bundle) {
        UnauthorizedFragment fragment = new UnauthorizedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean withPersistentBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout.setVisibility(View.GONE);
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.i_understood), v -> exit());
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(getContext());
        adapter.setData(Collections.singletonList(new PresentationPage(
                getString(R.string.unauthorized_indication),
                getString(R.string.unauthorized_title),
                getString(R.string.unauthorized_description),
                null, false, new PresentationPageImages(R.drawable.default_background_large))));
        return adapter;
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        // No analytics event.
    }
}
