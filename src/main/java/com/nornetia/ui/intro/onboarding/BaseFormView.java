package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.form.Form;
import com.nornetia.ui.intro.BaseGlobalFormView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Form page of a flow of several steps: above the page title, a progress bar and the number of
 * the step show how far the user is in the flow.
 */
public abstract class BaseFormView extends BaseGlobalFormView {

    protected ProgressBar mProgressBarView;

    protected AppCompatTextView mQuestionCountTextView;

    public BaseFormView(Context context) {
        super(context);
    }

    public BaseFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseFormView(Context context, int position, int size) {
        super(context, position, size);
    }

    public BaseFormView(Context context, int position, int size, Form form, boolean withWelcomeScreen) {
        super(context, position, size, form, withWelcomeScreen);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.base_form_view;
    }

    @Override
    protected void init() {
        super.init();

        mProgressBarView = findViewById(R.id.step_progress_bar);
        mQuestionCountTextView = findViewById(R.id.step_question_count);

        refreshProgress();
    }

    /**
     * Shows the step number and the progress, hidden when the page is not part of a flow.
     */
    protected void refreshProgress() {
        // Pages laid out without the step header have neither view.
        if (mProgressBarView == null || mQuestionCountTextView == null) {
            return;
        }
        // A size of zero or less means the page is not part of a flow, so the header is hidden.
        // Position is zero-based: the third page of five shows step 3 of 5 and a bar at 3 out of
        // 5.
        if (mSize > 0) {
            mProgressBarView.setMax(mSize);
            mProgressBarView.setProgress(mPosition + 1);
            mProgressBarView.setVisibility(VISIBLE);
            mQuestionCountTextView.setText(getContext().getString(R.string.onboarding_step_count, mPosition + 1, mSize));
            mQuestionCountTextView.setVisibility(VISIBLE);
        } else {
            mProgressBarView.setVisibility(GONE);
            mQuestionCountTextView.setVisibility(GONE);
        }
    }

    /**
     * The last step of a flow saves what the steps gathered instead of moving on.
     */
    @Override
    protected void nextPage(boolean force, int nextPos) {
        // With 5 steps the last position is 4. The flag is set before setUser so that onEvent
        // accepts the answer of the save.
        if (mSize > 0 && mPosition == mSize - 1) {
            mIsProcessInProgress = true;
            setUser();
        } else {
            super.nextPage(force, nextPos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob event) {
        // Only the step that saved handles the answer; on success the host activity moves on.
        if (!mIsProcessInProgress) {
            return;
        }
        // Cleared before any error shows, so the last step can be sent again.
        mIsProcessInProgress = false;
        destroyCurrentDialog();
        // A success shows nothing here; only a failure gives a message, the server's one or a
        // default.
        if (!event.mIsSuccessful) {
            showErrorMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getContext().getString(R.string.setting_save_failed));
        }
    }
}
