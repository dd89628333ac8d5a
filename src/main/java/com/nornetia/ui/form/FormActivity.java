/*
 * Shows a coach's form as a pager with one page per step. onCreate installs FormPagesFactory
 * before the base activity runs. loadForm then fetches the full form for the preview's id and the
 * logged-in user; on a result the factory gets the form, setViewPager builds the pages, and the
 * default view is told whether content arrived. The pages call onNextPage, which moves forward,
 * queues the answers as a FormJob when the last question of a to-do form is left, and closes at
 * the end. Job results and form-not-found events arrive on the main thread through the event bus.
 */
package com.nornetia.ui.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.form.Form;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.form.FormStepType;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiForm;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.FormNotFoundEvent;
import com.nornetia.ui.intro.BaseFormActivity;
import com.nornetia.ui.presentation.HPresentationPagerAdapter;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A form sent by a coach, one page per step: welcome, questions, ending. The answers are sent when
 * the last question is left; a form already answered is shown read-only.
 */
public class FormActivity extends BaseFormActivity {

    private static final String TAG = LogUtils.makeLogTag(FormActivity.class);

    public static final String NAME = "FormActivity";

    private static final String BUNDLE_KEY_FORM = "form";

    private FormPagesFactory mFormPagesFactory;
    private FormPreview mFormPreview;
    private Form mForm;

    /**
     * Copies the preview into a new FormPreview and stores it as marshalled bytes, which onCreate
     * reads back with FormPreview.CREATOR.
     */
    public static Bundle createBundle(FormPreview form) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_FORM, ParcelableUtils.marshall(new FormPreview(form)));
        return bundle;
    }

    public static Intent newInstance(Bundle bundle) {
        Intent intent = new Intent(MyApplication.getInstance(), FormActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory must exist before the base class builds the pager; it has no page until the
        // form is loaded.
        mFormPagesFactory = new FormPagesFactory();
        mPresentationPagesFactory = mFormPagesFactory;
        super.onCreate(savedInstanceState);

        // Reads back the bytes written by createBundle, so the intent must be built by newInstance
        // with that bundle.
        mFormPreview = ParcelableUtils.unmarshall(getIntent().getExtras().getByteArray(BUNDLE_KEY_FORM), FormPreview.CREATOR);
        if (mDefaultView != null) {
            // A retry after a connection failure runs the same load again.
            mDefaultView.setOnClickRetryConnectionListener(v -> loadForm());
        }
        loadForm();
    }

    @Override
    protected boolean withDefaultView() {
        return true;
    }

    private void loadForm() {
        // With no connectivity, no request is made and the pager keeps its zero pages.
        if (mDefaultView != null && !mDefaultView.isConnectivityAvailable()) {
            return;
        }
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiForm().getForm(new RestApiForm.OnGetFormListener() {
            @Override
            public void onResult(Form form) {
                // The answer can come after the activity has started finishing; it is then
                // dropped, so no view is built.
                if (isFinishing()) {
                    return;
                }
                LogUtils.LOGD(TAG, "Successful to getForm() #" + mFormPreview.id);
                mForm = form;
                mFormPagesFactory.setForm(form);
                setViewPager();
                if (mDefaultView != null) {
                    // Content counts as present only when the form has at least one step; a null
                    // form or an empty step list reports false.
                    mDefaultView.adviseDataTreatment(form != null && form.steps != null && !form.steps.isEmpty());
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                if (isFinishing()) {
                    return;
                }
                LogUtils.LOGE(TAG, "Failed to getForm() #" + mFormPreview.id + " " + exception.toString(), exception);
                if (mDefaultView != null) {
                    mDefaultView.adviseDataTreatment(false);
                }
            }
        }, mFormPreview.id, User.getLoggedUser().id);
    }

    /**
     * The ending page (force) closes the form. Leaving the last question sends the answers of a
     * form to do.
     */
    @Override
    public void onNextPage(boolean force, int nextPos) {
        if (mForm == null || mForm.steps == null) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        int last = mForm.steps.size() - 1;
        // force comes from the ending page and closes the form at once, without sending.
        if (force) {
            exit();
            return;
        }
        // current >= last is tested first, so getStepType(current + 1) is only read for a step
        // that exists.
        boolean leavingLastQuestion = current >= last || mForm.getStepType(current + 1) == FormStepType.ENDING;
        if (leavingLastQuestion && mForm.state == ContentState.TODO && mForm.getStepType(current) != FormStepType.ENDING) {
            MyApplication.getInstance().getJobManager().addJobInBackground(FormJob.replyForm(mForm));
        }
        if (current >= last) {
            exit();
        } else {
            goToNextPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.UpdateFormEvent event) {
        // Only a failed reply for this same form, with mMustUpdated false, shows the message; the
        // page does not change.
        if (mForm != null && event.mForm != null && TextUtils.equals(event.mForm.id, mForm.id)
                && !event.mIsSuccessful && !event.mMustUpdated) {
            showTipMessage(getString(R.string.form_reply_failed), getString(R.string.form_reply_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormNotFoundEvent event) {
        // The form was not found for this preview's id, so the screen closes.
        if (mFormPreview != null && TextUtils.equals(event.mIdStr, mFormPreview.id)) {
            exit();
        }
    }

    /**
     * One page per step of the form, chosen by the step type.
     */
    private static class FormPagesFactory extends HPresentationPagesFactory {

        private Form mForm;

        void setForm(Form form) {
            mForm = form;
        }

        @Override
        public int size() {
            // Zero pages until setForm receives a form with steps.
            return mForm != null && mForm.steps != null ? mForm.steps.size() : 0;
        }

        @Override
        public View instantiatePage(LayoutInflater inflater, ViewGroup container, int position,
                                    HPresentationPagerAdapter.HPresentationPagerListener listener, Context context) {
            View page;
            int viewId = View.generateViewId();
            FormStepType type = mForm.getStepType(position);
            // A null step type is treated as UNKNOWN and falls to the default branch, a
            // FormStatementView.
            switch (type != null ? type : FormStepType.UNKNOWN) {
                case WELCOME:
                case ENDING: {
                    FormWelcomeEndingView view = new FormWelcomeEndingView(context, position, mForm);
                    // This view type takes its id through setViewId; the others receive it in
                    // their constructor.
                    view.setViewId(viewId);
                    page = view;
                    break;
                }
                case SINGLE:
                    page = new FormSingleTypeView(context, position, viewId, mForm);
                    break;
                case MULTI:
                    page = new FormListView(context, position, viewId, mForm);
                    break;
                case SEEK:
                    page = new FormSeekTypeView(context, position, viewId, mForm);
                    break;
                case SHORT_TEXT:
                case LONG_TEXT:
                case FLOAT:
                case INTEGER:
                case DATE:
                    page = new FormTextTypeView(context, position, viewId, mForm);
                    break;
                default:
                    page = new FormStatementView(context, position, viewId, mForm);
                    break;
            }
            page.setTag(getPageTagName(position));
            return page;
        }

        @Override
        public void sendAnalyticsEvent(int position) {
            // No analytics event.
        }
    }
}
