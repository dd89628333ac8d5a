/*
 * Gives the app's fragments a shared base: the layout comes from getLayoutResource, and view
 * creation installs the toolbar and registers back presses with a BaseActivity host. onViewCreated
 * reads the page index and unique id from the arguments, and builds a BillingManager keyed by that
 * id when a subclass enables billing. Event-bus handlers for purchase results, permission results,
 * page selection and training inactivity act only on events that carry this fragment's id or page
 * index, then call overridable no-op hooks. One weakly held current dialog is dismissed on pause,
 * on view destruction and after a purchase result. Data loading runs through a delayed handler
 * that onDestroyView cancels.
 */
package com.nornetia.ui.base;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.health.connect.client.PermissionController;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.model.DataList;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.network.WebServicesModule;
import com.nornetia.network.error.GenericException;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.tool.MemoryLeakWrapper;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.WaitingDialogFragment;
import com.nornetia.ui.event.LocationPermissionEvent;
import com.nornetia.ui.event.PermissionEvent;
import com.nornetia.ui.event.ViewPagerPageSelectedEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.util.PermissionFragment;
import com.nornetia.ui.widget.BackPressedCallback;
import com.nornetia.ui.widget.ToastWrapper;
import com.nornetia.util.GlideApp;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.widget.Toast.LENGTH_SHORT;
import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Implements BackPressedCallback so a BaseActivity host can route back presses here, and the
 * bottom-navigation listener so MainActivity can report tab selection.
 */
public abstract class BaseFragment extends Fragment implements BackPressedCallback, MainActivity.OnBottomNavigationFragmentListener {

    private static final String TAG = makeLogTag(BaseFragment.class);

    public final static String BUNDLE_KEY_DATA_ID = "data_id";

    /**
     * Argument key read into mPageIndex in onViewCreated.
     */
    protected static final String BUNDLE_KEY_PAGE_INDEX = "page_index";

    /**
     * Handler for start data loading runnable.
     */
    private final Handler mStartDataLoadingHandler = new Handler();

    /**
     * Index of this fragment's page.
     */
    protected int mPageIndex = 0;

    /**
     * Index of the currently selected page,
     * needed to know when Fragment has been focused.
     */
    protected int mCurrentPageIndexSelected = 0;

    /**
     * Dropshadow view.
     */
    View mDropshadowView;

    /**
     * Held weakly so the fragment does not keep a dialog alive. showErrorMessage and
     * showWaitingPopup overwrite it, and destroyCurrentDialog dismisses and clears it.
     */
    protected WeakReference<AppCompatDialogFragment> mCurrentDialogFragment;

    /**
     * Request tag passed to cancelPendingRequests in cancelPendingGetRequest; while it is null
     * nothing is cancelled.
     */
    protected Object mNetworkPendingGetRequest;

    /**
     * Taken from the layout. When it is null, title, subtitle and hide calls fall back to the
     * activity's own toolbar.
     */
    protected Toolbar mToolbar;

    /**
     * Unique identifier used to match incoming events with this fragment.
     */
    protected long mUniqueId = HelpUtils.generateUniqueInteger();

    protected MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Set by the public destroyCurrentDialog and cleared only when a dialog is actually dismissed,
     * so onResume retries a dismissal that found no added dialog.
     */
    private boolean mDestroyCurrentDialog;

    protected BillingManager mBillingManager;

    /**
     * Forwards BillingManager callbacks to the overridable hooks below; each callback first checks
     * isAdded so that nothing touches a detached fragment.
     */
    private BillingManager.BillingProcessListener mBillingProcessListener = new BillingManager.BillingProcessListener() {
        @Override
        public void onBillingClientSetupFinished(boolean isSuccessful, int resultCode) {
            if (isAdded()) {
                BaseFragment.this.onBillingClientSetupFinished(isSuccessful, resultCode);
            }
        }

        @Override
        public void onPurchasesUpdatedSuccessful() {
            // A successful purchase update shows the waiting popup, which stays up until the
            // matching PurchaseResultEvent dismisses it.
            if (isAdded()) {
                showWaitingPopup();
            }
        }

        @Override
        public void onPurchasesUpdatedFailed(int resultCode) {
            if (isAdded()) {
                // A user cancellation calls showBillingUserCanceledMessage, which is empty by
                // default; any other failure code shows the purchase_failed toast.
                if (resultCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                    showTipMessage(getString(R.string.purchase_failed));
                } else {
                    showBillingUserCanceledMessage();
                }
            }
        }

        @Override
        public void onGetSkuDetails(List<SkuDetails> skuDetailsList) {
            if (isAdded()) {
                BaseFragment.this.onGetSkuDetails(skuDetailsList);
            }
        }
    };

