package com.nornetia.ui.widget;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nornetia.util.LogUtils;

/**
 * Fragment state pager adapter whose restored state cannot crash the screen: when the saved
 * fragments can no longer be restored (after the process was killed, for instance), the pages are
 * built again instead.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = LogUtils.makeLogTag(FixedFragmentStatePagerAdapter.class);

    public FixedFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        // Only the current page's fragment is resumed; the others go no further than started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // Any exception is logged and swallowed; the adapter then builds its pages as on a
            // fresh start.
            super.restoreState(state, loader);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Pager state not restored, pages are built again", e);
        }
    }
}
