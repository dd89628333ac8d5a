package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.Permission;
import com.nornetia.model.Settings;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the settings screens: the preferences come from the subclass's preference layout, and
 * what the user changes goes to the settings activity through its listener.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    private static final String TAG = LogUtils.makeLogTag(BasePreferenceFragment.class);

    /**
     * The settings activity, held weakly: it is set again each time the activity is created.
     */
    protected WeakReference<MainPreferenceFragment.OnSettingsListener> mOnSettingsListener;

    protected WeakReference<AppCompatDialogFragment> mCurrentDialogFragment;

    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Matches the events of the screens opened from this one.
     */
    protected final long mUniqueId = HelpUtils.generateUniqueInteger();

    protected abstract int getPreferenceLayout();

    public void setSettingsListener(MainPreferenceFragment.OnSettingsListener listener) {
        mOnSettingsListener = new WeakReference<>(listener);
    }

    /**
     * The listener set on this screen, else the activity when it is the settings activity; null
     * when there is none.
     */
    protected MainPreferenceFragment.OnSettingsListener getSettingsListener() {
        // A listener set explicitly wins over the activity.
        if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
            return mOnSettingsListener.get();
        }
        return getActivity() instanceof MainPreferenceFragment.OnSettingsListener ? (MainPreferenceFragment.OnSettingsListener) getActivity() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, so subclasses can find their preferences right after calling
        // super.onCreate.
        addPreferencesFromResource(getPreferenceLayout());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events do not reach a stopped screen. EventBus rejects
        // classes without a @Subscribe method, which onEvent below provides.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        // Any open dialog is closed when the screen leaves the foreground.
        destroyCurrentDialog();
        super.onPause();
    }

    /**
     * Shows the title of the screen in the activity's toolbar.
     */
    protected void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Shows the given settings; the screens showing settings override it.
     */
    public void refresh(Settings settings) {
    }

    /**
     * Lets the user choose who sees a piece of data among the given permissions; the choice is
     * the value of the permission.
     */
    protected void showPermissionPopup(int currentValue, ListDialogFragment.OnActionDialogSelectedListener listener, Permission... permissions) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();
        for (Permission permission : permissions) {
            titles.add(permission.toString());
            values.add(permission.getValue());
        }
        // Only one dialog is open at a time: the previous one is closed first.
        destroyCurrentDialog();
        // Held weakly; the dialog may already be gone when it is next dismissed.
        mCurrentDialogFragment = new WeakReference<>(new ListDialogFragment.Builder((FragmentActivity) getActivity())
                .setTitle(getString(R.string.setting_visibility_title))
                .setItems(titles, values)
                .setCurrentSelection(currentValue)
                .setOnActionDialogSelectedListener(listener)
                .create());
    }

    protected void destroyCurrentDialog() {
        // Only a dialog still added is dismissed. Dismissing while allowing state loss also works
        // after the activity saved its state.
        if (mCurrentDialogFragment != null && mCurrentDialogFragment.get() != null && mCurrentDialogFragment.get().isAdded()) {
            mCurrentDialogFragment.get().dismissAllowingStateLoss();
            // Cleared so later calls skip the dismissal.
            mCurrentDialogFragment.clear();
        }
    }

    /**
     * Training inactivity closes any open dialog of the settings screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.InactivityTrainingEvent event) {
        destroyCurrentDialog();
    }
}
