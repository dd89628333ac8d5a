/*
 * Shows a one-page vertical presentation of a program resume with a persistent bottom button that
 * opens the list of programs and then closes this screen. Arguments must be built with
 * createBundle and attached through newInstance, because createPagerAdapter reads the title and
 * description back from them.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

public class ProgramResumeFragment extends VerticalPagerFragment {

    /**
     * Tag
     */
    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(ProgramResumeFragment.class);

    /**
     * Name of the fragment
     */
    public static final String NAME = "ProgramResumeFragment";

    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_DESCRIPTION = "description";

    public static Bundle createBundle(String title, String description, long notifId) {
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_KEY_TITLE, title);
        arguments.putString(BUNDLE_KEY_DESCRIPTION, description);
        // notifId goes under the literal key "notif_id", while title and description use the
        // constants that createPagerAdapter reads back.
        arguments.putLong("notif_id", notifId);
        return arguments;
    }

    public static ProgramResumeFragment newInstance(Bundle arguments) {
        ProgramResumeFragment fragment = new ProgramResumeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean withPersistentBar() {
        return true;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The button opens a generic items screen for the programs endpoint under the workout
        // title, then calls exit() on this fragment.
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button,
                getString(R.string.program_resume_introduction_action),
                v -> {
                    UIUtils.startActivityFade(getActivity(),
                            GenericActivity.newInstance(
                                    GenericActivity.GenericType.GENERIC_ITEMS,
                                    GenericItemsListFragment.createBundle(NetworkUtils
                                            .getBaseServerUrl("programs"), null),
                                    getString(R.string.main_menu_item_workout),
                                    null));
                    exit();
                });
        // The swipe layout is hidden because the adapter holds a single page, and the footer is
        // animated in so the action button shows from the start.
        mSwipeLayout.setVisibility(View.GONE);
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        // getArguments() is null for an instance made without newInstance, and then this line
        // throws.
        Bundle args = getArguments();
        return new ProgramResumeAdapter(args.getString(BUNDLE_KEY_TITLE),
                args.getString(BUNDLE_KEY_DESCRIPTION), getContext());
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {

    }

}
