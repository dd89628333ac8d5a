/*
 * Builds the "more" screen: a header with the logged-in user's avatar, name and email, followed by
 * either a grid of remotely configured action tiles or a fixed list of buttons, chosen by
 * RemoteSetup.getSetup().isMoreActionsEnabled(). onCreateView binds every view and onViewCreated
 * then configures them, attaching click handlers that start screens through UIUtils behind one
 * shared MultiClicksFilter. The fragment registers with EventBus in onAttach and unregisters in
 * onDetach. In between, user-related events either redraw the header from User.getLoggedUser() or
 * call getUser, which fetches the user through RestApiUser behind a MultiWSCallsFilter and redraws
 * on success. refreshLoggedUserInfos and refreshBookingButton write to views bound in
 * onCreateView, so they rely on that method having run first.
 */
package com.nornetia.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.RemoteSetupJob;
import com.nornetia.model.setup.MoreActionItem;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemMoreActionAdapter;
import com.nornetia.ui.author.user.CoachsListFragment;
import com.nornetia.ui.author.user.body.BodyDataCategoriesFragment;
import com.nornetia.ui.author.user.clubs.MyClubsActivity;
import com.nornetia.ui.author.user.gallery.GallerySetsListFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.booking.BookingMineFragment;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.event.ChangeAppModeEvent;
import com.nornetia.ui.event.EmailActivatedEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericActivity.GenericType;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.note.NotesListFragment;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.ButtonPlusHome;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.RecyclerItemClickListener;
import com.nornetia.ui.widget.avatar.AvatarView;
import com.nornetia.ui.widget.list.decoration.GridSpacingItemDecoration;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class MoreFragment extends BaseFragment {

    /**
     * Log tag used by the LOGD and LOGE calls in the event handlers and in getUser.
     */
    public static final String TAG = LogUtils.makeLogTag(MoreFragment.class);
    public static final String NAME = "MoreFragment";

    // Filter to avoid multiple clicks on buttons.
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Key under which getUser asks mMultiWSCallsFilter whether a new fetch of the user may start;
     * every getUser call uses this same key.
     */
    private static final int GET_USER_CALL = 1;

    /**
     * Consulted only by getUser, always with GET_USER_CALL, so the club, coach and email events
     * that all call getUser go through one gate.
     */
    private final MultiWSCallsFilter mMultiWSCallsFilter = new MultiWSCallsFilter();

    /**
     * The view fields below are package-private and are assigned only in onCreateView; the code
     * dereferences them without null checks, so each id looked up there must exist in the inflated
     * layout.
     */
    View mRoot;
    View mAvatarRoot;
    AppBarLayout mAppBarLayout;
    AvatarView mAvatarView;
    AppCompatTextView mNameTextView;
    AppCompatTextView mEmailTextView;
    IconView mChevronView;

    View mPremiumButton;
    View mPremiumCardButton;
    IconView mPremiumChevronView;
    AppCompatTextView mPremiumTitleButton;

    /**
     * Grid of remote action tiles, shown only when more actions are enabled; mLegacyList is its
     * counterpart and exactly one of the two is visible.
     */
    RecyclerView mActionsList;
    View mLegacyList;
    ButtonPlusHome mClubsButton;
    ButtonPlusHome mGalleryButton;
    ButtonPlusHome mInvoicesButton;
    ButtonPlusHome mSubscriptionsButton;
    ButtonPlusHome mNotesButton;
    ButtonPlusHome mCoachesButton;
    ButtonPlusHome mShopButton;
    ButtonPlusHome mBookingButton;
    ButtonPlusHome mCustomersButton;
    ButtonPlusHome mSettingsButton;
    ButtonPlusHome mRankingButton;
    ButtonPlusHome mBodyDataAndStatsButton;
    ButtonPlusHome mCalendarButton;
    ButtonPlusHome mCodeButton;
    ButtonPlusHome mOrdersButton;
    /**
     * Dividers are toggled together with their buttons: mOrdersDivider follows the purchase flag
     * like mOrdersButton, and mOrdersDivider2 follows the e-shop link check like mOrdersButton2.
     */
    View mOrdersDivider;
    View mCodeDivider;
    ButtonPlusHome mOrdersButton2;
    View mOrdersDivider2;

    /**
     * Created in onViewCreated from RemoteSetup's moreActions even in legacy mode; the grid click
     * listener and refreshActionsList both read or replace its data.
     */
    private ItemMoreActionAdapter mItemMoreActionAdapter;

    /**
     * Returns an empty Bundle; no argument is read back anywhere in this class, so it only gives
     * newInstance something to attach.
     */
    public static Bundle createBundle() {

        Bundle b = new Bundle();

        return b;
    }

    /**
     * Attaches the given bundle as fragment arguments; callers are expected to pass
     * createBundle().
     */
    public static MoreFragment newInstance(Bundle bundle) {

        MoreFragment fragment = new MoreFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Layout resource reported to BaseFragment; onCreateView looks up all its ids in the view that
     * super.onCreateView returns, so this layout must contain them.
     */
    @Override
    protected int getLayoutResource() {

        return R.layout.fragment_more_home;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Every findViewById below resolves against this root, which comes from BaseFragment's
        // inflation.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mRoot = view.findViewById(R.id.root);
        mAvatarRoot = view.findViewById(R.id.avatar_root);
        mAppBarLayout = view.findViewById(R.id.appbar);
        mAvatarView = view.findViewById(R.id.avatar);
        mNameTextView = view.findViewById(R.id.name);
        mEmailTextView = view.findViewById(R.id.email);
        mChevronView = view.findViewById(R.id.avatar_chevron);
        mPremiumButton = view.findViewById(R.id.premium);
        mPremiumCardButton = view.findViewById(R.id.premium_card);
        mPremiumChevronView = view.findViewById(R.id.chevron);
        mPremiumTitleButton = view.findViewById(R.id.premium_title);
        mActionsList = view.findViewById(R.id.list);
        mLegacyList = view.findViewById(R.id.legacy_list);
        mClubsButton = view.findViewById(R.id.clubs);
        mGalleryButton = view.findViewById(R.id.gallery);
        mInvoicesButton = view.findViewById(R.id.invoices);
        mSubscriptionsButton = view.findViewById(R.id.subscriptions);
        mNotesButton = view.findViewById(R.id.notes);
        mCoachesButton = view.findViewById(R.id.coachs);
        mShopButton = view.findViewById(R.id.shop);
        mBookingButton = view.findViewById(R.id.booking);
        mCustomersButton = view.findViewById(R.id.customers);
        mSettingsButton = view.findViewById(R.id.settings);
        mRankingButton = view.findViewById(R.id.ranking);
        mBodyDataAndStatsButton = view.findViewById(R.id.body_data_and_stats);
        mCalendarButton = view.findViewById(R.id.calendar);
        mCodeButton = view.findViewById(R.id.code);
        mOrdersButton = view.findViewById(R.id.orders);
        mOrdersDivider = view.findViewById(R.id.divider_orders);
        mCodeDivider = view.findViewById(R.id.divider_code);
        mOrdersButton2 = view.findViewById(R.id.orders2);
        mOrdersDivider2 = view.findViewById(R.id.divider_orders2);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // When not hosted by the main activity, the host is cast to BaseActivity to get a close
        // action that calls exit(); a host of another type would make this cast throw
        // ClassCastException.
        if (!isFromMainActivity()) {

            // Add Back Button.
            ((BaseActivity) getActivity()).addBackActionToolbar(R.drawable.ic_close_tb, v -> exit());

            // Add margin top.
            if (RemoteSetup.getSetup().isMoreActionsEnabled()) {

                ((LinearLayout.LayoutParams) mAvatarRoot.getLayoutParams()).topMargin = UIUtils.getDpAsPixels(16);
            }
        } else {

            // Inside the main activity with the grid enabled, the app bar takes the same
            // background_1 colour the root gets below.
            if (RemoteSetup.getSetup().isMoreActionsEnabled()) {

                mAppBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_1));
            }
        }

        // Root background is background_1 in grid mode and background_4 in legacy mode, matching
        // which list is shown.
        mRoot.setBackgroundColor(ContextCompat
                .getColor(getContext(), RemoteSetup.getSetup().isMoreActionsEnabled() ? R.color.background_1 : R.color.background_4));

        // Fills the header first; in legacy mode this also sets the premium, customers, invoices,
        // subscriptions and e-shop button visibilities before their listeners are wired below.
        refreshLoggedUserInfos(User.getLoggedUser());

        // Avatar diameter is one sixth of the screen width, rounded; for example 1080 px gives
        // 1080 / 6.0 = 180 px.
        mAvatarView.setSize(Math.round(UIUtils.getScreenWidth() / 6.0f));

        // Set Color Contrast
        ColorUtils.setColorContrast(mNameTextView, getContext());
        ColorUtils.setColorContrast(mEmailTextView, getContext());
        ColorUtils.setColorContrast(mChevronView, getContext());
        ColorUtils.setColorContrast(mAvatarView, getContext());
        ColorUtils.setColorContrast(mPremiumChevronView, getContext());

        // Legacy list is hidden exactly when remote actions are enabled, and the next line derives
        // the grid's visibility from it, so the two can never both show.
        mLegacyList.setVisibility(RemoteSetup.getSetup().isMoreActionsEnabled() ? View.GONE : View.VISIBLE);
        mActionsList.setVisibility(mLegacyList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // Spacing decoration uses 2 spans, the same count as the GridLayoutManager below, with 10
        // dp gaps; changing one count without the other would misalign the spacing.
        mActionsList.addItemDecoration(new GridSpacingItemDecoration(2, UIUtils.getDpAsPixels(10), false));
        mActionsList.setHasFixedSize(false);
        mActionsList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Disabling nested scrolling keeps the grid from scrolling on its own inside the enclosing
        // scroll container.
        ViewCompat.setNestedScrollingEnabled(mActionsList, false);

        // Set up Adapters and their click listeners.
        mItemMoreActionAdapter = new ItemMoreActionAdapter(mUniqueId, getContext(),
                RemoteSetup.getSetup().moreActions);

        mActionsList.setAdapter(mItemMoreActionAdapter);

        mActionsList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                mActionsList,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(final View view, final int position) {

                        // Ignores taps after the fragment is detached, and positions outside the
                        // adapter's current data; for example, with 3 items a tap reported at
                        // position 3 is dropped instead of throwing IndexOutOfBoundsException.
                        if (!isAdded() || mItemMoreActionAdapter.getData().size() <= position) {
                            return;
                        }

                        onClickItem(mItemMoreActionAdapter.getData().get(position));
                    }

                    @Override
                    public void onItemLongClick(final View view, final int position) {
                    }
                }));

        // Avatar header tap opens the settings user-profile screen for one white label and the
        // generic USER screen for all other builds.
        mAvatarRoot.setOnClickListener(v -> {

            // This MultiClicksFilter instance is shared by every button and grid tile, so a tap on
            // one blocks taps on the others while the filter is closed.
            if (!mMultiClicksFilter.isClickEnable()) {
                return;
            }

            if (HelpUtils.isAppartFitnessWhiteLabel()) {

                UIUtils.startActivityBottomToTop(getActivity(), SettingsActivity.newInstance(SettingsActivity.
                        createBundle(SettingsActivity.Preference.USER_PROFILE)));
            } else {

                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.
                        GenericType.USER, (Bundle) null));
            }
        });

        // Legacy mode: each fixed button gets its listener here, and most get their visibility
        // from a remote feature flag; header-dependent buttons are shown or hidden in
        // refreshLoggedUserInfos instead.
        if (!RemoteSetup.getSetup().isMoreActionsEnabled()) {

            // Uses the user's premiumLabel when it is non-empty, otherwise the default
            // unlock_your_potential string.
            mPremiumTitleButton.setText(!TextUtils.isEmpty(User.getLoggedUser().premiumLabel) ?
                    User.getLoggedUser().premiumLabel : getString(R.string.unlock_your_potential));
            ColorUtils.setColorContrast(mPremiumTitleButton, getContext());

            mPremiumCardButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    // Premium card opens the premium screen with -1 passed to
                    // PremiumFragment.createBundle.
                    UIUtils.startActivityBottomToTop(getActivity(),
                            GenericActivity.newInstance(GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                }
            });

            mInvoicesButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    // Invoices, subscriptions and the second orders button share one pattern: a
                    // user flag chooses between opening the link with HelpUtils.openUrl and
                    // showing it in the in-app web view, tagged with mUniqueId.
                    if (User.getLoggedUser().isInvoicesExternalLink) {

                        HelpUtils.openUrl(getActivity(), User.getLoggedUser().invoicesLink);
                    } else {

                        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.WEB_VIEW,
                                WebViewFragment.createBundle(User.getLoggedUser().invoicesLink, false, mUniqueId)));
                    }
                }
            });

            mSubscriptionsButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    if (User.getLoggedUser().isSubscriptionsExternalLink) {

                        HelpUtils.openUrl(getActivity(), User.getLoggedUser().subscriptionsLink);
                    } else {

                        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.WEB_VIEW,
                                WebViewFragment.createBundle(User.getLoggedUser().subscriptionsLink, false, mUniqueId)));
                    }
                }
            });

            mNotesButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityBottomToTop(MoreFragment.this.getActivity(), GenericActivity.
                            newInstance(GenericType.NOTES, NotesListFragment.createBundle(null)));
                }
            });

            mGalleryButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(getActivity(),
                            GenericActivity.newInstance(GenericType.GALLERY_SETS,
                                    GallerySetsListFragment.createBundle(User.getLoggedUser()),
                                    getString(R.string.main_menu_item_gallery), null));
                }
            });
            // Gallery is always visible in legacy mode; no flag is checked for it.
            mGalleryButton.setVisibility(View.VISIBLE);

            mOrdersButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(getActivity(),
                            GenericActivity.newInstance(GenericType.GENERIC_ITEMS,
                                    GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("orders"), null),
                                    getString(R.string.main_menu_item_orders), null));
                }
            });
            // The same FEATURE_MY_PURCHASE_ENABLED flag is read for both the button and its
            // divider so they appear and disappear together.
            mOrdersButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_MY_PURCHASE_ENABLED") ? View.VISIBLE : View.GONE);
            mOrdersDivider.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_MY_PURCHASE_ENABLED") ? View.VISIBLE : View.GONE);

            mOrdersButton2.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    if (User.getLoggedUser().isEshopExternalLink) {

                        HelpUtils.openUrl(getActivity(), User.getLoggedUser().eshopLink);
                    } else {

                        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.WEB_VIEW,
                                WebViewFragment.createBundle(User.getLoggedUser().eshopLink, false, mUniqueId)));
                    }
                }
            });

            mClubsButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(getActivity(), MyClubsActivity.newInstance());
                }
            });
            // Clubs button shows only when FEATURE_CLUBS_LIST_ENABLED is set.
            mClubsButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_CLUBS_LIST_ENABLED") ? View.VISIBLE : View.GONE);

            mCoachesButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(getActivity(), GenericActivity.
                            newInstance(GenericType.COACHES, CoachsListFragment.createBundle(-1),
                                    getString(R.string.coachs), null));
                }
            });
            // Coaches button depends on the white-label check alone, not on a remote flag.
            mCoachesButton.setVisibility(HelpUtils.isUjaiWhiteLabel() ? View.VISIBLE : View.GONE);

            mShopButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    // Shop
                    EventBus.getDefault().post(new SelectMainNavItemEvent(
                            MainActivity.NAV_ITEM_WEB_SITE, -1, 2, 2));
                }
            });
            // Shop button shows only when FEATURE_ESHOP_ENABLED is set.
            mShopButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_ESHOP_ENABLED") ? View.VISIBLE : View.GONE);

            // refreshBookingButton always sets the booking button to GONE, so although the
            // listener below is attached, the button stays hidden.
            refreshBookingButton(User.getLoggedUser());
            mBookingButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    // A non-empty booking URL opens in the in-app web view for one white label and
                    // through HelpUtils.openUrl otherwise; an empty URL falls back to the club
                    // schedule screen.
                    String url = User.getLoggedUser().getBookingUrl();

                    if (!TextUtils.isEmpty(url)) {

                        if (HelpUtils.isAppartFitnessWhiteLabel()) {

                            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.WEB_VIEW,
                                    WebViewFragment.createBundle(url, false, mUniqueId)));
                        } else {

                            HelpUtils.openUrl(this, url);
                        }
                    } else {
                        UIUtils.startActivityFade(MoreFragment.this.getActivity(), GenericActivity.
                                newInstance(GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle(),
                                        getString(R.string.club_schedule), null));
                    }
                }
            });

            // Customers button's visibility comes from the user's canShowCustomers in
            // refreshLoggedUserInfos, not from a flag here.
            mCustomersButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(MoreFragment.this.getActivity(),
                            GenericActivity.newInstance(GenericType.CUSTOMERS, getString(R.string.main_menu_item_my_customers)));
                }
            });

            mSettingsButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityBottomToTop(getActivity(),
                            SettingsActivity.newInstance(SettingsActivity.createBundle()));
                }
            });

            mRankingButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(getActivity(), RankingActivity.newInstance(RankingActivity.
                            createBundle(RankingActivity.Type.POINT, getString(R.string.ranking),
                                    getString(R.string.stats_points_title), -1)));
                }
            });
            // Ranking button shows only when FEATURE_RANKING_ENABLED is set; the click opens point
            // ranking with -1 as its last bundle argument.
            mRankingButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_RANKING_ENABLED") ? View.VISIBLE : View.GONE);

            mBodyDataAndStatsButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(getActivity(),
                            GenericActivity.newInstance(GenericType.BODY_DATA_CATEGORIES,
                                    BodyDataCategoriesFragment.createBundle(User.getLoggedUser())));
                }
            });
            // Visible when either FEATURE_BODY_DATA_ENABLED or FEATURE_STATS_ENABLED is set, since
            // one screen serves both.
            mBodyDataAndStatsButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_BODY_DATA_ENABLED")
                    || RemoteSetup.getSetup().getBooleanParam("FEATURE_STATS_ENABLED") ? View.VISIBLE : View.GONE);

            mCalendarButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    // Calendar opens at the current time in milliseconds for the logged-in user.
                    UIUtils.startActivityFade(this, GenericActivity.
                            newInstance(GenericType.CALENDAR, CalendarFragment.
                                    createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
                }
            });
            // Calendar needs FEATURE_CALENDAR_ENABLED and is hidden for one white label even when
            // the flag is on.
            mCalendarButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_CALENDAR_ENABLED")
                    && !HelpUtils.isElanciaWhiteLabel() ? View.VISIBLE : View.GONE);

            // Code reader button has no visibility rule here, so it keeps whatever the layout
            // declares.
            mCodeButton.setOnClickListener(v -> {

                if (mMultiClicksFilter.isClickEnable()) {

                    UIUtils.startActivityFade(this, CodeReaderActivity.newInstance(
                            CodeReaderActivity.createBundle(CodeReaderActivity.ScanType.CODE, mUniqueId)));
                }
            });
        } else {

            // Grid mode hides the premium button and loads the grid; none of the legacy listeners
            // above are attached in this branch.
            mPremiumButton.setVisibility(View.GONE);

            refreshActionsList();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Clears the title and subtitle on every resume, so the host's toolbar text does not carry
        // over from another screen.
        setTitle("");
        setSubtitle("");
    }

    @Override
    public void onAttach(final Context context) {

        super.onAttach(context);

        // Registers in onAttach, so the @Subscribe handlers below can fire whenever the fragment
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {

        // Unregisters before super.onDetach, pairing with the registration in onAttach so a
        // detached fragment receives no events.
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    /**
     * Replaces the adapter data with the current remote setup's moreActions, picking up any change
     * since the adapter was built.
     */
    private void refreshActionsList() {

        mItemMoreActionAdapter.setData(RemoteSetup.getSetup().moreActions);
    }

    /**
     * Dispatches a grid tile by its action string; an action that matches none of the branches
     * does nothing. Each branch checks the shared click filter before acting.
     */
    private void onClickItem(final MoreActionItem item) {

        if (StringUtils.equals(item.action, "calendar")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.CALENDAR,
                        CalendarFragment.createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
            }
        } else if (StringUtils.equals(item.action, "premium")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityBottomToTop(getActivity(),
                        GenericActivity.newInstance(GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
            }
        } else if (StringUtils.equals(item.action, "clubs")) {

            mMultiClicksFilter.isClickEnable();
        } else if (StringUtils.equals(item.action, "notes")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityBottomToTop(MoreFragment.this.getActivity(), GenericActivity.
                        newInstance(GenericType.NOTES, NotesListFragment.createBundle(null)));
            }
        } else if (StringUtils.equals(item.action, "stats")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityFade(getActivity(),
                        GenericActivity.newInstance(GenericType.BODY_DATA_CATEGORIES,
                                BodyDataCategoriesFragment.createBundle(User.getLoggedUser())));
            }
        } else if (StringUtils.equals(item.action, "ranking")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityFade(getActivity(), RankingActivity.newInstance(RankingActivity.
                        createBundle(RankingActivity.Type.POINT, getString(R.string.ranking),
                                getString(R.string.stats_points_title), -1)));
            }
        } else if (StringUtils.equals(item.action, "booking")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityFade(getActivity(), GenericActivity.
                        newInstance(GenericType.MINE_BOOKING, BookingMineFragment.createBundle(),
                                getString(R.string.my_booking), null));
            }
        } else if (StringUtils.equals(item.action, "coaches")) {

            mMultiClicksFilter.isClickEnable();
        } else if (StringUtils.equals(item.action, "customers")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityFade(MoreFragment.this.getActivity(),
                        GenericActivity.newInstance(GenericType.CUSTOMERS, getString(R.string.main_menu_item_my_customers)));
            }
        } else if (StringUtils.equals(item.action, "settings")) {

            if (mMultiClicksFilter.isClickEnable()) {

                UIUtils.startActivityBottomToTop(getActivity(),
                        SettingsActivity.newInstance(SettingsActivity.createBundle()));
            }
        } else if (StringUtils.equals(item.action, "external_link")) {

            // The click filter is evaluated before the link check, so a tap on a tile with an
            // empty link still goes through the filter but opens nothing.
            if (mMultiClicksFilter.isClickEnable() && !TextUtils.isEmpty(item.link)) {

                HelpUtils.openUrl(getActivity(), item.link);
            }
        } else if (StringUtils.equals(item.action, "internal_link")) {

            // Same link check as external_link, but the page opens in the in-app web view tagged
            // with mUniqueId.
            if (mMultiClicksFilter.isClickEnable() && !TextUtils.isEmpty(item.link)) {

                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.WEB_VIEW,
                        WebViewFragment.createBundle(item.link, false, mUniqueId)));
            }
        } else if (StringUtils.equals(item.action, "temp1")) {

            // temp1 queues a background RemoteSetupJob.getSetup with a freshly generated integer
            // and false; this method does not refresh the grid itself afterwards.
            if (mMultiClicksFilter.isClickEnable()) {

                MyApplication.getInstance().getJobManager()
                        .addJobInBackground(RemoteSetupJob.getSetup(HelpUtils.generateUniqueInteger(), false));
            }
        }
    }

    /**
     * All handlers run on the main thread via ThreadMode.MAIN, which lets them update views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserEvent event) {

        LogUtils.LOGD(TAG, "RefreshUserEvent received:");

        refreshLoggedUserInfos(User.getLoggedUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob job) {

        LogUtils.LOGD(TAG, "SetUserEventJob received");

        // The header is redrawn only when the job reports success; on failure the screen keeps its
        // current data.
        if (job.mIsSuccessful) {

            refreshLoggedUserInfos(User.getLoggedUser());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {

        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");

        refreshLoggedUserInfos(User.getLoggedUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetEmailEventJob job) {

        LogUtils.LOGD(TAG, "SetEmailEventJob received");

        refreshLoggedUserInfos(User.getLoggedUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {

        // Club registration changes trigger a server fetch of the user rather than a redraw from
        // cached data.
        LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent) #" + event.mClubId);

        // Refresh Myself
        getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {

        LogUtils.LOGD(TAG, "RefreshCoachAttachmentEvent received:");

        // Only a successful coach attachment triggers the refetch.
        if (event.mIsSuccessful) {

            getUser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmailActivatedEvent event) {

        LogUtils.LOGD(TAG, "EmailActivatedEvent received");

        getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeAppModeEvent event) {

        LogUtils.LOGD(TAG, "ChangeAppModeEvent received");

        // Mode changes only re-run refreshBookingButton, which hides the booking button.
        refreshBookingButton(User.getLoggedUser());
    }

    /**
     * Avatar image and colour are taken from User.getLoggedUser(), while name, email and button
     * visibilities come from the user argument; the two coincide unless a fetched result differs
     * from the stored user.
     */
    private void refreshLoggedUserInfos(final User user) {

        // While an avatar upload is in progress the URL is passed as null, so the default small
        // avatar for the user's gender is shown instead of a possibly stale picture.
        mAvatarView.setAvatar((MyApplication.getInstance().getDataHolder().isUserAvatarInProgress() ? null :
                        UIUtils.getSmallImageUrl(User.getLoggedUser().picture)),
                User.getLoggedUser().getGender().getDefaultSmallAvatarResId());
        mAvatarView.setBackgroundColor(User.getLoggedUser().getAvatarColorId());

        mNameTextView.setText(user.getAuthorFullName());

        // Falls back to the generic email label when the user has no email.
        mEmailTextView.setText(!TextUtils.isEmpty(user.email) ? user.email : getString(R.string.email));

        // The legacy buttons are updated only in legacy mode; in grid mode the premium button
        // stays hidden as set in onViewCreated.
        if (!RemoteSetup.getSetup().isMoreActionsEnabled()) {

            // Premium is shown only for a freemium user whose premium is not disabled, and only
            // when FEATURE_PREMIUM_PLUS_ENABLED is on; all three must hold.
            mPremiumButton.setVisibility(user.isFreemium()
                    && !user.disabledPremium
                    && RemoteSetup.getSetup().getBooleanParam("FEATURE_PREMIUM_PLUS_ENABLED") ? View.VISIBLE : View.GONE);

            mCustomersButton.setVisibility(User.getLoggedUser().canShowCustomers ? View.VISIBLE : View.GONE);

            mInvoicesButton.setVisibility(user.isValidInvoicesLink() ? View.VISIBLE : View.GONE);

            mSubscriptionsButton.setVisibility(user.isValidISubscriptionsLink() ? View.VISIBLE : View.GONE);

            mOrdersButton2.setVisibility(user.isValidEShopLink() ? View.VISIBLE : View.GONE);
            mOrdersDivider2.setVisibility(!user.isValidEShopLink() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ignores its user argument and always hides the booking button, whether called at setup, on
     * ChangeAppModeEvent or after getUser.
     */
    private void refreshBookingButton(final User user) {

        mBookingButton.setVisibility(View.GONE);
    }

    /**
     * Fetches the logged-in user's record by id; the pending request is kept in
     * mNetworkPendingGetRequest.
     */
    private void getUser() {

        // Avoid multiple calls
        if (mMultiWSCallsFilter.isCallEnable(GET_USER_CALL)) {

            // Requests are skipped entirely when mMultiWSCallsFilter refuses GET_USER_CALL, so
            // bursts of events produce at most what the filter lets through.
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUser(new RestApiUser.OnGetUserListener() {

                @Override
                public void onResult(User result) {

                    // The isAdded check keeps the callbacks from touching views or resources after
                    // the fragment has been detached.
                    if (isAdded()) {

                        LogUtils.LOGD(TAG, "Successful to getUser() #" + User.getLoggedUser().id);

                        // The booking button is refreshed before the header, and both take the
                        // fetched result rather than the stored user.
                        refreshBookingButton(result);
                        refreshLoggedUserInfos(result);
                    }
                }

                @Override
                public void onFailure(GenericException e) {

                    // Failures are only logged, and only while the fragment is attached; the
                    // screen is left unchanged.
                    if (isAdded()) {

                        LogUtils.LOGE(TAG, "Failed to getUser() #" + User.getLoggedUser().id + " " + e.toString(), e);
                    }
                }
            }, User.getLoggedUser().id);
        }
    }
}
