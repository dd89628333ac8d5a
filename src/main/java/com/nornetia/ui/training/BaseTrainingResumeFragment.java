package com.nornetia.ui.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the resume screens (training resume, WOD score): a name header with its state, the
 * subclass's rows in a container, a loading view, and a footer that offers to validate once the
 * edited copy differs from the source.
 * <p>
 * Subclasses give their rows layout, say whether the edit equals the source and validate it.
 */
public abstract class BaseTrainingResumeFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(BaseTrainingResumeFragment.class);

    protected DefaultShimmerPageView mDefaultView;
    protected View mMainLayout;
    protected View mNameLayout;
    protected AppCompatTextView mNameTextView;
    protected View mNameAction;
    protected AppCompatTextView mStateTextView;
    protected BottomBarButtonsView mBottomBarButtonsView;

    /**
     * Layout of the rows of the screen, put under the name header.
     */
    protected abstract int getContainerLayoutResource();

    /**
     * True when nothing was edited.
     */
    protected abstract boolean isEquals();

    /**
     * Saves the edited copy.
     */
    protected abstract void validate();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_base_training_resume;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass rows are inflated into the container and attached, so they are part of the
        // view when onViewCreated looks up its children.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rowsContainer = view.findViewById(R.id.training_resume_container);
        inflater.inflate(getContainerLayoutResource(), rowsContainer, true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDefaultView = view.findViewById(R.id.training_resume_default_view);
        mMainLayout = view.findViewById(R.id.training_resume_main_layout);
        mNameLayout = view.findViewById(R.id.training_resume_name_layout);
        mNameTextView = view.findViewById(R.id.training_resume_name);
        mNameAction = view.findViewById(R.id.training_resume_name_action);
        mStateTextView = view.findViewById(R.id.training_resume_state);
        mBottomBarButtonsView = view.findViewById(R.id.training_resume_bottom_bar);

        mDefaultView.setDataPageView(mMainLayout);
        // The footer stays hidden until refreshPersistentFooter finds an edit.
        mBottomBarButtonsView.setVisibility(View.GONE);
    }

    /**
     * Subclasses may override both button titles.
     */
    protected String getBottomBarButtonCancelTitle() {
        return getString(R.string.cancel);
    }

    protected String getBottomBarButtonValidateTitle() {
        return getString(R.string.validate);
    }

    /**
     * Shows the footer with the cancel and validate buttons while the edit differs from the source,
     * and hides it otherwise.
     */
    protected void refreshPersistentFooter() {
        // May be called before the views are found or once detached; it then does nothing.
        if (!isAdded() || mBottomBarButtonsView == null) {
            return;
        }
        if (isEquals()) {
            mBottomBarButtonsView.setVisibility(View.GONE);
            return;
        }
        // Cleared first, so each refresh sets the two buttons afresh.
        mBottomBarButtonsView.clear();
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic2_button, getBottomBarButtonCancelTitle(), v -> {
            // Cancel leaves the screen only when onBackPressed(true) returns false.
            if (mMultiClicksFilter.isClickEnable() && !onBackPressed(true)) {
                exit();
            }
        });
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getBottomBarButtonValidateTitle(), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                validate();
            }
        });
        mBottomBarButtonsView.setVisibility(View.VISIBLE);
    }

    /**
     * The footer's buttons accept clicks only while there is something to validate.
     */
    protected void refreshProcessDone() {
        // Unlike refreshPersistentFooter, this needs only the footer to have been found, not the
        // fragment to be added.
        if (mBottomBarButtonsView != null) {
            mBottomBarButtonsView.setEnabled(!isEquals());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so events arrive while the view is gone too; EventBus
        // throws when a registered class has no @Subscribe method, so every subclass needs one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
