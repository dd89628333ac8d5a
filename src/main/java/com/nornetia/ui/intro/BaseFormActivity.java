/*
 * Hosts a row of form pages in a pager that the user cannot swipe, so pages move only when a page
 * calls the OnPageSelectedListener methods, which map to goToNextPage and goToPrevPage. Each page
 * is found by the tag HPresentationPagesFactory.getPageTagName(position) and cast to
 * FormAbstractView, which receives selection and navigation notices. A custom PageTransformer
 * slides a page's title, scroll view, fields and image at different speeds. EventBus handlers
 * close the activity on a matching CloseActivitiesEvent or a successful SetUserEventJob.
 * Subclasses must set mPresentationPagesFactory before getOffScreenPageLimit, createPagerAdapter
 * or sendAnalyticsEvent runs, since each of them dereferences it.
 */
package com.nornetia.ui.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.LogoutEvent;
import com.nornetia.ui.event.PolicyValidationEvent;
import com.nornetia.ui.event.UpgradeAppEvent;
import com.nornetia.ui.form.FormAbstractView;
import com.nornetia.ui.presentation.HPresentationPagerAdapter;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.ui.presentation.HorizontalPagerActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.connector.signup.FacebookConnect;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFormActivity extends HorizontalPagerActivity implements BaseGlobalFormView.OnPageSelectedListener {

	public static final String NAME = "BaseFormActivity";
	private static final String TAG = LogUtils.makeLogTag(BaseFormActivity.class);
	
	protected HPresentationPagesFactory mPresentationPagesFactory;

	/**
	 * Within one page width of center (position from -1 to 1), each layer is moved by width times
	 * position times its own factor, on top of the page's own movement. For example, with width
	 * 1000 and position 0.5, the title moves +500, the scroll view +1100, the fields +1250 and the
	 * image -250. Outside that range only the alpha is set back to 1.
	 */
	private class ViewPagerTransformer implements ViewPager.PageTransformer 
	{

		@Override
		public void transformPage(View view, float position) {
			final float offset = position;
			final int width = view.getWidth();

			if (position < -1)
			{
				view.setAlpha(1);
			}
			else if(position <= 1)
			{				
				View title = view.findViewById(R.id.step_title);
				if (null != title) {
					title.setTranslationX(width*offset );
				}

				View scrollView = view.findViewById(R.id.step_scrollview);
				if (null != scrollView) {
					scrollView.setTranslationX(width*2.2f*offset );
				}

				// Update Fields Position
				View fields = view.findViewById(R.id.step_fields_container);
				if (null != fields) {
					fields.setTranslationX(width*2.5f*offset);
				}
				
				View imageLayout = view.findViewById(R.id.step_image_layout);
				if (null != imageLayout) {
					imageLayout.setTranslationX(-offset*(width/2.0f));
				}

			}
			else
			{
				// This page is way off-screen to the right.
				view.setAlpha(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With swiping off, only goToNextPage and goToPrevPage change pages, so a form can check
		// its fields before it lets the user leave.
		mViewPager.setIsPagingEnabled(false);

		// Pans the window instead of resizing it when the soft keyboard opens, which keeps the
		// focused field in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onDestroy() {
		// Clears every page that can still be found by its tag before the activity is torn down;
		// pages whose view is not found are skipped.
		if (null != mViewPager && null != mViewPager.getAdapter()) {
			int pages = mViewPager.getAdapter().getCount();
			for (int i = 0; i < pages; i++) 
			{
				View view = mViewPager.findViewWithTag(HPresentationPagesFactory.getPageTagName(i));
				if (view instanceof FormAbstractView) {
					((FormAbstractView)view).clear();
				}
			}
		}

		super.onDestroy();
	}

	@Override
	protected boolean withPageIndicator() {
		return false;
	}

	@Override
	protected boolean withPageNumber() {
		return false;
	}

	@Override
	protected boolean withPersistentBar() {
		return false;
	}

	@Override
	protected int getOffScreenPageLimit() {
		// Keeping every page alive, as many as the factory holds, means findViewWithTag can reach
		// any page, for example in getNextPage or onDestroy.
		return mPresentationPagesFactory.size();
	}
	
	@Override
    public void onEvent(LogoutEvent event) {
        // Destroy current Dialog
        destroyCurrentDialog();
    }
	
	/**
	 * Cancels any pending request before logging out, so its answer does not arrive after logout.
	 */
	@Override
	protected void logoutFromUpgradeApp() {
		cancelPendingGetRequest();
		logout(true, false);
	}

	@Subscribe
	public void onEvent(CloseActivitiesEvent event) {
		// Exits only when the event's find matches this class's NAME, so other activities can be
		// closed selectively.
		if (event.find(NAME)) {
			LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
			exit();
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ((FacebookConnect)FacebookConnect.getInstance()).onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
    public void onNextPage(boolean force, int nextPos) {
        goToNextPage();
    }

    @Override
    public void onPrevPage() {
        goToPrevPage();
    }

    @Override
    public View getNextPage() {
        View currentView = null;

        // Returns null on the last page; for example, with 3 pages and current item 2, 3 > 3 fails
        // and no lookup is done.
        if (mViewPager.getAdapter().getCount() > mViewPager.getCurrentItem() + 1)
        {
            String tag = HPresentationPagesFactory.getPageTagName(mViewPager.getCurrentItem() + 1);
            currentView = mViewPager.findViewWithTag(tag);
        }

        return currentView;
    }

    @Override
	protected boolean isAutomaticScroller()
	{ 
     	return true; 
     }

    /**
     * Every page passed here must be a FormAbstractView, or the cast throws.
     */
    @Override
    protected void adviseCurrentPageAfterGoToNextPage(View currentView) {
        ((FormAbstractView) currentView).advisePageAfterGoToNextPage();
    }

    @Override
    protected void adviseCurrentPageBeforeGoToPrevPage(View currentView) {
        ((FormAbstractView) currentView).advisePageBeforeGoToPrevPage();
    }

    @Override
    protected void pageSelected(View view, boolean focus) {
    	if (null != view) {
    		((FormAbstractView) view).pageSelected(focus);
    	}

    }

    @Override
    protected boolean onPageSelected(int position) {
        // When the page view is found, its own isPageSelected answer replaces the focus value the
        // parent computed.
        boolean hasFocus = super.onPageSelected(position);
        
        View view = mViewPager.findViewWithTag(HPresentationPagesFactory.getPageTagName(position));
        
        if (null != view) {
        	hasFocus = ((FormAbstractView) view).isPageSelected();
        }
        
        return hasFocus;
    }
    
    //////////////////////////////////////////////////////
    // VIEW PAGER ADAPTER
    //////////////////////////////////////////////////////
    
    @Override
	protected PagerAdapter createPagerAdapter() {
		return new HPresentationPagerAdapter(mPresentationPagesFactory, this);
	}

	@Override
	protected ViewPager.PageTransformer createPagerTransformer() {
		return new ViewPagerTransformer();
	}
	
	@Override
	protected void sendAnalyticsEvent(int position) {
		// Analytics for a page are delegated to the factory that built the pages, keyed by
		// position.
		mPresentationPagesFactory.sendAnalyticsEvent(position);
	}
	
	////////////////////////////////////////////
	//// EVENT BUS 
	////////////////////////////////////////////
    
	@SuppressWarnings("rawtypes")
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UserJob.SetUserEventJob event){
        LogUtils.LOGD(TAG, "SetUserEventJob received");
        
        // The job queued by BaseGlobalFormView.setUser reports back here, and only a successful
        // save closes the activity.
        if(event.mIsSuccessful) {
          super.exit();
        }
    }
  
  @SuppressWarnings("rawtypes")
  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PolicyValidationEvent event){
        // This handler, and the next two, replace the parent's handling with a single log line.
        LogUtils.LOGD(TAG, "PolicyValidationEvent received");
    }
	
	@SuppressWarnings("rawtypes")
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EmailValidationEvent event){
        LogUtils.LOGD(TAG, "EmailValidationEvent received");
    }
	
	@SuppressWarnings("rawtypes")
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UpgradeAppEvent event){
        LogUtils.LOGD(TAG, "UpgradeAppEvent received");
    }
}
