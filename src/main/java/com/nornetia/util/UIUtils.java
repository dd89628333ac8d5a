/*
 * Static helpers that Android screens call for activity transitions, state and price labels,
 * keyboard control, pixel sizes, small view animations and the choice of image URLs by label. Most
 * entry points take a nullable Activity, Fragment or View and return without doing anything when
 * it is missing, so callers may use them while a fragment is detached. Size helpers read the
 * application's resources and theme, not those of any activity. The server-requested screen checks
 * share timestamps kept in the application's DataHolder, so each check both answers and starts a
 * new delay. The image helpers all go through one picker that prefers an exact label and falls
 * back to the first image with a URL.
 */
package com.nornetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.model.ContentState;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.provider.DataHolder;
import com.nornetia.ui.util.MultiClicksFilter;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen helpers: activity transitions, keyboard, sizes, small view animations and the choice of
 * image URLs by label.
 */
public class UIUtils {

    /**
     * Least time between two displays of the same kind of server-requested screen (upgrade,
     * policy, email or ERP validation).
     */
    private static final long VALIDATION_VIEW_DELAY_MS = 60 * 1000L;

    /**
     * The class has no instances; every member is static.
     */
    private UIUtils() {
    }

    /*--------------------------------------------------------*/
    /* Activities                                             */
    /*--------------------------------------------------------*/

    public static void startActivityFade(Activity activity, Intent intent) {
        // A fragment that is not attached gives a null activity through the Fragment overloads, so
        // this check turns those calls into a no-op instead of a crash.
        if (activity == null || intent == null) {
            return;
        }
        activity.startActivity(intent);
        // The transition override only applies to the start call just made, so it must come right
        // after startActivity and not before it.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only the activity is checked for null; a null fragment itself would throw here.
     */
    public static void startActivityFade(Fragment fragment, Intent intent) {
        startActivityFade(fragment.getActivity(), intent);
    }

    public static void startActivityBottomToTop(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        activity.startActivity(intent);
        // The new screen slides up over the current one, which stays in place;
        // finishActivityTopToBottom plays the reverse when that screen closes.
        activity.overridePendingTransition(R.anim.util_slide_in_bottom, R.anim.util_stay);
    }

    public static void startActivityBottomToTop(Fragment fragment, Intent intent) {
        startActivityBottomToTop(fragment.getActivity(), intent);
    }

    public static void startActivityZoomEnter(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.util_zoom_enter, android.R.anim.fade_out);
    }

    public static void startActivityZoomEnter(Fragment fragment, Intent intent) {
        startActivityZoomEnter(fragment.getActivity(), intent);
    }

