package com.nornetia.ui.author.user.validation;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.event.ClubAthleteActivatedEvent;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user that his membership of the club waits for the club's validation. The screen
 * closes when the club validates it.
 */
public class ClubAthleteValidationFragment extends BaseValidationFragment {

    private static final String TAG = LogUtils.makeLogTag(ClubAthleteValidationFragment.class);

    public static final String NAME = "ClubAthleteValidationFragment";

    /**
     * Static so that the screens asking for it do not open a second one while it shows.
     */
    private static boolean sIsActive = false;

    /**
     * Reads the static flag, which is true from onAttach until onDetach.
     */
    public static boolean isActive() {
        return sIsActive;
    }

    public static ClubAthleteValidationFragment newInstance() {
        return new ClubAthleteValidationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sIsActive = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        sIsActive = false;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    protected void setupBottomBar() {
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.i_understood), v -> exit());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubAthleteActivatedEvent event) {
        LogUtils.LOGD(TAG, "ClubAthleteActivatedEvent received");
        // The flag is cleared before exit, and only when the validation event arrives.
        MyApplication.getInstance().getDataHolder().setClubAthleteValidation(false);
        exit();
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        return createPageAdapter(R.string.club_athlete_validation_indication, R.string.club_athlete_validation_title,
                getString(R.string.club_athlete_validation_description));
    }
}