    /**
     * Runnable used to start data loading.
     */
    private final Runnable mStartDataLoadingRunnable = () -> {
        // The isAdded check skips loading when the post fires after the fragment has left its
        // activity.
        if (isAdded()) {
            startDataLoading();
        }
    };

    /**
     * Returns -1 when detached. The cast assumes that any attached activity is a BaseActivity.
     */
    protected long getUniqueIdFromActivity() {
        return getActivity() != null ? ((BaseActivity) getActivity()).getUniqueId() : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The notification id is handled once and then reset to -1 in the same arguments bundle,
        // so the identical check in onViewCreated does not handle it a second time.
        Bundle b = getArguments();
        if (b != null) {
            long notifId = b.getLong("notif_id", -1);

            // Push notification case
            if (notifId != -1) {
                HelpUtils.treatPushNotification(notifId);
                b.putLong("notif_id", -1);
            }
        }

        View view = inflateView(inflater, container);

        mDropshadowView = view.findViewById(R.id.dropshadow);
        // Current toolbar
        mToolbar = view.findViewById(R.id.toolbar_actionbar);
        // Back-press registration and action-bar setup happen only under a BaseActivity; in any
        // other host the toolbar field is still set but is not installed.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addBackPressedCallbacks(this);
            if (mToolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
                if (isFromMainActivity()) {
                    // Under MainActivity the start inset is fixed at 16 dp converted to pixels,
                    // and the end inset is 0.
                    mToolbar.setContentInsetsAbsolute(UIUtils.getDpAsPixels(16), 0);
                }
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exit();
                    }
                });
            }
        }

        if (mDropshadowView != null) {
            if (getDropshadowBackground() != -1) {
                mDropshadowView.setBackgroundResource(getDropshadowBackground());
            }
        }

        return view;
    }

    /**
     * Subclasses can override this. The default inflates getLayoutResource without attaching it,
     * because the fragment framework attaches the returned view itself.
     */
    protected View inflateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup) {
        return inflater.inflate(getLayoutResource(), viewGroup, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist but lack the key, mPageIndex becomes -1 rather than 0. With no
            // arguments at all it keeps its default of 0.
            mPageIndex = bundle.getInt(BUNDLE_KEY_PAGE_INDEX, -1);
            // The argument id is read before the BillingManager below is built, so billing events
            // are tagged with the same id that the event handlers compare against.
            mUniqueId = bundle.getLong("unique_id", mUniqueId);

            long notifId = bundle.getLong("notif_id", -1);

            // Push notification case
            if (notifId != -1) {
                HelpUtils.treatPushNotification(notifId);
                bundle.putLong("notif_id", -1);
            }
        }

        // isBillingEnable returns false by default; mBillingManager then stays null, and the null
        // checks in this class skip every billing call.
        if (isBillingEnable()) {
            mBillingManager = new BillingManager(mUniqueId, getActivity(), getBillingProcessListener());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Tints each item in turn. An action view's child with id icon gets the toolbar colour
        // filter; otherwise a plain icon is tinted and made fully opaque (alpha 255); otherwise a
        // text-only title is restyled with ItemMenuTextAppearance across its full length.
        if (menu != null) {
            MenuItem menuItem;
            // Tint menu items
            for (int i = 0; i < menu.size(); ++i) {
                menuItem = menu.getItem(i);
                // Item with an action view
                if (menuItem.getActionView() != null) {
                    View iconMenu = menuItem.getActionView().findViewById(R.id.icon);
                    if (iconMenu != null) {
                        ((ImageView) iconMenu).setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (menuItem.getIcon() != null) {
                    menuItem.getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
                    menuItem.getIcon().setAlpha(255);
                } else if (menuItem.getTitle() != null) {
                    String s = menuItem.getTitle().toString();
                    SpannableString ss1 = new SpannableString(s);
                    ss1.setSpan(new TextAppearanceSpan(getContext(), R.style.ItemMenuTextAppearance), 0,
                            s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menuItem.setTitle(ss1);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Overridable; the BillingManager receives whatever this returns when onViewCreated builds it.
     */
    protected BillingManager.BillingProcessListener getBillingProcessListener() {
        return mBillingProcessListener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PurchaseJob.PurchaseResultEvent event) {

        LOGD(TAG, "PurchaseResultEvent received:");

        // Only the fragment whose id was given to the BillingManager reacts. The waiting dialog is
        // dismissed for success and for failure alike.
        if (event.mUniqueId == mUniqueId) {
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                LOGD(TAG, "PurchaseResultEvent() successful SKU#" + event.mSkuId);
                onPurchaseSuccessful(event.mSkuId);
                // markPurchasedItemAsConsumed defaults to true, so each successful purchase token
                // is consumed unless a subclass returns false or billing was never enabled.
                if (markPurchasedItemAsConsumed()) {
                    if (mBillingManager != null) {
                        mBillingManager.consumeAsync(event.mPurchaseToken);
                    }
                }
            } else {
                LOGE(TAG, "PurchaseResultEvent() failed SKU#" + event.mSkuId);
                // An empty error message shows no toast, because showTipMessage drops empty
                // strings.
                showTipMessage(event.mErrorMessage);
            }
        }
    }

    protected void unlockFeature(String feature) {
        unlockFeature(getString(R.string.unlock_feature), feature);
    }

    protected void unlockFeature(String title, String feature) {
        // Does nothing when the fragment is detached or its host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity && isAdded()) {
            ((BaseActivity) getActivity()).unlockFeature(title, feature);
        }
    }

    protected void setNavigationActionToolbar(Toolbar toolbar, int icon) {
        BaseActivity.setNavigationActionToolbar(toolbar, icon, getToolbarIconColor());
    }

    protected int getToolbarIconColor() {
        // Chooses the dark icon colour when the remote setup's dark-mode flag is on.
        return RemoteSetup.getSetup().isDarkMode() ? R.color.toolbar_icon_dark : R.color.toolbar_icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyCurrentOrientation(newConfig.orientation);
    }

    /**
     * Hops to the UI thread, waits 50 ms, then reads the current orientation. It re-checks isAdded
     * because the fragment may be detached by then, and runOnUiThread already skips the whole call
     * when detached.
     */
    protected void applyCurrentOrientation() {
        runOnUiThread(() -> {
            new Handler().postDelayed(() -> {
                if (isAdded()) {
                    applyCurrentOrientation(getResources().getConfiguration().orientation);
                }
            }, 50);
        });
    }

    /**
     * Any orientation other than landscape or portrait, such as undefined, calls neither hook.
     */
    private void applyCurrentOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchToPortrait();
        }
    }

    protected void switchToLandscape() {

    }

    protected void switchToPortrait() {

    }

    protected void onBillingClientSetupFinished(boolean isSuccessful, int resultCode) {

    }

    protected void showBillingUserCanceledMessage() {

    }

    protected void onGetSkuDetails(List<SkuDetails> skuDetailsList) {

    }

    protected void onPurchaseSuccessful(String skuId) {

    }

    protected boolean markPurchasedItemAsConsumed() {
        return true;
    }

    protected boolean isBillingEnable() {
        return false;
    }

    @Override
    public void onSelectedFromMainBottomNavigation(boolean bFromNotificationsList) {
        if (mToolbar != null) {
            if (getActivity() != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            }
        }
    }

    @Override
    public void onUnSelectedFromMainBottomNavigation() {

    }

    /**
     * Filters availability dispatch.
     */
    protected void dispatchFiltersAvailability(final boolean available, DataList filtersList) {

    }

    protected WebServicesModule getWebServicesModule() {

        return MyApplication.getInstance().getDataHolder().getWebServicesModule();
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected abstract int getLayoutResource();

    /**
     * Silently drops the runnable when no activity is attached or the fragment is not added.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Background of the drop shadow under the toolbar, -1 to keep the layout's own.
     */
    protected int getDropshadowBackground() {
        return -1;
    }

    /**
     * Set dropshadow visibility thanks to visible parameter.
     */
    protected void setDropshadowVisibility(boolean visible) {
        // Hiding uses INVISIBLE, so the shadow keeps its space in the layout.
        if (mDropshadowView != null) {
            mDropshadowView.setVisibility(
                    visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Starts data handler.
     */
    protected void startDataLoadingHandler() {
        // Uses a default delay of 450 ms. Repeated calls post the runnable again, so
        // startDataLoading can run once per call.
        startDataLoadingHandler(450);
    }

    /**
     * Starts data handler with a specific delay in milliseconds.
     */
    protected void startDataLoadingHandler(int delay) {
        // Every post uses the same handler and runnable, so the removeCallbacks in onDestroyView
        // cancels all pending starts at once.
        mStartDataLoadingHandler.postDelayed(mStartDataLoadingRunnable, delay);
    }

    /**
     * Start data loading.
     */
    protected void startDataLoading() {

    }

    /**
     * Shows a tip message from any error string.
     * Display LENGTH_SHORT toast.
     */
    public void showTipMessage(String message) {
        showTipMessage(message, LENGTH_SHORT);
    }

    public void showTipMessage(String message, String alternateMessage) {
        // Falls back to alternateMessage when message is null or empty. For example, ("", "Retry")
        // toasts Retry, and if both are empty nothing is shown.
        showTipMessage(TextUtils.isEmpty(message) ? alternateMessage : message, LENGTH_SHORT);
    }

    /**
     * Shows a tip message from any error string with a specific length.
     */
    protected void showTipMessage(String message, int length) {
        // Null or empty messages are dropped without a toast; the toast is shown against the
        // current activity.
        if (!TextUtils.isEmpty(message)) {
            ToastWrapper.showToast(getActivity(), message, length);
        }
    }

    /**
     * Shows a tip message from any exception with a specific default message.
     */
    public void showTipMessage(GenericException e, String defaultMessage) {
        String message = defaultMessage;
        // A null exception, or one with an empty message, yields defaultMessage.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            message = e.getMessage();
        }
        showTipMessage(message, LENGTH_SHORT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.InactivityTrainingEvent event) {
        LOGD(TAG, "InactivityTrainingEvent received");
        destroyCurrentDialog();
    }

    /**
     * Shows an error message.
     */
    protected void showErrorMessage(String message) {
        // The built dialog is kept only through the weak reference so that destroyCurrentDialog
        // can dismiss it. An empty message builds nothing and keeps the previous reference.
        if (!TextUtils.isEmpty(message)) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder.setContent(message)
                    .setTitle(getString(R.string.oups))
                    .setPositiveButtonText(getString(R.string.ok))
                    .create());
        }
    }

    /**
     * Is Fragment called from Main Activity context ?
     */
    public boolean isFromMainActivity() {
        return getActivity() instanceof MainActivity;
    }

    /**
     * Exit from fragment (basically its parent activity).
     */
    public void exit() {
        // Outside a BaseActivity nothing happens.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).exit();
        }
    }

    protected Toolbar getActionBarToolbar() {
        // Prefers the fragment's own toolbar, then the activity's toolbar when added under a
        // BaseActivity, and otherwise returns null.
        if (mToolbar != null) {
            return mToolbar;
        } else if (isAdded() && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getActionBarToolbar();
        }
        return null;
    }

    protected void hideToolbar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        } else if (isAdded() && getActivity() instanceof BaseActivity) {
            // The fragment's own toolbar is hidden with GONE, which frees its space; without one,
            // the activity is asked to hide its toolbar.
            BaseActivity a = (BaseActivity) getActivity();
            a.hideToolbar(true);
        }
    }

    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        } else if (isAdded()) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Callers must ensure that getActionBarToolbar returns a toolbar. The title is cast to String.
     */
    String getTitle() {
        return (String) getActionBarToolbar().getTitle();
    }

    protected void setSubtitle(String subTitle) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(subTitle);
        } else if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSubtitle(subTitle);
        }
    }

    /**
     * Add a Fragment to layout.
     */
    protected void addFragment(final Fragment fragment, String tag) {
        addFragment(fragment, tag, R.id.fragment_container);
    }

    protected void addFragment(final Fragment fragment, String tag, int container) {
        // Runs only while added. The transaction bypasses the back stack and commits allowing
        // state loss, so it can be lost if state was already saved.
        if (isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(container, fragment, tag)
                    .disallowAddToBackStack()
                    .commitAllowingStateLoss();
        }
    }

    protected Fragment getFragment(String tag) {
        FragmentManager mgr = getChildFragmentManager();
        return mgr.findFragmentByTag(tag);
    }

    protected boolean removeFragment(String tag) {
        return removeFragment(tag, true);
    }

    /**
     * Each child with a matching tag is removed in its own transaction. With shouldPopBackStack,
     * one back-stack entry is also popped per match, so two children sharing a tag pop two
     * entries. Pending transactions run once at the end, so the removal is visible on return.
     */
    private boolean removeFragment(String tag, boolean shouldPopBackStack) {
        FragmentManager mgr = getChildFragmentManager();

        List<Fragment> fragmentList = mgr.getFragments();
        boolean hasRemovedFragment = false;
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null && f.getTag() != null && f.getTag().equals(tag)) {
                    mgr.beginTransaction().remove(f).commitAllowingStateLoss();
                    hasRemovedFragment = true;
                    if (shouldPopBackStack) {
                        mgr.popBackStack();
                    }
                }
            }
            if (hasRemovedFragment) {
                mgr.executePendingTransactions();
            }
        }

        return hasRemovedFragment;
    }

    /**
     * Adds an unnamed back-stack entry so a back pop restores the previous child. The animated
     * overload below does not use the back stack.
     */
    protected void replaceFragment(final Fragment fragment, String tag) {
        if (isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    protected void replaceFragment(final Fragment fragment, String tag, @AnimRes int enter, @AnimRes int exit) {
        if (isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enter, exit)
                    .replace(R.id.fragment_container, fragment, tag)
                    .disallowAddToBackStack()
                    .commitAllowingStateLoss();
        }
    }

    protected Fragment getFragmentFromBackStack(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public boolean onBackPressed(boolean onBackPressed) {
        return false;
    }

    public boolean notifyDispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    /**
     * Teardown order: cancel the delayed load, dismiss the dialog, cancel the tagged request,
     * clear Glide's memory cache, release billing, and only then destroy the view. The leak
     * watcher gets the fragment after super has finished.
     */
    @Override
    public void onDestroyView() {
        // Remove runnable
        mStartDataLoadingHandler.removeCallbacks(mStartDataLoadingRunnable);

        destroyCurrentDialog(true);
        cancelPendingGetRequest();

        GlideApp.get(getContext()).clearMemory();

        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        super.onDestroyView();

        MemoryLeakWrapper.watch(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory clears only Glide's in-memory cache.
        GlideApp.get(getContext()).clearMemory();
    }

    @Subscribe
    public void onEvent(ViewPagerPageSelectedEvent event) {

        // Every page-selected event updates the stored index, but only a match calls onFocusPage.
        // For example, an event with index 2 reaches onFocusPage only in the fragment whose
        // mPageIndex is 2.
        mCurrentPageIndexSelected = event.mPageIndex;

        if (mCurrentPageIndexSelected == mPageIndex) {
            onFocusPage();
        }
    }

    protected void cancelPendingGetRequest() {

        // Cancels only the requests tagged with mNetworkPendingGetRequest, whereas
        // cancelAllPendingGetRequests below calls the rest core's cancel-all for pending GET
        // requests.
        if (getWebServicesModule().provideRestCore() != null && mNetworkPendingGetRequest != null) {
            getWebServicesModule().provideRestCore().cancelPendingRequests(mNetworkPendingGetRequest);
        }
    }

    protected void cancelAllPendingGetRequests() {

        if (getWebServicesModule().provideRestCore() != null) {
            getWebServicesModule().provideRestCore().cancelAllPendingGetRequests();
        }
    }

    protected void clearAllMenu() {

        if (isAdded() && getBaseActivity() != null) {
            getBaseActivity().clearAllMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any added current dialog is dismissed on every pause.
        destroyCurrentDialog(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries a dismissal that was requested while no dialog was added, such as a purchase
        // result arriving before the waiting popup attached.
        if (mDestroyCurrentDialog) {
            destroyCurrentDialog();
        }

        if (mBillingManager != null) {
            mBillingManager.resume();
        }
    }

    protected void destroyCurrentDialog() {
        // The flag is raised first so that, if the dialog is not yet added, onResume tries again;
        // it is lowered once a dialog is really dismissed.
        mDestroyCurrentDialog = true;
        destroyCurrentDialog(false);
    }

    private void destroyCurrentDialog(final boolean clear) {
        destroyCurrentDialog(mCurrentDialogFragment, true);
    }

    private void destroyCurrentDialog(final WeakReference<AppCompatDialogFragment> weakRef,
                                      final boolean clear) {

        // Requires a live and added dialog. It dismisses allowing state loss, then clears the
        // reference so a second call does nothing.
        if (weakRef != null && weakRef.get() != null && weakRef.get().isAdded()) {

            if (dismissCurrentDialogFragment()) {
                if (clear) {
                    mDestroyCurrentDialog = false;
                }
                weakRef.get().dismissAllowingStateLoss();
                weakRef.clear();
            }
        }
    }

    private boolean dismissCurrentDialogFragment() {
        return true;
    }

    private void onFocusPage() {

    }

    protected void doAccessLocationTreatment(boolean success) {
    }

    protected void doAccessBluetoothTreatment(boolean success) {

    }

    protected void doAccessCameraTreatment(boolean success) {

    }

    protected void doAccessNotificationTreatment(boolean success) {

    }

    protected void doAccessRecognitionTreatment(boolean success) {

    }

    protected void doAccessStorageTreatment(boolean success) {

    }

    protected void doAccessContactsTreatment(boolean success) {

    }

    protected void doAccessHealthTreatment(boolean success) {

    }

    protected void checkAccessLocationPerms() {
        checkAccessLocationPerms(true);
    }

    protected void checkAccessLocationPerms(boolean showScreenPermsIfNeeded) {
        checkAccessLocationPerms(showScreenPermsIfNeeded, false);
    }

    /**
     * If access is already granted, the treatment is called with true at once. Otherwise the
     * in-app permission screen carries mUniqueId so that its LocationPermissionEvent or
     * PermissionEvent returns to this fragment; with systemDialog, the system is asked directly
     * and the result arrives in mPermissionLauncher.
     */
    protected void checkAccessLocationPerms(boolean showScreenPermsIfNeeded, boolean systemDialog) {

        if (BaseActivity.canAccessLocation()) {
            doAccessLocationTreatment(true);
        } else {
            if (showScreenPermsIfNeeded) {
                // When showScreenPermsIfNeeded is false, nothing is shown and no treatment is called.
                if (!systemDialog) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.LOCATION)));
                } else {
                    mPermissionLauncher.launch(BaseActivity.LOCATION_PERMS);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(LocationPermissionEvent event) {
        LOGD(TAG, "LocationPermissionEvent received");
        // The ids must match because every subscribed fragment receives the event.
        if (event.mUniqueId == mUniqueId) {
            doAccessLocationTreatment(event.mIsPermissionSuccess);
        }
    }

    @Subscribe
    public void onEvent(PermissionEvent event) {
        LOGD(TAG, "PermissionEvent received");
        if (event.mUniqueId == mUniqueId) {
            // Each target goes to its own treatment; a target without a case does nothing.
            switch (event.mTarget) {
                case LOCATION:
                    doAccessLocationTreatment(event.mIsPermissionSuccess);
                    break;
                case STORAGE:
                    doAccessStorageTreatment(event.mIsPermissionSuccess);
                    break;
                case BLUETOOTH:
                    doAccessBluetoothTreatment(event.mIsPermissionSuccess);
                    break;
                case CAMERA:
                    doAccessCameraTreatment(event.mIsPermissionSuccess);
                    break;
                case RECOGNITION:
                    doAccessRecognitionTreatment(event.mIsPermissionSuccess);
                    break;
                case NOTIFICATIONS:
                    doAccessNotificationTreatment(event.mIsPermissionSuccess);
                    break;
                case CONTACTS:
                    doAccessContactsTreatment(event.mIsPermissionSuccess);
                    break;
                case HEALTH:
                    doAccessHealthTreatment(event.mIsPermissionSuccess);
                    break;
            }
        }
    }

    protected void checkAccessCameraPerms() {

        // The no-argument form also requires storage access.
        checkAccessCameraPerms(true, false);
    }

    protected void checkAccessCameraPerms(boolean withStorage) {

        checkAccessCameraPerms(withStorage, false);
    }

    protected void checkAccessCameraPerms(boolean withStorage, boolean systemDialog) {

        // Counts as granted only when the camera is allowed and, if withStorage is set, storage is
        // allowed too. Otherwise the CAMERA screen opens or the matching permission array is
        // requested.
        if (BaseActivity.canAccessCamera() && (!withStorage || BaseActivity.canAccessStorage())) {
            doAccessCameraTreatment(true);
        } else {
            if (!systemDialog) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.CAMERA)));
            } else {
                mPermissionLauncher.launch(withStorage ? BaseActivity.CAMERA_PERMS_WITH_STORAGE : BaseActivity.CAMERA_PERMS);
            }
        }
    }

    protected void checkAccessNotificationPerms() {

        checkAccessNotificationPerms(false);
    }

    protected void checkAccessNotificationPerms(boolean systemDialog) {

        if (BaseActivity.canAccessNotification()) {
            doAccessNotificationTreatment(true);
        } else {
            if (!systemDialog) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.NOTIFICATIONS)));
            } else {
                mPermissionLauncher.launch(BaseActivity.NOTIFICATION_PERMS);
            }
        }
    }

    protected void checkAccessBluetoothPerms() {

        checkAccessBluetoothPerms(false);
    }

    protected void checkAccessBluetoothPerms(boolean systemDialog) {

        if (BaseActivity.canAccessBluetooth()) {
            doAccessBluetoothTreatment(true);
        } else {
            if (!systemDialog) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.BLUETOOTH)));
            } else {
                mPermissionLauncher.launch(BaseActivity.BLUETOOTH_PERMS);
            }
        }
    }

    protected void checkAccessRecognitionPerms() {

        checkAccessRecognitionPerms(false);
    }

    protected void checkAccessRecognitionPerms(boolean systemDialog) {

        doAccessRecognitionTreatment(false);
    }

    protected void checkAccessContactsPerms() {

        checkAccessContactsPerms(false);
    }

    protected void checkAccessContactsPerms(boolean systemDialog) {

        if (BaseActivity.canAccessContacts()) {
            doAccessContactsTreatment(true);
        } else {
            if (!systemDialog) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.CONTACTS)));
            } else {
                mPermissionLauncher.launch(BaseActivity.CONTACTS_PERMS);
            }
        }
    }

    protected void checkAccessStoragePerms() {

        checkAccessStoragePerms(false);
    }

    protected void checkAccessStoragePerms(boolean systemDialog) {

        if (BaseActivity.canAccessStorage()) {
            doAccessStorageTreatment(true);
        } else {
            if (!systemDialog) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.STORAGE)));
            } else {
                mPermissionLauncher.launch(BaseActivity.STORAGE_PERMS);
            }
        }
    }

    /**
     * Health Connect's contract returns the set of granted permissions. Registering launchers in
     * field initializers meets the rule that they be registered before the fragment is created.
     */
    ActivityResultContract<Set<String>, Set<String>> mRequestPermissionActivityContract = PermissionController.createRequestPermissionResultContract();
    ActivityResultLauncher<Set<String>> mHealthConnectPermissionsLauncher =
            registerForActivityResult(
                    mRequestPermissionActivityContract,
                    new ActivityResultCallback<Set<String>>() {
                        @Override
                        public void onActivityResult(Set<String> grantedPermissions) {
                            // Any granted permission counts as success; an empty set, as after a
                            // full denial, gives false.
                            doAccessHealthTreatment(!grantedPermissions.isEmpty());
                        }
                    });

    protected void checkAccessHealthPerms() {

        checkAccessHealthPerms(false);
    }

    protected void checkAccessHealthPerms(boolean systemDialog) {

        if (BaseActivity.canAccessHealth(getContext())) {
            doAccessHealthTreatment(true);
        } else {
            if (!systemDialog) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.HEALTH)));
            } else {
                // Below API 34 the permissions go through the Health Connect contract as a set;
                // from API 34 on they are requested as runtime permissions through
                // mPermissionLauncher.
                if (Build.VERSION.SDK_INT < 34) {
                    mHealthConnectPermissionsLauncher.launch(Set.of(BaseActivity.HEALTH_PERMS));
                } else {
                    mPermissionLauncher.launch(BaseActivity.HEALTH_PERMS);
                }
            }
        }
    }

    /**
     * Launcher for system permissions requests, dispatching the result to the matching treatment.
     */
    private ActivityResultLauncher<String[]> mPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // The flags record which groups were requested, taken from the result's keys
                    // only. The granted values in the map are not read; each treatment instead
                    // re-checks the current state through BaseActivity.
                    boolean camera = false, recognition = false, bluetooth = false, contacts = false,
                            storage = false, location = false, notificationPerms = false, read = false,
                            weight = false, height = false, burnedcalories = false,
                            exercise = false, steps = false, sleep = false;
                    for (Map.Entry<String, Boolean> mask : result.entrySet()) {
                        // Fine or coarse location both mark the location group.
                        if (mask.getKey().equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || mask.getKey().equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            location = true;
                        } else if (mask.getKey().equalsIgnoreCase(Manifest.permission.BLUETOOTH) ||
                                mask.getKey().equalsIgnoreCase(Manifest.permission.BLUETOOTH_ADMIN) ||
                                mask.getKey().equalsIgnoreCase(Manifest.permission.BLUETOOTH_ADVERTISE) ||
                                mask.getKey().equalsIgnoreCase(Manifest.permission.BLUETOOTH_CONNECT) ||
                                mask.getKey().equalsIgnoreCase(Manifest.permission.BLUETOOTH_SCAN)) {
                            bluetooth = true;
                        } else if (mask.getKey().equalsIgnoreCase((Manifest.permission.CAMERA))) {
                            camera = true;
                        } else if (mask.getKey().equalsIgnoreCase((Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            storage = true;
                        } else if (mask.getKey().equalsIgnoreCase((Manifest.permission.READ_MEDIA_IMAGES)) || mask.getKey().equalsIgnoreCase((Manifest.permission.READ_EXTERNAL_STORAGE))) {
                            read = true;
                        } else if (mask.getKey().equalsIgnoreCase((Manifest.permission.READ_CONTACTS))) {
                            contacts = true;
                        } else if (mask.getKey().equalsIgnoreCase((Manifest.permission.ACTIVITY_RECOGNITION))) {
                            recognition = true;
                        } else if (mask.getKey().equalsIgnoreCase((Manifest.permission.POST_NOTIFICATIONS))) {
                            notificationPerms = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.READ_WEIGHT"))) {
                            weight = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.WRITE_WEIGHT"))) {
                            weight = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.READ_HEIGHT"))) {
                            height = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.WRITE_HEIGHT"))) {
                            height = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.READ_TOTAL_CALORIES_BURNED"))) {
                            burnedcalories = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.WRITE_TOTAL_CALORIES_BURNED"))) {
                            burnedcalories = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.READ_EXERCISE"))) {
                            exercise = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.WRITE_EXERCISE"))) {
                            exercise = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.READ_STEPS"))) {
                            steps = true;
                        } else if (mask.getKey().equalsIgnoreCase(("android.permission.health.READ_SLEEP"))) {
                            sleep = true;
                        }
                    }
                    // Exactly one treatment runs, in this priority order. A combined CAMERA and
                    // WRITE_EXTERNAL_STORAGE request sets both camera and storage but calls only
                    // the camera treatment. A result with no recognised key calls nothing.
                    if (camera) {
                        doAccessCameraTreatment(BaseActivity.canAccessCamera());
                    } else if (recognition) {
                        doAccessRecognitionTreatment(BaseActivity.canAccessRecognition());
                    } else if (bluetooth) {
                        doAccessBluetoothTreatment(BaseActivity.canAccessBluetooth());
                    } else if (contacts) {
                        doAccessContactsTreatment(BaseActivity.canAccessContacts());
                    } else if (location) {
                        doAccessLocationTreatment(BaseActivity.canAccessLocation());
                    } else if (storage || read) {
                        doAccessStorageTreatment(BaseActivity.canAccessStorage());
                    } else if (notificationPerms) {
                        doAccessNotificationTreatment(BaseActivity.canAccessNotification());
                    } else if (weight || height || burnedcalories || exercise || steps || sleep) {
                        doAccessHealthTreatment(BaseActivity.canAccessHealth(getContext()));
                    }
                }
            });

    protected void showWaitingPopup() {

        // Replaces the tracked dialog with the waiting popup. The previously tracked dialog is not
        // dismissed here; the reference to it is simply overwritten.
        WaitingDialogFragment.Builder builder = new WaitingDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }
}
