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
 * Base of the validation screens: one presentation page, without swiping or analytics, above a
 * bottom bar that shows at once with the screen's buttons. A screen opened as mandatory cannot be
 * left.
 */
public abstract class BaseValidationFragment extends VerticalPagerFragment {

    private static final String BUNDLE_KEY_IS_MANDATORY = "is_mandatory";

    public static Bundle createBundle(boolean isMandatory) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_MANDATORY, isMandatory);
        return bundle;
    }

    private boolean isMandatory() {
        // A screen created without arguments is not mandatory.
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_IS_MANDATORY, false);
    }

    /**
     * Puts the screen's buttons in the bottom bar.
     */
    protected abstract void setupBottomBar();

    @Override
    protected boolean withPersistentBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen has a single page, so the swipe layout is hidden.
        mSwipeLayout.setVisibility(View.GONE);
        // The buttons are set before the bar is animated in.
        setupBottomBar();
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    /**
     * The adapter of the screen's one page.
     */
    protected RecyclerView.Adapter createPageAdapter(int indicationResId, int titleResId, String description) {
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(getContext());
        adapter.setData(Collections.singletonList(new PresentationPage(
                getString(indicationResId),
                getString(titleResId),
                description,
                null, false, new PresentationPageImages(R.drawable.default_background_large))));
        return adapter;
    }

    @Override
    protected int getBackActionResId() {
        // -1 removes the toolbar's back action of a mandatory screen; other screens keep the
        // default one.
        return isMandatory() ? -1 : super.getBackActionResId();
    }

    @Override
    public boolean onBackPressed(boolean isHardBackButton) {
        // True for a mandatory screen, which keeps it open on back; a non-mandatory screen lets
        // the back press through.
        return isMandatory();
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
