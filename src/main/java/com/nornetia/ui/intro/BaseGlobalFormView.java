/*
 * Base view for one form page: init inflates the subclass layout, binds the shared views, inflates
 * the optional fields and footer layouts, and sets up the title, description, guideline and gender
 * images. Pages reach the host activity through OnPageSelectedListener to move between pages. A
 * request follows one pattern: showWaitingDialog, then a background job, then failedProcess or
 * showErrorMessage on failure, with mCurrentDialogFragment holding one dialog at a time. EventBus
 * registration follows attach and detach. setUser gathers the onboarding answers from static
 * getters and queues a UserJob, whose SetUserEventJob result BaseFormActivity handles.
 */
package com.nornetia.ui.intro;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.PermissionData;
import com.nornetia.model.form.Form;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.network.WebServicesModule;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.WaitingDialogFragment;
import com.nornetia.ui.event.ChangeGenderImageEvent;
import com.nornetia.ui.form.FormAbstractView;
import com.nornetia.ui.intro.onboarding.OnBoardingBirthdayView;
import com.nornetia.ui.intro.onboarding.OnBoardingBodyView;
import com.nornetia.ui.intro.onboarding.OnBoardingClubView;
import com.nornetia.ui.intro.onboarding.OnBoardingGenderView;
import com.nornetia.ui.intro.onboarding.OnBoardingActivity;
import com.nornetia.ui.intro.onboarding.OnBoardingGoalView;
import com.nornetia.ui.intro.onboarding.OnBoardingLevelView;
import com.nornetia.ui.intro.onboarding.OnBoardingPasswordView;
import com.nornetia.ui.intro.onboarding.OnBoardingPhoneNumberView;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseGlobalFormView extends ConstraintLayout implements FormAbstractView {
	
	/**
	 * Implemented by the host activity (BaseFormActivity), which turns these calls into pager
	 * moves.
	 */
	public interface OnPageSelectedListener 
	{
	    void onNextPage(boolean force, int nextPos);
	    void onPrevPage();
	    View getNextPage();
}
	
	private static final String TAG = LogUtils.makeLogTag(BaseGlobalFormView.class);

    private int mViewId;
    protected long mUniqueId = HelpUtils.generateUniqueInteger();

    protected boolean mWithWelcomeScreen;

	private Snackbar mSnackbar;
	
 	protected ScrollView mScrollView;
    FrameLayout mFooterContainer;
    protected FrameLayout mFieldsContainer;
    protected MaterialButton mFooterButton;
	protected AppCompatTextView mTitle2TextView;
	AppCompatTextView mDescriptionTextView;
	AppCompatTextView mTitleTextView;

	ConstraintLayout mCardView;
	protected AppCompatImageView mImageView;
	protected View mRootImageView;
	View mMoreDataView;
	Guideline mTopGuideline;
	View mImageLayout;

	protected AppCompatImageView mMaleImageView;
	protected AppCompatImageView mFemaleImageView;

	/**
	 * Set in init by casting the host activity; if the activity does not implement the interface,
	 * the cast throws during construction.
	 */
	OnPageSelectedListener mListener;

	protected boolean mIsProcessInProgress;
	protected boolean mIsValid;
	
	protected int mPosition;
	protected int mSize;
	
	 // Form Magic
    protected Form mForm;
	
	// Current Dialog/Bubble
	protected WeakReference<AppCompatDialogFragment> mCurrentDialogFragment;
    
    /**
     * All the abstract hooks are called from init, which runs inside the constructor, so subclass
     * fields are not yet initialized when they run.
     */
    abstract protected int getLayoutResource();
    abstract protected void bindFields(View root);
    abstract protected String getTitle();
    abstract protected Serializable getMaleImage();
    abstract protected Serializable getFemaleImage();

	protected String getDescription() {
		return null;
	};

    /**
     * The default footer supplies the step_button that bindFooter looks up and init wires to
     * onFooterButtonClick.
     */
    protected int getFooterLayout()
    {
        return R.layout.base_global_form_footer;
    }
    
    /**
     * -1 means no fields layout: nothing is inflated into mFieldsContainer and bindFields is not
     * called.
     */
    protected int getFieldsLayout()
    {
        return -1;
    }

	protected float getTopGuideline()
	{
		// Fraction of this view's height at which the title guideline sits; 0.11f puts it 11% down
		// from the top.
		return 0.11f;
	}

	protected boolean withMoreData()
	{
		// When false, the "more data" indicator is hidden with GONE instead of following the
		// scroll state.
		return true;
	}

	public BaseGlobalFormView(Context context)
    {
        super(context);

        init();
    }
    
    public BaseGlobalFormView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        treatAttributes(context, attrs);

        init();
    }

    public BaseGlobalFormView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        treatAttributes(context, attrs);

        init();
    }

	public BaseGlobalFormView(Context context, int position, int size)
    {
		// Delegates with no form and no welcome screen.
		this(context, position, size, null, false);
    }

    /**
     * Position, size, form and flag are stored before init so the overridden hooks can use them;
     * the AttributeSet constructors leave them at their defaults.
     */
    public BaseGlobalFormView(Context context, int position, int size, Form form, boolean withWelcomeScreen)
    {
        super(context);

        mPosition = position;
        mSize = size;
        mForm = form;
        mWithWelcomeScreen = withWelcomeScreen;

        init();
    }
    
    private void treatAttributes(Context context, AttributeSet attrs)
    {
    }
    
    /**
     * The steps are ordered: the footer must be bound before mFooterButton gets its click
     * listener, and the fields must be bound before any hook that reads them.
     */
    protected void init()
    {
        // Inflate Layout
        View rootView = inflate(getContext(), getLayoutResource(), this);

        mImageLayout = rootView.findViewById(R.id.step_image_layout);

		mCardView = rootView.findViewById(R.id.step_card);
        mMaleImageView = rootView.findViewById(R.id.step_male_image);
		mFemaleImageView = rootView.findViewById(R.id.step_female_image);
		mTitleTextView = rootView.findViewById(R.id.step_title);
		mTitle2TextView = rootView.findViewById(R.id.step_title2);
		mRootImageView = rootView.findViewById(R.id.step_image_root);

        mImageView = rootView.findViewById(R.id.step_image);

		mTopGuideline = rootView.findViewById(R.id.guideline_title);

		mDescriptionTextView = rootView.findViewById(R.id.step_description);
        mFieldsContainer = rootView.findViewById(R.id.step_fields_container);
		mScrollView = rootView.findViewById(R.id.step_scrollview);
 		mMoreDataView = rootView.findViewById(R.id.more_data);
 		mFooterContainer = rootView.findViewById(R.id.step_footer_container);

		mListener = (OnPageSelectedListener) UIUtils.getActivityFrom(rootView);

        // Inflate Fields Container
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (getFieldsLayout() != -1) {
            // Inflate Fields
            View fieldsView = inflater.inflate(getFieldsLayout(), null, false);
            mFieldsContainer.addView(fieldsView);
            bindFields(fieldsView);
        } 

        if (getFooterLayout() != -1) {
            // Inflate Footer
            View footerView = inflater.inflate(getFooterLayout(), null, false);
            mFooterContainer.addView(footerView);
            mFooterContainer.setVisibility(View.VISIBLE);
            bindFooter(footerView);
        }

		mTitleTextView.setText(getTitle());
		// Exactly one of the two titles is shown: title2 in full card mode, the plain title
		// otherwise.
		mTitleTextView.setVisibility(isFullCardModeEnabled() ? GONE : VISIBLE);

		if (null != mTitle2TextView) {
			mTitle2TextView.setText(getTitle());
			mTitle2TextView.setVisibility(isFullCardModeEnabled() ? VISIBLE : GONE);
		}

		// Moves the title guideline to the percentage returned by getTopGuideline.
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mTopGuideline.getLayoutParams();
		params.guidePercent = getTopGuideline();
		mTopGuideline.setLayoutParams(params);

		// In full card mode the card's top is pinned to the bottom of the title guideline.
		if (isFullCardModeEnabled() && null != mCardView) {
			ConstraintSet constraintSet = new ConstraintSet();
			constraintSet.clone(mCardView);
			constraintSet.connect(R.id.step_card, ConstraintSet.TOP, R.id.guideline_title, ConstraintSet.BOTTOM, 0);

			constraintSet.applyTo(mCardView);
		}

		if (null != mDescriptionTextView) {
			mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
			// The description is parsed as HTML, and LinkMovementMethod makes its links clickable;
			// it is hidden when getDescription returns null or empty.
			mDescriptionTextView.setText(CompatUtils.fromHtml(getDescription()));
			mDescriptionTextView.setVisibility(TextUtils.isEmpty(getDescription()) ? GONE : VISIBLE);
		}

        mFooterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onFooterButtonClick();
            }
            
        });

		if (null != mScrollView) {
			// Each scroll re-checks whether more content lies below, so the indicator disappears
			// once the user reaches the end.
			mScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					refreshMoreDataVisibility();
				}
			});
		}

         
        setId(mViewId); 

		// Shows the image for the gender stored by OnBoardingGenderView; any other value leaves
		// both images as the layout set them.
		switch (OnBoardingGenderView.getGender()) {
			case FEMALE:
				mFemaleImageView.setVisibility(VISIBLE);
				mMaleImageView.setVisibility(INVISIBLE);
				break;
			case MALE:
				mFemaleImageView.setVisibility(INVISIBLE);
				mMaleImageView.setVisibility(VISIBLE);
				break;
		}
         
        addBgBitmaps();
    }

	@Override
	public boolean isPageSelected() {
        // BaseFormActivity uses this as the page's focus result in onPageSelected; the default
        // always reports true.
        return true;
    }

    @Override
    public void pageSelected(boolean selected) {

    }

    @Override
    public void advisePageAfterGoToNextPage()
    {
    	// To override
    }

    @Override
    public void advisePageBeforeGoToPrevPage()
    {
        // To override
    }

    public void exit() {
    	// Finish current Activity
        BaseActivity activity = (BaseActivity) UIUtils.getActivityFrom(this);
        UIUtils.finishActivity(activity);
    }

    /**
     * With isDelay, the check is posted on this view's queue to run 300 ms later; otherwise it
     * runs at once.
     */
    protected void refreshMoreDataVisibility(boolean isDelay) {
        if (isDelay) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshMoreDataVisibility();
                }
            }, 300);
        }
        else {
            refreshMoreDataVisibility();
        }
    }
    
    /**
     * canScrollVertically(1) is true while content extends below the visible area. INVISIBLE, not
     * GONE, keeps the indicator's space in the layout.
     */
    private void refreshMoreDataVisibility() {
        if (null != mMoreDataView) {
            if (withMoreData()) {
				boolean canScroll = null != mScrollView && mScrollView.canScrollVertically(1);
				int visibility = canScroll ? View.VISIBLE : View.INVISIBLE;
				mMoreDataView.setVisibility(visibility);
            }
            else {
                mMoreDataView.setVisibility(View.GONE);
            }
        }
    }
  

    public void setViewId(int id)
    {
        mViewId = id;
    }
    

    protected void startMainActivity() {
        // A user whose setup is not done yet (a fresh sign-up) goes through the onboarding first.
        User user = User.getLoggedUser(false);
        UIUtils.startActivityFade(getActivity(), null != user && !user.iSetupDone ? OnBoardingActivity.newInstance() : MainActivity.newInstance(MainActivity.createBundle()));
        // Finishes the current activity so that Back does not return to the form.
        UIUtils.finishActivity(getActivity());
    }

    /**
     * The token and logged user are saved before startMainActivity so the next screen finds them.
     * An empty token is only reported to Crashlytics and does not stop the flow.
     */
    protected void saveSuccessfulContext(UserConnectionResult infos)
    {
        CrashlyticsUtils.setUserInfos(infos);
        FacebookConnect.logRegistrationEvent(getContext());

        // Save new Token
        MyApplication.getInstance().getDataHolder().setUserAccessToken(infos.accessToken);

        // Save UserLogged into DB
        User.refreshUserLogged(infos);
        
        // Save SSO
        MyApplication.getInstance().getDataHolder().setSSOOneConciergerieEnabled(infos.ssoOneConciergerieEnabled);

        // Void token check
        if (TextUtils.isEmpty(infos.accessToken)) {
            Exception e = new Exception("SIGNUP/LOGIN Access token is NULL! userid#" + infos.id);
            CrashlyticsUtils.log(TAG, e);
        }

        // Start Launcher Activity
        startMainActivity();
    }
    
    public BaseActivity getActivity()
    {
        return (BaseActivity)UIUtils.getActivityFrom(this);
    }
    
    /**
     * Checks the view's context directly, so it returns false when that context is not itself a
     * BaseActivity; in that case destroyCurrentDialog does nothing.
     */
    private boolean isActivityInFront() {
        Context context = getContext();
        if (null != context && context instanceof BaseActivity) {
            return ((BaseActivity)context).isActivityInFront();
        }
        return false;
    }
    
    /**
     * Any previous dialog is dismissed first, so at most one is tracked; only a weak reference is
     * kept, leaving the fragment's lifetime to its fragment manager.
     */
    protected void showWaitingDialog()
    {    
    	destroyCurrentDialog();
    	WaitingDialogFragment.Builder builder = new WaitingDialogFragment.Builder((FragmentActivity) getContext());
		mCurrentDialogFragment = new WeakReference<AppCompatDialogFragment>(builder.create());
    }

	@Subscribe
	public void onEvent(ChangeGenderImageEvent event) {
		switch (event.mGender) {
			case FEMALE:
				if (mFemaleImageView.getVisibility() != VISIBLE) {
					mFemaleImageView.setVisibility(VISIBLE);
					mMaleImageView.setVisibility(INVISIBLE);
				}
				break;
			case MALE:
				if (mMaleImageView.getVisibility() != VISIBLE) {
					mFemaleImageView.setVisibility(INVISIBLE);
					mMaleImageView.setVisibility(VISIBLE);
				}
				break;
		}
	}

	protected void bindFooter(View root)
    {
        // FIND VIEWS
    	mFooterButton = root.findViewById(R.id.step_button);
    }

	protected void onFooterButtonClick() {
        // To override
    }

	/**
	 * Without a listener, page moves are silently ignored and getNextPage returns null.
	 */
	protected void nextPage(boolean force, int nextPos) {
		if (null != mListener) {
			mListener.onNextPage(force, nextPos);
		}
    }

	protected void prevPage() {
		if (null != mListener) {
			mListener.onPrevPage();
		}
    }

	protected View getNextPage() {
		return null != mListener ? mListener.getNextPage() : null;
    }

	public boolean isValid() {
		return mIsValid;
	}

	/**
	 * Dismisses only when the activity is in front and the dialog is still added; otherwise the
	 * reference is kept as it is.
	 */
	protected void destroyCurrentDialog()
    {
		if (isActivityInFront()) {
			if (null != mCurrentDialogFragment && null != mCurrentDialogFragment.get() && mCurrentDialogFragment.get().isAdded()) {
				mCurrentDialogFragment.get().dismiss();
				// Clear WeakRef
				mCurrentDialogFragment.clear();
			}
		}
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registering on attach and unregistering on detach limits gender events to pages
		// currently in the window.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);

		super.onDetachedFromWindow();

		if (null != mSnackbar) {
			mSnackbar.dismiss();
			mSnackbar = null;
		}
	}

    protected WebServicesModule getWebServicesModule() {
        return MyApplication.getInstance().getDataHolder().getWebServicesModule();
    }

    /**
     * The snackbar is stored so onDetachedFromWindow can dismiss it.
     */
    protected void showSnackBarMessage(String message) {
        mSnackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT);
        UIUtils.setupSnackbarColors(mSnackbar, ContextCompat.getColor(getContext(), R.color.red));
        mSnackbar.show();
    }

	/**
	 * Always dismisses the dialog, logs out of any external platform connection and clears
	 * mIsProcessInProgress; an error is shown only when isDelete is true. For example, fromApi
	 * false with an empty errorMessage shows the generic failed_on_external_plateform text, while
	 * fromApi true shows errorMessage as given, even if empty.
	 */
	public void failedProcess(boolean fromApi, boolean isDelete, String errorMessage) {
		// Destroy Current Dialog
		destroyCurrentDialog();

		// Reset platform connection
		if (null != MyApplication.getInstance().getDataHolder().getPlateformConnect()) {
			MyApplication.getInstance().getDataHolder().getPlateformConnect().logout();
		}

		if (isDelete) {
			String message;
			if (!fromApi && TextUtils.isEmpty(errorMessage)) {
				message = getContext().getString(R.string.failed_on_external_plateform);
			} else {
				message = errorMessage;
			}
			showErrorMessage(message);
		}

		mIsProcessInProgress = false;
    }

	/**
	 * The new alert replaces any tracked dialog and becomes the one later dismissed by
	 * destroyCurrentDialog.
	 */
	protected void showErrorMessage(String message) {
		// Destroy Current Dialog
		destroyCurrentDialog();

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder((FragmentActivity) getContext());
		mCurrentDialogFragment = new WeakReference<AppCompatDialogFragment>(builder
				.setContent(message)
				.setTitle(getContext().getString(R.string.oups))
				.setPositiveButtonText(getContext().getString(R.string.ok)).create());

	}

	/**
	 * Both images are loaded when available, and visibility alone decides which gender is shown,
	 * so a later gender change needs no reload.
	 */
	protected void addBgBitmaps() {

        if (null != getMaleImage()) {
            // Load Male image
        	GlideUtils.loadImage(getContext(), getMaleImage(), -1, mMaleImageView, false);
        }

        if (null != getFemaleImage()) {
            // Load Female image
        	GlideUtils.loadImage(getContext(), getFemaleImage(), -1, mFemaleImageView, false);
        }
    }

	protected boolean isFullCardModeEnabled() {
		return false;
	}

	/**
	 * Reads the answers that each onboarding page stored in its static getters, so those pages
	 * must have run first. Without connectivity, only a snackbar is shown. Otherwise, the waiting
	 * dialog stays up until the result, which BaseFormActivity receives as UserJob.SetUserEventJob
	 * and which closes the activity on success.
	 */
	protected void setUser() {

        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingDialog();

            SetUserRequestParams params = new SetUserRequestParams();
            params.gender = OnBoardingGenderView.getGender();

            params.height = OnBoardingBodyView.getBodyHeight();
            params.weight = OnBoardingBodyView.getBodyWeight();

            params.birthday = new PermissionData<>();
            params.birthday.data = OnBoardingBirthdayView.getBirthdayDate();

            params.physicalLevel = OnBoardingLevelView.getPhysicalLevel();
            params.goal = new PermissionData<>();
            params.goal.data = OnBoardingGoalView.getGoal();

            params.clubId = OnBoardingClubView.getClubId();

            params.password = OnBoardingPasswordView.getPassword();

            params.phone = OnBoardingPhoneNumberView.getPhoneNumber();
            params.phoneCountryCode = OnBoardingPhoneNumberView.getCountryCode();
            params.phoneDialCode = OnBoardingPhoneNumberView.getPhoneDialCode();

            params.postalCode = OnBoardingClubView.getPostalCode();

            // Each job gets a fresh unique id from HelpUtils.generateUniqueInteger.
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.saveUser(HelpUtils.generateUniqueInteger(), params));
        }
        else {
            showSnackBarMessage(getContext().getString(R.string.no_internet_connection_subtitle));
        }
    }
}