    /**
     * Uses the fragment's deprecated result call, so the result arrives in the fragment's
     * onActivityResult with this requestCode.
     */
    @SuppressWarnings("deprecation")
    public static void startActivityForResultFade(Fragment fragment, Intent intent, int requestCode) {
        // The activity is checked because the transition is set on it after the fragment starts
        // the intent.
        if (fragment.getActivity() == null || intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Here the fade goes into the launch options instead of being overridden afterwards, and the
     * result goes to the callback the launcher was registered with; the launcher must already be
     * registered.
     */
    public static void startActivityForResultFade(Fragment fragment, Intent intent, ActivityResultLauncher<Intent> launcher) {
        if (fragment.getContext() == null || intent == null) {
            return;
        }
        launcher.launch(intent, ActivityOptionsCompat.makeCustomAnimation(fragment.getContext(),
                android.R.anim.fade_in, android.R.anim.fade_out));
    }

    public static void startActivityForResultFade(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        if (activity == null || intent == null) {
            return;
        }
        launcher.launch(intent, ActivityOptionsCompat.makeCustomAnimation(activity,
                android.R.anim.fade_in, android.R.anim.fade_out));
    }

    /**
     * Finishing plays the same fade as the fade start, so a screen opened with startActivityFade
     * closes the same way.
     */
    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void finishActivity(Fragment fragment) {
        finishActivity(fragment.getActivity());
    }

    /**
     * Reverse of startActivityBottomToTop: the screen below stays while the closing one slides
     * down.
     */
    public static void finishActivityTopToBottom(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.finish();
        activity.overridePendingTransition(R.anim.util_stay, R.anim.util_slide_out_bottom);
    }

    /**
     * The activity behind an activity, a fragment, a view or a context; null when there is none.
     */
    public static Activity getActivityFrom(Object source) {
        // Activities and fragments answer at once, with a detached fragment giving null; views and
        // contexts are unwrapped in the loop below, and null or any other object gives null.
        Context context = null;
        if (source instanceof Activity) {
            return (Activity) source;
        } else if (source instanceof Fragment) {
            return ((Fragment) source).getActivity();
        } else if (source instanceof View) {
            context = ((View) source).getContext();
        } else if (source instanceof Context) {
            context = (Context) source;
        }
        // A view's context may be a wrapper, such as a theme wrapper, around the activity: the
        // first pass finds no activity, getBaseContext gives the activity, and the next pass
        // returns it. A context that is not a ContextWrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The fragment a FragmentPagerAdapter has already added for the pager's position, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T getFragmentFromViewPager(FragmentManager fragmentManager, ViewPager viewPager, int position) {
        // Builds the tag FragmentPagerAdapter gives its fragments when item ids equal positions,
        // e.g. pager id 42 and position 1 give "android:switcher:42:1". Null when the page has not
        // been created yet; a fragment of another class fails with ClassCastException where the
        // result is assigned.
        return (T) fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    /*--------------------------------------------------------*/
    /* States and indications                                 */
    /*--------------------------------------------------------*/

    /**
     * Shows the training's state on its label, colored as the state; no state hides the label.
     * The label keeps the size its layout gives it, large or not.
     */
    public static void setTrainingState(Context context, ContentState state, DateTime dateTime, TextView stateView, boolean large) {
        // A null or UNKNOWN state hides the label instead of showing an empty one.
        if (state == null || state == ContentState.UNKNOWN) {
            stateView.setVisibility(View.GONE);
            return;
        }
        // The state's own text and color resource feed the label.
        setStateLabel(context, stateView, state.toString(), state.toColor());
    }

    /**
     * Without animation the visibility is set as given; with it, only VISIBLE fades in and any
     * other value fades out and ends as GONE.
     */
    public static void setTrainingStateVisibility(TextView stateView, int visibility, boolean animate, Context context) {
        if (!animate) {
            stateView.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            fadeInAndShowView(stateView, context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            fadeOutAndHideView(stateView, context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    /**
     * Shows the state of a training, program, nutrition plan or booking on its label.
     */
    public static void setAbstractItemState(GenericItem item, TextView stateView, Context context) {
        // Each preview type reads its own state field; programs and nutrition plans have no date,
        // so null is passed for it.
        if (item instanceof TrainingPreview) {
            TrainingPreview training = (TrainingPreview) item;
            setTrainingState(context, training.state, training.datetime, stateView, false);
        } else if (item instanceof ProgramPreview) {
            setTrainingState(context, ((ProgramPreview) item).state, null, stateView, false);
        } else if (item instanceof NutritionPlanPreview) {
            setTrainingState(context, ((NutritionPlanPreview) item).state, null, stateView, false);
        } else if (item instanceof BookingPreview && ((BookingPreview) item).state != null) {
            BookingPreview.StateContext stateContext = ((BookingPreview) item).getStateContext(false);
            // The booking's state context gives string and color resource ids, which are resolved
            // here before being set.
            setStateLabel(context, stateView, context.getString(stateContext.mStringResId), stateContext.mColorResId);
        } else {
            stateView.setVisibility(View.GONE);
        }
    }

    /**
     * Text and color are set before the label becomes visible, so it never shows with stale
     * values.
     */
    private static void setStateLabel(Context context, TextView stateView, String text, int colorResId) {
        stateView.setText(text);
        // Tints the label's existing background, keeping its shape, through setBackgroundColor.
        setBackgroundColor(stateView.getBackground(), ContextCompat.getColor(context, colorResId));
        stateView.setVisibility(View.VISIBLE);
    }

    /**
     * A drawable as a span of the given size and tint, to put an icon in a text.
     */
    public static ImageSpan createIconSpan(int drawableResId, int size, int color, Context context) {
        // A missing drawable is replaced by a transparent one, so the span still takes its room in
        // the text.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        // mutate keeps the tint off other users of the same drawable resource, and the wrap lets
        // the tint work on all API levels.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        // ImageSpan draws at the drawable's bounds, so without this the icon would have no size;
        // the icon is a square of size pixels.
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * The text after an icon, both in the color of the resource.
     */
    public static CharSequence formatIndication(String text, int colorResId, int iconSize, int iconResId, Context context) {
        // Resolves the color resource to a color int, then builds the text with the other
        // overload.
        return formatIndication(ContextCompat.getColor(context, colorResId), text, iconSize, iconResId, context);
    }

    /**
     * The text after an icon, both in the color.
     */
    public static CharSequence formatIndication(int color, String text, int iconSize, int iconResId, Context context) {
        // The first character only holds the place of the icon.
        SpannableString spannable = new SpannableString("i " + (text != null ? text : ""));
        // The icon span replaces the first character, range [0, 1), and the color span covers the
        // rest. For "3 min" the string is "i 3 min" of length 7: icon on [0, 1), color on [1, 7).
        // A null text leaves just the icon and the space.
        spannable.setSpan(createIconSpan(iconResId, iconSize, color, context), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Fades the first view out and the second in, then runs the end action.
     */
    public static void crossFadeViews(final View fromView, final View toView, int durationResId, final Runnable endAction) {
        // The duration resource is read through the incoming view's resources, in milliseconds.
        int duration = toView.getResources().getInteger(durationResId);
        // Alpha goes to zero before the view is made visible, so it never flashes at full opacity.
        toView.setAlpha(0f);
        toView.setVisibility(View.VISIBLE);
        // Clearing the listener drops one left on this view's shared animator by an earlier
        // animation.
        toView.animate().alpha(1f).setDuration(duration).setListener(null);
        // The end action runs only when the fade finishes; a cancelled fade leaves the view
        // visible at partial alpha and skips endAction. The hidden view keeps alpha 0, so whoever
        // shows it again must reset alpha.
        fromView.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            fromView.setVisibility(View.GONE);
            if (endAction != null) {
                endAction.run();
            }
        });
    }

    /**
     * The signup conditions, whose terms of use and privacy policy open their pages.
     */
    public static void setupSignupTerms(TextView textView, final MultiClicksFilter multiClicksFilter, final Activity activity) {
        // The two link strings are formatted into the sentence, so the indexOf calls in
        // setLinkSpan find them in it.
        Context context = textView.getContext();
        String termsOfUse = context.getString(R.string.util_terms_of_use);
        String privacyPolicy = context.getString(R.string.util_privacy_policy);
        String text = context.getString(R.string.util_signup_terms, termsOfUse, privacyPolicy);
        SpannableString spannable = new SpannableString(text);
        // When a translation does not contain the link text, setLinkSpan leaves that part as plain
        // text.
        setLinkSpan(spannable, text, termsOfUse, multiClicksFilter, () -> HelpUtils.openTermsOfUse(activity));
        setLinkSpan(spannable, text, privacyPolicy, multiClicksFilter, () -> HelpUtils.openPrivacyPolicy(activity));
        textView.setText(spannable);
        // Without a link movement method the clickable spans would never receive touches.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void setLinkSpan(SpannableString spannable, String text, String link, final MultiClicksFilter multiClicksFilter,
                                    final Runnable action) {
        // Only the first occurrence of the link text becomes clickable.
        int start = text.indexOf(link);
        if (start < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // With no filter every click runs the action; otherwise the filter decides whether
                // this click counts.
                if (multiClicksFilter == null || multiClicksFilter.isClickEnable()) {
                    action.run();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                // The base class applies the link color; the underline is then forced on.
                super.updateDrawState(paint);
                paint.setUnderlineText(true);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /*--------------------------------------------------------*/
    /* Server-requested screens                               */
    /*--------------------------------------------------------*/

    public static boolean isUpgradeAppViewEnable() {
        // Upgrade, policy and email checks share one timestamp, so showing any of them starts the
        // delay for all three.
        return isHttpHeaderActionEnable();
    }

    public static boolean isPolicyValidationViewEnable() {
        return isHttpHeaderActionEnable();
    }

    public static boolean isEmailValidationViewEnable() {
        return isHttpHeaderActionEnable();
    }

    /**
     * True at most once a delay, so that a screen asked for by many answers in a row shows once.
     */
    public static boolean isERPValidationViewEnable() {
        // The ERP check keeps its own timestamp, apart from the other three.
        DataHolder dataHolder = MyApplication.getInstance().getDataHolder();
        long now = System.currentTimeMillis();
        // The check is strict and records the time when it passes, so calling it uses up the
        // chance to show: last at 10,000 ms and now 70,000 ms gives 60,000, not more than the
        // delay, so false; at 70,001 ms it is true and 70,001 is stored.
        if (now - dataHolder.getLastERPValidationTreatmentDateTime() > VALIDATION_VIEW_DELAY_MS) {
            dataHolder.setLastERPValidationTreatmentDateTime(now);
            return true;
        }
        return false;
    }

    /**
     * Callers should ask only when about to show the screen, since a true answer resets the delay.
     */
    private static boolean isHttpHeaderActionEnable() {
        DataHolder dataHolder = MyApplication.getInstance().getDataHolder();
        long now = System.currentTimeMillis();
        if (now - dataHolder.getHttpHeaderLastActionTreatmentDateTime() > VALIDATION_VIEW_DELAY_MS) {
            dataHolder.setHttpHeaderLastActionTreatmentDateTime(now);
            return true;
        }
        return false;
    }

    /*--------------------------------------------------------*/
    /* Keyboard                                               */
    /*--------------------------------------------------------*/

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused the decor view still gives a window token to hide the keyboard
        // from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view, activity);
    }

    public static void hideKeyboard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        // The input method shows only for the focused view, so focus is requested first; with
        // SHOW_IMPLICIT the system may still decline to show it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /*--------------------------------------------------------*/
    /* Sizes                                                  */
    /*--------------------------------------------------------*/

    private static Resources getResources() {
        // Application resources follow the app's configuration, not that of a particular activity.
        return MyApplication.getInstance().getResources();
    }

    public static int getDpAsPixels(int dp) {
        // Converts with the display density and rounds, e.g. 8 dp at density 2.75 gives 22 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth() {
        // Application display metrics can leave out areas taken by system bars.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        // Reads the platform's dimension by name; 0 when it is not defined.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? Resources.getSystem().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height of the navigation bar when the activity's window shows one, else 0.
     */
    public static int getSystemNavBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Usable metrics leave out the system bars, real metrics cover the whole display.
        DisplayMetrics usable = new DisplayMetrics();
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // If real is no larger than usable in either direction, no bar takes space; e.g. real
        // height 2400 against usable 2274 means a bar is there.
        if (real.heightPixels <= usable.heightPixels && real.widthPixels <= usable.widthPixels) {
            return 0;
        }
        // The platform height dimension is returned even when the bar sits at the side.
        int resourceId = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? Resources.getSystem().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The theme's action bar height, in pixels.
     */
    public static int getToolBarHeight() {
        Context context = MyApplication.getInstance();
        TypedValue value = new TypedValue();
        // Resolves against the application theme, so an activity theme with another action bar
        // size is not seen; 0 when the attribute is not set.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Where the cursor of the edit text is drawn, in the coordinates of its window.
     */
    public static Point getCursorPositionFromEditText(EditText editText) {
        int[] location = new int[2];
        editText.getLocationInWindow(location);
        Layout layout = editText.getLayout();
        // Before the first layout pass there is no text layout, so the view's own corner is
        // returned.
        if (layout == null) {
            return new Point(location[0], location[1]);
        }
        // With no selection the start is -1, which would be an invalid offset, so it is clamped to
        // 0.
        int position = Math.max(0, editText.getSelectionStart());
        int line = layout.getLineForOffset(position);
        // The layout gives positions inside the text area, so padding is added and scrolling
        // removed to reach view coordinates; y uses the line bottom, so the point lies just under
        // the cursor's line.
        int x = (int) layout.getPrimaryHorizontal(position) + editText.getTotalPaddingLeft() - editText.getScrollX();
        int y = layout.getLineBottom(line) + editText.getTotalPaddingTop() - editText.getScrollY();
        return new Point(location[0] + x, location[1] + y);
    }

    /**
     * Places the mentions list above or below the cursor, on the side with more room, and sizes
     * it to as many rows as fit, up to the number of suggestions. relativeParent tells whether
     * the container sits in a RelativeLayout, else in a FrameLayout.
     */
    public static void computePositionAndHeightOfMentionsList(EditText editText, List<?> suggestions, int heightSpaceAvailable,
                                                              FrameLayout mentionsContainer, boolean relativeParent,
                                                              Context context) {
        Point p = getCursorPositionFromEditText(editText);
        // Clamping keeps the cursor inside the space given, so the space below never goes negative
        // from a cursor lower than it.
        p.y = Math.min(heightSpaceAvailable, p.y);

        int margin = getDpAsPixels(8);
        // Worked case at density 1 with 1000 px available and the cursor at y 300: top space 300 -
        // 24 - 16 = 260, bottom space 1000 - (300 + 32 + 8) = 660, so the list goes below; ties go
        // above.
        int topSpace = p.y - getDpAsPixels(24) - getDpAsPixels(16);
        int bottomSpace = heightSpaceAvailable - (p.y + getDpAsPixels(32) + margin);

        boolean showMentionsBelow = bottomSpace > topSpace;
        int availableSpace = showMentionsBelow ? bottomSpace : topSpace;

        float rowHeight = context.getResources().getDimension(R.dimen.item_list_mention);
        // With 50 px rows, 660 / 50 = 13 rows fit, and 5 suggestions give 5, so the height is 5 *
        // 50 + 16 = 266. A negative space gives a negative count, which max turns into 0, leaving
        // just the 16 dp.
        int maxDisplayed = Math.min((int) (availableSpace / rowHeight), suggestions.size());
        int height = (int) (Math.max(0, maxDisplayed) * rowHeight + getDpAsPixels(16));

        // New parameters replace the container's old ones, margins and rules included;
        // relativeParent must match the container's real parent.
        ViewGroup.MarginLayoutParams params = relativeParent
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int sideMargin = getDpAsPixels(16);
        // Below, the list starts at the cursor line; above, it ends 16 dp over it, e.g. 300 - 266
        // - 16 = 18.
        params.setMargins(sideMargin, showMentionsBelow ? p.y : p.y - height - getDpAsPixels(16), sideMargin, 0);
        mentionsContainer.setLayoutParams(params);
    }

    /*--------------------------------------------------------*/
    /* Colors and drawables                                   */
    /*--------------------------------------------------------*/

    public static int adjustAlpha(int color, int alpha) {
        // Keeps the color's RGB and replaces only alpha, 0 to 255: 0xFF336699 with alpha 128 gives
        // 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setBackgroundColor(Drawable background, int color) {
        if (background == null) {
            return;
        }
        // mutate gives this view its own drawable state, so the color does not spread to other
        // views using the same resource.
        Drawable drawable = background.mutate();
        // Shapes and plain colors take the color directly, keeping their corners and bounds; any
        // other drawable is tinted.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        } else {
            DrawableCompat.setTint(drawable, color);
        }
    }

    /**
     * A vertical gradient from the color, half transparent, to fully transparent: the fill under
     * a line graph.
     */
    public static Drawable getLineGraphGradientDrawableFromColor(int color) {
        // Alpha 128 of 255 is about half opacity at the top, fading to none at the bottom.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{adjustAlpha(color, 128), adjustAlpha(color, 0)});
    }

    public static void setupSnackbarColors(Snackbar snackbar) {
        // Only the text color changes; the background keeps the snackbar's default.
        snackbar.setTextColor(Color.WHITE);
    }

    public static void setupSnackbarColors(Snackbar snackbar, int backgroundColor) {
        // The text color is set first, then the background is replaced on the snackbar's view.
        setupSnackbarColors(snackbar);
        snackbar.getView().setBackgroundColor(backgroundColor);
    }

    /*--------------------------------------------------------*/
    /* Views                                                  */
    /*--------------------------------------------------------*/

    public static void setupPasswordField(EditText editText, boolean visible) {
        // Changing the input type can move the cursor, so its position is saved and restored.
        int selection = editText.getSelectionEnd();
        // Both variations sit on the text class; the visible one shows the characters, the other
        // masks them.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // The saved position is restored only when it still falls inside the current text.
        if (selection >= 0 && editText.getText() != null && selection <= editText.getText().length()) {
            editText.setSelection(selection);
        }
    }

    /**
     * Sizes the button's icon to its text height.
     */
    public static void setFacebookButtonImageSize(Context context, TextView button) {
        // The relative array holds start, top, end and bottom drawables in that order.
        Drawable[] drawables = button.getCompoundDrawablesRelative();
        Drawable start = drawables[0];
        if (start == null) {
            return;
        }
        // 1.5 times the text size, e.g. 16 px text gives a 24 px square icon.
        int size = Math.round(button.getTextSize() * 1.5f);
        start.setBounds(0, 0, size, size);
        // The drawables are set again so the new bounds take effect; this call keeps bounds as set
        // instead of using intrinsic sizes.
        button.setCompoundDrawablesRelative(start, drawables[1], drawables[2], drawables[3]);
        button.setCompoundDrawablePadding(getDpAsPixels(8));
    }

    /**
     * Sets the price label's text; its callers style it with an empty value first and show the
     * price later, so the label is never hidden here.
     */
    public static void setAbstractItemPrice(String price, TextView priceView, Context context) {
        priceView.setText(price);
    }

    /**
     * Shows the discount, or hides the label when there is none.
     */
    public static void setAbstractItemDiscount(String discount, TextView discountView, Context context) {
        setLabel(discount, discountView);
    }

    private static void setLabel(String text, TextView view) {
        // A null and an empty discount both hide the label.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the image view the height that keeps the post image's ratio at the given width.
     */
    public static void setNewsFeedImageSizeByWidth(ImageView imageView, int width, ArrayList<Image> images) {
        // Uses the same LARGE pick, with its fallback, as getNewsFeedPostImageUrl, so the ratio
        // matches the image shown.
        Image image = getImageAccordingLabel(images, ImageLabel.LARGE);
        // Missing sizes leave the view as it is, which also avoids dividing by zero.
        if (image == null || image.width <= 0 || image.height <= 0) {
            return;
        }
        // The view must already have layout parameters, since they are changed in place.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        // The float cast makes the product float, not int: width 1080 for a 1200 x 800 image gives
        // 1080 * 800 / 1200 = 720.
        params.height = Math.round((float) width * image.height / image.width);
        imageView.setLayoutParams(params);
    }

    public static void fadeInAndShowView(final View view, int duration) {
        // Cancelling drops a running fade-out along with its end action, so the view is not hidden
        // after being shown.
        view.animate().cancel();
        // A view that is already visible fades on from its current alpha instead of restarting at
        // zero.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    public static void fadeOutAndHideView(final View view, int duration) {
        // The view becomes GONE only when the fade completes; a later fade-in that cancels it
        // keeps the view shown.
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).withEndAction(() -> view.setVisibility(View.GONE));
    }

    public static void animateFloatButton(Activity activity, View button, boolean show) {
        if (activity == null || button == null) {
            return;
        }
        // The button stays VISIBLE when hidden and is only moved; showing brings it back to its
        // laid-out place.
        int duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (show) {
            button.setVisibility(View.VISIBLE);
            button.animate().translationY(0).setDuration(duration);
        } else {
            ViewGroup.LayoutParams params = button.getLayoutParams();
            int bottomMargin = params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).bottomMargin : 0;
            // Moving by height plus bottom margin puts it just past the bottom, e.g. a 150 px
            // button with a 40 px margin moves 190 px.
            button.animate().translationY(button.getHeight() + bottomMargin).setDuration(duration);
        }
    }

    public static void animatePersistentFooter(Activity activity, View footer, boolean show) {
        animatePersistentFooter(activity, footer, show, null);
    }

    public static void animatePersistentFooter(Activity activity, View footer, boolean show, int duration) {
        // The duration in milliseconds goes straight to the animation, with no listener.
        animatePersistentFooter(footer, show, duration, null);
    }

    public static void animatePersistentFooter(Activity activity, View footer, boolean show, Animation.AnimationListener listener) {
        if (activity == null) {
            return;
        }
        // The default duration is the platform's short animation time from the activity's
        // resources.
        animatePersistentFooter(footer, show, activity.getResources().getInteger(android.R.integer.config_shortAnimTime), listener);
    }

    /**
     * Slides the footer in from the bottom, or out to it and then hides it.
     */
    private static void animatePersistentFooter(final View footer, final boolean show, int duration,
                                                final Animation.AnimationListener listener) {
        // Nothing happens when the footer is already in the requested state; INVISIBLE counts as
        // not shown, so show still runs for it.
        if (footer == null || show == (footer.getVisibility() == View.VISIBLE)) {
            return;
        }
        // A GONE footer has height 0 after layout, so it is measured to get its natural height for
        // the slide distance.
        footer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = footer.getHeight() > 0 ? footer.getHeight() : footer.getMeasuredHeight();
        // The values are vertical offsets: showing slides from one height below up to 0, hiding
        // from 0 down by one height.
        TranslateAnimation animation = show ? new TranslateAnimation(0, 0, height, 0) : new TranslateAnimation(0, 0, 0, height);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    // A view animation does not move the view itself, so without GONE the footer
                    // would jump back after sliding out.
                    footer.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        // The footer must be visible for the animation to draw; when hiding it already is.
        footer.setVisibility(View.VISIBLE);
        footer.startAnimation(animation);
    }

    public static void cancelAnimation(Toolbar toolbar) {
        if (toolbar != null) {
            // Both the property animator and any classic animation on the toolbar are stopped.
            toolbar.animate().cancel();
            toolbar.clearAnimation();
        }
    }

    /**
     * Stops the user from collapsing or expanding the app bar by dragging it.
     */
    public static void disableAppBarLayoutScroll(AppBarLayout appBarLayout) {
        // Behaviors exist only inside a CoordinatorLayout, so any other parent leaves the app bar
        // as it is.
        if (!(appBarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A new default behavior replaces the current one; it still follows nested scrolling and
        // only dragging is refused.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);
    }

    /*--------------------------------------------------------*/
    /* Images                                                 */
    /*--------------------------------------------------------*/

    /**
     * The image with the label, else the first image that has a URL; null without one.
     */
    private static Image getImageAccordingLabel(ArrayList<Image> images, ImageLabel label) {
        // A null or empty list gives null.
        if (images == null) {
            return null;
        }
        Image fallback = null;
        // Entries without a URL are skipped, an exact label match returns at once, and the first
        // usable entry is kept as the fallback. For [THUMBNAIL "a", LARGE with empty URL, SMALL
        // "c"] asking LARGE gives the THUMBNAIL entry.
        for (Image image : images) {
            if (image == null || TextUtils.isEmpty(image.url)) {
                continue;
            }
            if (image.label == label) {
                return image;
            }
            if (fallback == null) {
                fallback = image;
            }
        }
        return fallback;
    }

    public static String getImageUrlAccordingLabel(ArrayList<Image> images, ImageLabel label) {
        Image image = getImageAccordingLabel(images, label);
        // Null when no image in the list has a URL.
        return image != null ? image.url : null;
    }

    public static String getThumbnailImageUrl(ArrayList<Image> images) {
        return getImageUrlAccordingLabel(images, ImageLabel.THUMBNAIL);
    }

    public static String getSmallImageUrl(ArrayList<Image> images) {
        return getImageUrlAccordingLabel(images, ImageLabel.SMALL);
    }

    public static String getSmallWideImageUrl(ArrayList<Image> images) {
        return getImageUrlAccordingLabel(images, ImageLabel.SMALL_WIDE);
    }

    public static String getMediumWideImageUrl(ArrayList<Image> images) {
        return getImageUrlAccordingLabel(images, ImageLabel.MEDIUM_WIDE);
    }

    public static String getLargeImageUrl(ArrayList<Image> images) {
        return getImageUrlAccordingLabel(images, ImageLabel.LARGE);
    }

    public static String getLargeWideImageUrl(ArrayList<Image> images) {
        return getImageUrlAccordingLabel(images, ImageLabel.LARGE_WIDE);
    }

    public static String getNewsFeedPostImageUrl(ArrayList<Image> images) {
        // Same label as setNewsFeedImageSizeByWidth, so the loaded URL and the sized ratio come
        // from the same entry.
        return getImageUrlAccordingLabel(images, ImageLabel.LARGE);
    }
}
