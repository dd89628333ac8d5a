/*
 * Shows a diary screen: a pager with one page per day over a bounded date range, kept in step with
 * a week date picker, a date label and a dietetic/training tab switch. A chosen day arrives from
 * the picker, the date dialog, menu items or bus events, goes through shiftToDay or
 * setCurrentItemViewPager to the pager, and the pager's listener ends in onDaySelected, which
 * refreshes the floating menu, posts a page event and syncs the picker. mLastPosition,
 * mCurrentSelectedDate and the app-wide current diary view in the data holder are the shared
 * state. Barcode adds run as CodeReaderEvent, then a background FoodJob, then
 * GetFoodByBarcodeEvent, then a food form or a create-food prompt.
 */
package com.nornetia.ui.diary;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.model.Barcode;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.calendar.BaseCalendarPagerAdapter;
import com.nornetia.ui.calendar.BaseTrainingCalendarFragment;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.calendar.WeeklyPagerAdapter;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.DateTimePickerDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.event.ChangeDiaryViewEvent;
import com.nornetia.ui.event.CodeReaderEvent;
import com.nornetia.ui.event.OnParentActivityResumeEvent;
import com.nornetia.ui.event.OpenDiaryFloatingButtonsEvent;
import com.nornetia.ui.event.RefreshAppBarDiaryLayout;
import com.nornetia.ui.event.RefreshDiaryDietParamsChangedEvent;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.SelectDiaryDayEvent;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.food.wizard.FoodWizardActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.nutrition.DieteticActivity;
import com.nornetia.ui.nutrition.param.DietParamsActivity;
import com.nornetia.ui.widget.DiaryWeekInfoDaysView;
import com.nornetia.ui.widget.WeekDatePicker;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class DiaryFragment extends BaseTrainingCalendarFragment {
    private static final String TAG = LogUtils.makeLogTag(DiaryFragment.class);
    public static final String NAME = "DiaryFragment";

    /**
     * Delay in milliseconds, used with postDelayed, between showing the waiting popup after a
     * diet-parameter change and refreshing the floating menu and dismissing the current dialog.
     */
    private static final int DELAY_WAITING_POPUP = 2000;

    /**
     * Argument keys written by createBundle and read back in onViewCreated; a true value turns
     * that half of the diary off even when its remote feature flag is on, and a missing key reads
     * as false.
     */
    public static final String BUNDLE_KEY_DIET_DISABLED = "diet_disabled";
    public static final String BUNDLE_KEY_TRAINING_DISABLED = "training_disabled";

    /**
     * The view ids double as tab indexes: refreshTabsButtons passes them to getTabAt, so the tab
     * order in the layout must match these values.
     */
    public static final int DIARY_DIETETIC_VIEW = 0;
    public static final int DIARY_TRAINING_VIEW = 1;
    /**
     * Not a tab; a SelectDiaryDayEvent carrying this value moves to its day but keeps the current
     * view.
     */
    public static final int DIARY_NO_CHANGE_VIEW = 2;

    ViewPager mViewPager;
    AppBarLayout mAppBarLayout;
    TabLayout mTabsLayout;
    WeekDatePicker mWeekDatePicker;
    DiaryWeekInfoDaysView mDiaryWeekInfoDaysView;
    AppCompatTextView mWeekDatePickerDayTextView;

    FloatingActionButton mAddFoodByBarCodeButton;
    FloatingActionButton mAddFoodButton;
    FloatingActionButton mAddMealButton;
    FloatingActionButton mAddRecipeButton;
    FloatingActionButton mAddPlanButton;

    /**
     * Day shown in the label. It can differ from the pager's day, because shiftToDay with
     * multiWeeksTraining true changes only this field and the label.
     */
    private DateTime mCurrentSelectedDate;
    /**
     * Number of pager positions, taken from the adapter context and handed to the date dialog's
     * option builder.
     */
    private int mScheduleRange;
    /**
     * Comes from the adapter context, not TimeUnits; only the week-change offset uses it, while
     * the picker's first day comes from TimeUnits.
     */
    private boolean mIsSundayFirstDay;
    private boolean mDietDisabled;
    private boolean mTrainingDisabled;
    /**
     * Menu items stay null until onCreateOptionsMenu runs, which is why refreshItemsMenu checks
     * each one.
     */
    private MenuItem mItemMenuDate;
    private MenuItem mItemMenuSettings;
    private MenuItem mItemMenuCalendar;

    /**
     * Attached only after the initial jump in onViewCreated and detached in onDestroyView, so only
     * later page changes reach onDaySelected.
     */
    private final ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Passes false so onDaySelected also moves the week picker to the day of the newly
            // shown page.
            onDaySelected(i, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Last accepted scan; kept so the create-food prompt can pass its content to the food wizard,
     * and replaced by each CodeReaderEvent that passes the filter.
     */
    private Barcode mBarCode;

    /**
     * Pager adapter whose pages are DiaryDayFragment instances; the disabled flags are copied into
     * every page's bundle so each page hides the same diary halves as the screen.
     */
    private static class DiaryTimelineAdapter extends WeeklyPagerAdapter {
        private boolean mDietDisabled;
        private boolean mTrainingDisabled;

        DiaryTimelineAdapter(boolean dietDisabled, boolean trainingDisabled,
                             FragmentManager fragmentManager, BaseCalendarPagerAdapter.Context ctx) {
            super(fragmentManager, ctx);
            mDietDisabled = dietDisabled;
            mTrainingDisabled = trainingDisabled;
        }

        /**
         * Builds a new page for each requested position, storing that position and both flags in
         * the page bundle.
         */
        @Override
        public DiaryDayFragment getItem(int position) {
            return DiaryDayFragment.newInstance(
                    DiaryDayFragment.createBundle(position, mDietDisabled, mTrainingDisabled));
        }
    }

    /**
     * Keeps both diary halves enabled; the remote feature flags can still turn either off.
     */
    public static Bundle createBundle(long currentMs) {
        return createBundle(currentMs, false, false);
    }

    /**
     * Flags go in first, then the inherited createBundle adds the time to the same bundle.
     */
    public static Bundle createBundle(long currentMs, boolean dietDisabled, boolean trainingDisabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_DIET_DISABLED, dietDisabled);
        bundle.putBoolean(BUNDLE_KEY_TRAINING_DISABLED, trainingDisabled);
        return createBundle(currentMs, bundle);
    }

    /**
     * The arguments must not be null: onViewCreated calls getBoolean on them before any null
     * check. The no-argument overload passes an empty bundle, so both flags read as false.
     */
    public static DiaryFragment newInstance(Bundle attributes) {
        DiaryFragment fragment = new DiaryFragment();
        fragment.setArguments(attributes);
        return fragment;
    }

    public static DiaryFragment newInstance() {
        return newInstance(new Bundle());
    }

    /**
     * The base class supplies the root view; each lookup here casts without checks, so every id
     * must exist in the fragment_diary layout with the expected widget type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        mTabsLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        mWeekDatePicker = (WeekDatePicker) rootView.findViewById(R.id.date_picker);
        mDiaryWeekInfoDaysView = (DiaryWeekInfoDaysView) rootView.findViewById(R.id.week_info_days);
        mWeekDatePickerDayTextView = (AppCompatTextView) rootView.findViewById(R.id.date_picker_day);
        mAddFoodByBarCodeButton = (FloatingActionButton) rootView.findViewById(R.id.add_food_by_barcode_button);
        mAddFoodButton = (FloatingActionButton) rootView.findViewById(R.id.add_food_button);
        mAddMealButton = (FloatingActionButton) rootView.findViewById(R.id.add_meal_button);
        mAddRecipeButton = (FloatingActionButton) rootView.findViewById(R.id.add_recipe_button);
        mAddPlanButton = (FloatingActionButton) rootView.findViewById(R.id.add_plan_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // Flags are read before any call to isDieteticEnabled or isTrainingEnabled, because both
        // combine these fields with the remote flags.
        final Bundle args = getArguments();
        mDietDisabled = args.getBoolean(BUNDLE_KEY_DIET_DISABLED);
        mTrainingDisabled = args.getBoolean(BUNDLE_KEY_TRAINING_DISABLED);

        setSubtitle("");

        // With both halves enabled the tabs pick the view; otherwise the only enabled half is
        // written to the shared current view. With both off, training is not enabled, so the
        // dietetic view (0) is stored.
        if (isDieteticEnabled() && isTrainingEnabled()) {
            setTitle("");
            mTabsLayout.setVisibility(View.VISIBLE);
        } else {
            int currentView = isTrainingEnabled() ? DIARY_TRAINING_VIEW : DIARY_DIETETIC_VIEW;
            MyApplication.getInstance().getDataHolder().setDiaryCurrentView(currentView);
            MyApplication.getInstance().getWhiteLabelDiaryServices().setTitle(isTrainingEnabled(), isDieteticEnabled(), this);
            mTabsLayout.setVisibility(View.GONE);
        }

        // The adapter receives the inverted enabled checks, so a remote flag that is off also
        // disables that half on every page.
        mCalendarPagerAdapter = new DiaryTimelineAdapter(
                !isDieteticEnabled(), !isTrainingEnabled(), getChildFragmentManager(), WeeklyPagerAdapter.build(2555, 180));
        mScheduleRange = mCalendarPagerAdapter.getContext().mPositionsCount;
        mIsSundayFirstDay = mCalendarPagerAdapter.getContext().mIsSundayFirstDay;

        // Joda's DateTime and threetenbp's LocalDate are different types, so both limits are
        // copied field by field into LocalDate.
        mWeekDatePicker.setFirstDayOfWeek(TimeUnits.isSundayFirstDayOfWeek() ? DayOfWeek.SUNDAY.getValue() : DayOfWeek.MONDAY.getValue());
        mWeekDatePicker.setLimits(
                LocalDate.of(mCalendarPagerAdapter.getContext().mFrom.getYear(),
                        mCalendarPagerAdapter.getContext().mFrom.getMonthOfYear(),
                        mCalendarPagerAdapter.getContext().mFrom.getDayOfMonth()),
                LocalDate.of(mCalendarPagerAdapter.getContext().mTo.getYear(),
                        mCalendarPagerAdapter.getContext().mTo.getMonthOfYear(),
                        mCalendarPagerAdapter.getContext().mTo.getDayOfMonth())
        );
        // Tapping the day label opens the same date dialog as the date menu item.
        mWeekDatePickerDayTextView.setOnClickListener(v -> showDateTimePickerDialog());
        // The callback can arrive after the fragment is detached, hence the guard;
        // isDateLimitReached is passed on as shiftToDay's multiWeeksTraining flag.
        mWeekDatePicker.setOnDateSelectedListener((date, isDateLimitReached) -> {
            if (getActivity() != null && isAdded()) {
                DateTime mNewCurrentDateTime = TimeUtils.toDateTime(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
                shiftToDay(mNewCurrentDateTime, isDateLimitReached);
            }
        });
        mWeekDatePicker.setOnWeekChangedListener((date, isDateLimitReached) -> {
            // Only week changes that stay inside the picker's date limits are handled here.
            if (getActivity() != null && isAdded() && !isDateLimitReached) {
                // Worked example with Wednesday (Joda 3) selected: on a Monday-first week (3 - 1)
                // % 7 = 2, and the Monday start plus 2 is Wednesday; on a Sunday-first week 3 % 7
                // = 3, and the Sunday start plus 3 is Wednesday.
                DateTime newWeekStart = TimeUtils.toDateTime(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
                // Set new day computed based on new week
                int offset = 0;
                if (!mIsSundayFirstDay) {
                    offset = 1;
                }
                // Moves the selected day to the same weekday inside the newly shown week. Joda's
                // getDayOfWeek returns 1 for Monday through 7 for Sunday. On Monday-first weeks
                // the offset is 1, so Monday lands on the week start and Sunday lands 6 days
                // later. On Sunday-first weeks no offset is subtracted and the result is taken
                // modulo 7, so Monday lands 1 day after the Sunday start and a selected Sunday (7)
                // lands on the week start.
                mCurrentSelectedDate = newWeekStart.plusDays((mCurrentSelectedDate.getDayOfWeek() - offset) % 7);
                // The picker is pointed at the week start, while the pager moves to the recomputed
                // mCurrentSelectedDate with a smooth scroll.
                mWeekDatePicker.selectDay(LocalDate.of(newWeekStart.getYear(), newWeekStart.getMonthOfYear(), newWeekStart.getDayOfMonth()));
                refreshViewPagerContent(mCurrentSelectedDate);
            }
        });
        // Defaults to now; current_ms, when present and not -1, replaces both this date and
        // mLastPosition.
        mCurrentSelectedDate = new DateTime();
        if (args != null) {
            long current = args.getLong("current_ms", -1);
            if (current != -1) {
                mLastPosition = mCalendarPagerAdapter.convertMsToPosition(current);
                mCurrentSelectedDate = new DateTime(current);
            }
        }

        // The page limit comes from the base class's cache size, so that many pages on each side
        // stay alive in the child fragment manager.
        mViewPager.setOffscreenPageLimit(getMaxMemCachePositions());

        // Buttons are attached before the tabs are selected below, because tab selection can reach
        // refreshItemsMenu and later the floating menu code.
        setUpFloatingButtons();

        // The selected tab's position is used directly as the diary view id.
        mTabsLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While onViewCreated is still running, mIsOnCreateDone is false, so the initial
                // tab selection updates the menu items but does not switch views or post
                // ChangeDiaryViewEvent.
                if (mIsOnCreateDone) {
                    switchToView(true, tab.getPosition());
                }
                refreshItemsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Picks the starting tab from getDiaryCurrentView.
        refreshTabsButtons(true);

        mViewPager.setAdapter(mCalendarPagerAdapter);

        // The pager and picker start at the adapter's today position, set after the argument-based
        // position above; mCurrentSelectedDate keeps its earlier value and drives the label.
        mLastPosition = mCalendarPagerAdapter.getTodayPosition();
        DateTime todayDateTime = new DateTime(mCalendarPagerAdapter.convertPositionToMs(mLastPosition));
        mWeekDatePicker.selectDay(LocalDate.of(
                todayDateTime.getYear(),
                todayDateTime.getMonthOfYear(),
                todayDateTime.getDayOfMonth()));
        // The second argument reaches ViewPager as smoothScroll, so the first positioning is an
        // immediate jump.
        setCurrentItemViewPager(mLastPosition, false);
        refreshDayTextView();

        // Added after the jump above, so that jump does not fire onDaySelected; the delayed data
        // load below makes that call.
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);

        // Set last, so tab callbacks fired during setup never call switchToView.
        mIsOnCreateDone = true;

        // Schedules the base data loading, which ends in startDataLoading and so in onDaySelected
        // with the current position.
        startDataLoadingHandler(250);
    }

    /**
     * Leaving this screen through the bottom navigation closes the floating menu without
     * animation.
     */
    @Override
    public void onUnSelectedFromMainBottomNavigation() {
        super.onUnSelectedFromMainBottomNavigation();

        if (mFloatingActionButtonView != null) {
            mFloatingActionButtonView.close(false);
        }
    }

    /**
     * A half is on only when its remote feature flag is true and the argument flag did not disable
     * it.
     */
    private boolean isTrainingEnabled() {
        return (RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_TRAINING_ENABLED") && !mTrainingDisabled);
    }
    private boolean isDieteticEnabled() {
        return (RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_DIET_ENABLED") && !mDietDisabled);
    }

    /**
     * Argument flags win over the stored view; only when neither is set is the app-wide value
     * used, so two diary instances share it.
     */
    private int getDiaryCurrentView() {
        if (mTrainingDisabled) {
            return DIARY_DIETETIC_VIEW;
        } else if (mDietDisabled) {
            return DIARY_TRAINING_VIEW;
        } else {
            return MyApplication.getInstance().getDataHolder().getDiaryCurrentView();
        }
    }

    /**
     * On the first call, if the stored view is dietetic, the training tab is selected first. Since
     * selecting an already-selected TabLayout tab goes to onTabReselected, this makes the dietetic
     * selection that follows reach onTabSelected.
     */
    private void refreshTabsButtons(boolean first) {
        if (first && getDiaryCurrentView() == DIARY_DIETETIC_VIEW) {
            mTabsLayout.getTabAt(DIARY_TRAINING_VIEW).select();
        }

        mTabsLayout.getTabAt(getDiaryCurrentView()).select();
    }

    /**
     * Converts the date to a pager position and scrolls there smoothly; the page listener then
     * runs onDaySelected.
     */
    private void refreshViewPagerContent(DateTime newDateTime) {
            int day = mCalendarPagerAdapter.convertDateTimeToPosition(newDateTime);
            setCurrentItemViewPager(day, true);
    }

    /**
     * The label follows mCurrentSelectedDate, not the pager position.
     */
    private void refreshDayTextView() {
        mWeekDatePickerDayTextView.setText(TimeUnits.dateTimeToString(mCurrentSelectedDate, true, true, true, true, true));
    }

    /**
     * When multiWeeksTraining is true, only the date and label change and the pager is not moved.
     * The date picker listener passes isDateLimitReached in this position, so a day outside the
     * limits only changes the date and label.
     */
    @Override
    protected void shiftToDay(DateTime dateTime, boolean multiWeeksTraining) {
        mCurrentSelectedDate = dateTime;
        refreshDayTextView();
        if (!multiWeeksTraining) {
            refreshViewPagerContent(mCurrentSelectedDate);
        }
    }

    /**
     * Without a thread mode this runs on the posting thread. The unique-id check keeps resumes of
     * other activities from adjusting this diary.
     */
    @Subscribe
    public void onEvent(OnParentActivityResumeEvent event) {
        LogUtils.LOGD(TAG, "OnParentActivityResumeEvent received");

        if (isAdded() && (((BaseActivity) getActivity()).getUniqueId() == event.mUniqueId)) {
            adjustCurrentDay();
        }
    }

    /**
     * Always moves the pager (multiWeeksTraining false), then switches view unless the event asks
     * for DIARY_NO_CHANGE_VIEW.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectDiaryDayEvent event) {
        LogUtils.LOGD(TAG, "SelectDiaryDayEvent received #" + event.mDateTime.toString());
        shiftToDay(event.mDateTime, false);
        if (event.mDefaultDiaryView != DIARY_NO_CHANGE_VIEW) {
            onDiaryViewSelected(event.mDefaultDiaryView);
        }
    }

    /**
     * Passes true, so the picker, already set in onViewCreated, is not moved again.
     */
    @Override
    protected void startDataLoading() {
        onDaySelected(mLastPosition, true);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_diary;
    }

    /**
     * The page listener is removed before the base tears down the view, so a late page change
     * cannot reach onDaySelected.
     */
    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);
        }

        super.onDestroyView();
    }

    /**
     * Posts with the flag true, while onDaySelected posts the same event type with false, so
     * subscribers can tell the two sources apart.
     */
    @Override
    protected void notifyViewPagerPageSelectedEvent(int position) {
        EventBus.getDefault().post(
                new ViewPagerWeeklyPageSelectedEvent(position, true, mCalendarPagerAdapter.convertPositionToDate(position)));
    }

    /**
     * mLastPosition is written before the move because the page listener reads it in
     * onDaySelected; mWithNeutralAnticipatedPositions is a base class flag set before every move.
     */
    private void setCurrentItemViewPager(int position, boolean triggerEvent) {
        this.mLastPosition = position;
        mWithNeutralAnticipatedPositions = true;
        // The pager's item is captured before the move so it can be restored if the move throws.
        int tmpLastPosition = mViewPager.getCurrentItem();
        try {
            mViewPager.setCurrentItem(mLastPosition, triggerEvent);
        } catch (IllegalArgumentException e) {
            LogUtils.LOGE(TAG, "setCurrentItemViewPager() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            this.mLastPosition = tmpLastPosition;
            mViewPager.setCurrentItem(mLastPosition, false);
            mCurrentSelectedDate = TimeUnits.dateServerToDateTime(getCurrentDate());
            refreshDayTextView();
        }
    }

    /**
     * The diet buttons are always attached; activity, free workout and video class are passed as
     * null when their remote flags are off. Listeners are set before the base setup runs.
     */
    @Override
    protected void setUpFloatingButtons() {
        mFloatingActionButtonView.attachChildButtons(mAddFoodByBarCodeButton, mAddFoodButton,
                mAddMealButton, mAddRecipeButton, mAddPlanButton,
                (RemoteSetup.getSetup().getBooleanParam("FEATURE_ADD_ACTIVITY_ENABLED") ? mAddActivityButton : null),
                (RemoteSetup.getSetup().getBooleanParam("FEATURE_EXERCISES_ENABLED") &&
                        RemoteSetup.getSetup().getBooleanParam("FEATURE_ADD_FREE_TRAINING_ENABLED") ? mAddFreeWorkoutButton : null),
                (RemoteSetup.getSetup().getBooleanParam("FEATURE_VIDEO_CLASSES_ENABLED") ? mAddVideoClassButton : null),
                mAddWorkoutButton,
                mAddProgramButton
        );
        // Type codes read back in addContent: 4 barcode, 0 food, 1 meal, 2 recipe.
        mAddFoodByBarCodeButton.setOnClickListener(v -> addContent(4));
        mAddFoodButton.setOnClickListener(v -> addContent(0));
        mAddMealButton.setOnClickListener(v -> addContent(1));
        mAddRecipeButton.setOnClickListener(v -> addContent(2));
        // The plan button skips the meal dialog and opens the nutrition plans list for the current
        // date.
        mAddPlanButton.setOnClickListener(v -> {
            // Here the menu closes only when the click passes the filter; addContent closes it
            // first in every case.
            if (mMultiClicksFilter.isClickEnable()) {
                mFloatingActionButtonView.close(true);

                // The activity starts 150 ms later, and only if the fragment is still added by
                // then.
                mViewPager.postDelayed(() -> {
                    if (isAdded()) {
                        UIUtils.startActivityFade(DiaryFragment.this,
                                GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                                        GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions",
                                                "plans"), getCurrentDate()),
                                        getString(R.string.nutrition_plans), null)
                        );
                    }
                }, 150L);
            }
        });
        super.setUpFloatingButtons();
    }

    /**
     * Closes the menu, then after 150 ms asks for a meal type and routes by the type code; only
     * codes 0, 1, 2 and 4 lead anywhere.
     */
    private void addContent(final int type) {
        mFloatingActionButtonView.close(true);

        if (mMultiClicksFilter.isClickEnable()) {
            mViewPager.postDelayed(() -> {
                if (isAdded()) {
                    ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
                    // The dialog is kept through a weak reference in the base field, so
                    // destroyCurrentDialog can dismiss it without this field keeping it alive.
                    mCurrentDialogFragment = new WeakReference<>(builder
                            .setTitle(getString(R.string.meal))
                            .setItems(MealType.toStringArray(), MealType.getValues())
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onChoiceSelected(int meal) {
                                    // The meal date and type go into the scanner's extra bundle
                                    // and come back in CodeReaderEvent.mExtraBundle, where the
                                    // barcode lookup reads them.
                                    if (type == 4) {
                                        Bundle extra = new Bundle();
                                        extra.putString("meal_date", getCurrentDate());
                                        extra.putInt("meal_type", meal);
                                        UIUtils.startActivityFade(DiaryFragment.this,
                                                CodeReaderActivity.newInstance(CodeReaderActivity.createBundle(
                                                        CodeReaderActivity.ScanType.FOOD_MAIN, extra, mUniqueId))
                                        );
                                    } else if (type == 0 || type == 1) {
                                        // Food and meal share one activity; the type code itself
                                        // tells it which form to show.
                                        UIUtils.startActivityFade(DiaryFragment.this,
                                                DieteticActivity.newInstance(DieteticActivity.createBundle(
                                                        type, getCurrentDate(), -1L, MealType.fromInteger(meal)))
                                        );
                                    } else if (type == 2) {
                                        // Recipes are listed from the recipes endpoint filtered by
                                        // the chosen meal type's meal_type_id values.
                                        List<UrlParameter> parameters = new ArrayList<>();
                                        parameters.add(new UrlParameter("meal_type_id",
                                                MealType.fromInteger(meal).getMealTypeIds()));
                                        UIUtils.startActivityFade(getActivity(),
                                                GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                                                        GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(
                                                                NetworkUtils.getBaseServerUrl("nutritions", "recipes"),
                                                                parameters), getCurrentDate(), MealType.fromInteger(meal)),
                                                        getString(R.string.recipes), null)
                                        );
                                    }
                                }

                                @Override
                                public void onClearClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .create());
                }
            }, 150L);
        }
    }

    /**
     * Child visibility is set first, then the whole menu is shown only when both checks pass.
     * Since the training check is always true, the menu hides only in the dietetic view while body
     * weight or height is missing.
     */
    private void setFloatingActionMenuVisibility() {
        int currentView = getDiaryCurrentView();
        boolean enable = isTrainingActionButtonsEnable(currentView) && isDieteticActionButtonsEnable(currentView);
        setFloatingActionButtonsVisibility();
        if (enable) {
            mFloatingActionButtonView.showMenu(true);
        } else {
            mFloatingActionButtonView.hideMenu(true);
        }
    }

    /**
     * Every child is hidden first, then only the current view's buttons are shown, so switching
     * views never leaves the other view's buttons visible.
     */
    private void setFloatingActionButtonsVisibility() {
        int currentView = getDiaryCurrentView();
        mFloatingActionButtonView.setupChildButtonsVisibility(false);
        if (currentView == DIARY_DIETETIC_VIEW) {
            boolean enable = isDieteticActionButtonsEnable(currentView);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddFoodByBarCodeButton, enable);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddFoodButton, enable);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddMealButton, enable);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddRecipeButton, enable);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddPlanButton, enable);
        } else {
            boolean enable = isTrainingActionButtonsEnable(currentView);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddActivityButton, enable);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddFreeWorkoutButton, enable);
            // Video class visibility follows HelpUtils alone, not the enable check used for its
            // siblings.
            mFloatingActionButtonView.setupChildButtonVisibility(mAddVideoClassButton, HelpUtils.isVideoClassEnabled());
            mFloatingActionButtonView.setupChildButtonVisibility(mAddWorkoutButton, enable);
            mFloatingActionButtonView.setupChildButtonVisibility(mAddProgramButton, enable);
        }
    }

    /**
     * Outside the dietetic view this always allows the buttons.
     */
    private boolean isDieteticActionButtonsEnable(int currentView) {
        if (currentView == DIARY_DIETETIC_VIEW) {
            if (MyApplication.getInstance().getDataHolder().isUserBodyWeightAvailable() &&
                    MyApplication.getInstance().getDataHolder().isUserBodyHeightAvailable()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Always true, whatever the view.
     */
    private boolean isTrainingActionButtonsEnable(int currentView) {
        return true;
    }

    /**
     * Called from the page listener (false) and from startDataLoading (true); only false moves the
     * week picker.
     */
    private void onDaySelected(final int position, boolean triggerByChangePage) {
        // The old position is kept before being overwritten so the base anticipation timer can
        // compare old and new.
        final int previousPosition = mLastPosition;

        this.mLastPosition = position;
        this.mAppBarLayout.setExpanded(true);

        setFloatingActionMenuVisibility();

        // Posted on every day selection with the flag false and the position's date.
        EventBus.getDefault().post(
                new ViewPagerWeeklyPageSelectedEvent(position, false, mCalendarPagerAdapter.convertPositionToDate(position)));

        // Change selected day
        if (!triggerByChangePage) {
            DateTime newDateTime = new DateTime(mCalendarPagerAdapter.convertPositionToMs(position));
            mWeekDatePicker.selectDay(LocalDate.of(
                    newDateTime.getYear(),
                    newDateTime.getMonthOfYear(),
                    newDateTime.getDayOfMonth()));
        }

        // The base timer receives the previous position and whether a page change caused this
        // call.
        startAnticipatedPositionsTimer(previousPosition, triggerByChangePage);
    }

    /**
     * Only has effect when both halves are enabled. Selecting the tab here fires onTabSelected,
     * which calls back into this method; the second pass selects a tab that is already selected,
     * which goes to onTabReselected, so it stops there.
     */
    private void onDiaryViewSelected(int newView) {
        if (isDieteticEnabled() && isTrainingEnabled()) {
            MyApplication.getInstance().getDataHolder().setDiaryCurrentView(newView);
            refreshTabsButtons(false);
            EventBus.getDefault().post(new ChangeDiaryViewEvent());
        }
    }

    /**
     * Both actions are skipped until onViewCreated has finished.
     */
    private void switchToView(boolean updateMainView, int newCurrentView) {
        if (updateMainView && mIsOnCreateDone) {
            // Change current view
            onDiaryViewSelected(newCurrentView);
            // Hide/Show button floating menu
            setFloatingActionMenuVisibility();
        }
    }

    /**
     * Items are captured before the base adds its own, then their visibility is set for the
     * current view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_diary, menu);
        mItemMenuSettings = menu.findItem(R.id.menu_settings);
        mItemMenuDate = menu.findItem(R.id.menu_date);
        mItemMenuCalendar = menu.findItem(R.id.menu_calendar);
        super.onCreateOptionsMenu(menu, menuInflater);
        refreshItemsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A filtered click falls through to the base handling, even for this fragment's own items.
        if (mMultiClicksFilter.isClickEnable()) {
            // The calendar item is always hidden by refreshItemsMenu, but it is still handled if
            // shown; it opens the calendar at the pager's current day.
            if (item.getItemId() == R.id.menu_calendar) {
                UIUtils.startActivityFade(this,
                        GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR,
                                CalendarFragment.createBundle(
                                        mCalendarPagerAdapter.convertPositionToMs(mLastPosition), User.getLoggedUser()))
                );
                return true;
            }

            if (item.getItemId() == R.id.menu_date) {
                showDateTimePickerDialog();
                return true;
            }

            if (item.getItemId() == R.id.menu_settings) {
                UIUtils.startActivityBottomToTop(this,
                        DietParamsActivity.newInstance(DietParamsActivity.createBundle(false))
                );

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Settings shows only in the dietetic view with diet enabled, the calendar never shows, and
     * the date item always shows.
     */
    private void refreshItemsMenu() {
        if (mItemMenuSettings != null) {
            mItemMenuSettings.setVisible(isDieteticEnabled() && getDiaryCurrentView() == DIARY_DIETETIC_VIEW);
        }
        if (mItemMenuCalendar != null) {
            mItemMenuCalendar.setVisible(false);
        }
        if (mItemMenuDate != null) {
            mItemMenuDate.setVisible(true);
        }
    }

    /**
     * Builds the dialog, sets its listener, derives its options from the pager's current page,
     * then shows it; any exception is logged and reported and no dialog appears.
     */
    private void showDateTimePickerDialog() {
        try {
            mCurrentDialogFragment = new WeakReference<>(new DateTimePickerDialogFragment());
            ((DateTimePickerDialogFragment) mCurrentDialogFragment.get())
                    .setOnDateTimeSelectedListener(new DateTimePickerDialogFragment.OnDateTimeSelectedListener() {
                        @Override
                        public void onDateTimeSet(int year, int month, int date, int hourOfDay, int minute) {
                            // The chosen hour and minute are ignored; the day is taken at 23:59
                            // before it is turned into a pager position.
                            DateTime dateTime =
                                    TimeUtils.toDateTime(year, month, date, 23, 59);
                            // Picking the day already shown does nothing; otherwise the picker and
                            // the pager both jump without animation.
                            int day = mCalendarPagerAdapter.convertMsToPosition(dateTime.getMillis());
                            if (day != mLastPosition) {
                                mWeekDatePicker.selectDay(LocalDate.of(
                                        dateTime.getYear(),
                                        dateTime.getMonthOfYear(),
                                        dateTime.getDayOfMonth()));
                                setCurrentItemViewPager(day, false);
                            }
                        }

                        @Override
                        public void onCancelled() {

                        }

                    });
            DateTime current = new DateTime(mCalendarPagerAdapter.convertPositionToMs(mViewPager.getCurrentItem()));
            // The Pair is used raw; only its second element is used here, cast to Parcelable and
            // passed as the dialog's options.
            Pair dateTimePickerOptions =
                    TimeUtils.getDateTimePickerOptionsForDiary(mScheduleRange, new DateTime(current),
                            mCalendarPagerAdapter.getTodayPosition());
            Bundle dateTimePickerBundle = new Bundle();
            dateTimePickerBundle.putParcelable("date_time_options", (Parcelable) dateTimePickerOptions.second);
            mCurrentDialogFragment.get().setArguments(dateTimePickerBundle);
            mCurrentDialogFragment.get().setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            mCurrentDialogFragment.get().show(getFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Diary: impossible showDateTimePickerDialog().", e);
            CrashlyticsUtils.log(TAG, e);
        }
    }

    /**
     * The count comes from the base class; the adapter's inherited shiftWithOffset updates the
     * picker, the label and the selected date, then the floating menu is refreshed.
     */
    @Override
    protected void adjustCurrentDayPostTreatment(int count) {
        ((DiaryTimelineAdapter) mCalendarPagerAdapter).
                shiftWithOffset(mWeekDatePicker, mWeekDatePickerDayTextView, mCurrentSelectedDate, count);
        setFloatingActionMenuVisibility();
    }

    //region EventBus section
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryDieteticEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryDieteticEvent received:");
        // Acts only on undated refreshes not posted by this fragment, so its own re-post in the
        // diet params job handler does not loop back here.
        if (TextUtils.isEmpty(event.mDate) && event.mUniqueId != mUniqueId) {
            // Refresh floating menu for dietetic view
            setFloatingActionMenuVisibility();
        }
    }

    /**
     * Has no thread mode, so it runs on whatever thread posts the event.
     */
    @Subscribe
    public void onEvent(RefreshAppBarDiaryLayout event) {
        LogUtils.LOGD(TAG, "RefreshAppBarLayout received:");
        mAppBarLayout.setExpanded(event.mExpand);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryDietParamsChangedEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryDietParamsChangedEvent received:");
        // The popup and delayed refresh happen only when the dietetic buttons are allowed;
        // otherwise the event is dropped.
        if (isDieteticActionButtonsEnable(getDiaryCurrentView())) {
            showWaitingPopup();
            // After DELAY_WAITING_POPUP the menu is refreshed and the current dialog dismissed,
            // only if the fragment is still added.
            mViewPager.postDelayed(() -> {
                if (isAdded()) {
                    setFloatingActionMenuVisibility();
                    destroyCurrentDialog();
                }
            }, DELAY_WAITING_POPUP);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionJob.RefreshDiaryDietParamsEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryDietParamsEvent received:");
        // On success, re-posts a dietetic refresh tagged with this fragment's id, so other
        // subscribers refresh while this fragment's own handler ignores it.
        if (event.mIsSuccessful && isDieteticActionButtonsEnable(getDiaryCurrentView())) {
            EventBus.getDefault().post(new RefreshDiaryDieteticEvent(mUniqueId));
        }
    }

    /**
     * Only an undated training refresh expands the app bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        if (TextUtils.isEmpty(event.mDate)) {
            mAppBarLayout.setExpanded(true);
        }
    }

    /**
     * Opens the menu without animation, only when the event names the view currently shown.
     */
    @Subscribe
    public void onEvent(OpenDiaryFloatingButtonsEvent event) {
        LogUtils.LOGD(TAG, "OpenDiaryFloatingButtonsEvent received:");
        if (getDiaryCurrentView() == event.mViewId) {
            mFloatingActionButtonView.open(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.GetFoodByBarcodeEvent event) {
        LogUtils.LOGD(TAG, "GetFoodByBarcodeEvent received:");
        // The id matches the one given to the job in the CodeReaderEvent handler, so results
        // requested elsewhere are ignored.
        if (event.mUniqueId == mUniqueId) {
            // Dismisses the waiting popup shown when the lookup started, before any outcome is
            // handled.
            destroyCurrentDialog();

            if (event.mIsSuccessful) {
                UIUtils.startActivityFade(getActivity(),
                        GenericActivity.newInstance(GenericActivity.GenericType.FOOD,
                                FoodForm.createBundle(event.mFood, event.mMealDate, event.mMealType, true, -1L)));
            } else {
                // A 404 means no food has this barcode, so the user is offered to create one; any
                // other failure only shows a tip.
                if (event.mHttpStatusCode == 404) {
                    createNewFood(event.mMealDate, event.mMealType);
                } else {
                    showTipMessage(getString(R.string.error_get_food_by_barcode));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeReaderEvent event) {
        LogUtils.LOGD(TAG, "BarcodeEvent received.");
        // Accepts scans started from this fragment (FOOD_MAIN with its id) and any scan from the
        // navigation bar, whatever its source id.
        if ((event.mScanType == CodeReaderActivity.ScanType.FOOD_MAIN &&
                event.mUniqueIdSrc == mUniqueId) ||
                (event.mScanType == CodeReaderActivity.ScanType.FOOD_MAIN_FROM_NAVBAR)) {
            // Stored before the connectivity check, so a later create-food prompt uses this code
            // even if the lookup never ran.
            mBarCode = event.mBarcode;
            if (NetworkUtils.isConnectivityAvailable()) {
                showWaitingPopup();
                // The extra bundle must be present; a missing meal_date reads as null and a
                // missing meal_type as 0.
                String mealDate = event.mExtraBundle.getString("meal_date");
                MealType mealType = MealType.fromInteger(event.mExtraBundle.getInt("meal_type"));
                // The lookup runs as a background job; its result arrives as GetFoodByBarcodeEvent
                // tagged with this fragment's id.
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        FoodJob.getFoodByBarCode(mBarCode.content, mealDate, mealType, mUniqueId));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    /**
     * Asks whether to create a food for an unknown barcode; only the positive button acts, while
     * the negative and cancel buttons just close the dialog.
     */
    private void createNewFood(String mealDate, MealType mealType) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(
                builder
                        .setContent(getString(R.string.barcode_unknown))
                        .setPositiveButtonText(getString(R.string.barcode_unknown_create_food))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setOnActionDialogSelectedListener(
                                new AlertDialogFragment.OnActionDialogSelectedListener() {
                                    // Reads mBarCode when clicked, so it uses the most recent
                                    // accepted scan at that moment.
                                    @Override
                                    public void onPositiveClick() {
                                        UIUtils.startActivityFade(DiaryFragment.this,
                                                FoodWizardActivity.newInstance(mealDate, mealType, mBarCode.content, -1L));
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                }
                        )
                        .create());
    }
    //endregion
}
