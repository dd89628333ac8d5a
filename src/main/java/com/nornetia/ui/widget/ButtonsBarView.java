/*
 * Builds a horizontal bar of buttons that are created on demand from one template layout and
 * placed in an inner LinearLayoutCompat, with optional top and bottom divider views and optional
 * vertical dividers between buttons. XML attributes are read first, then init inflates the frame
 * and registers a one-shot layout listener. Each setButton overload funnels into one method that
 * creates the button or finds it by id, then sets its text, icon, colours and listener. Click
 * listeners are kept by view id so that setEnabled can detach them and later restore them. Divider
 * heights depend on the bar's measured height, so they are sized again after the first layout
 * pass.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

/**
 * Buttons are found by view id, and -1 stands for no id: such a button can never be looked up
 * again, and every call with -1 creates a new one.
 */
public class ButtonsBarView extends BaseLinearLayout {

    /**
     * Chooses the height and vertical placement of the dividers between buttons. The ints match
     * the values of the dividerFormat attribute.
     */
    public enum HDividerFormat {
        NONE(0), FULL(1), HALF_MIDDLE(2), HALF_BOTTOM(3), HALF_TOP(4), CUSTOM_BOTTOM(5), CUSTOM_TOP(6), CUSTOM_MIDDLE(7);
        private final int value;

        HDividerFormat(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; any unknown value falls back to NONE, which turns off
         * dividers between buttons.
         */
        static HDividerFormat fromInteger(int value) {
            for (HDividerFormat item : HDividerFormat.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return NONE;
        }
    }

    protected View mDividerTop;
    protected View mDividerBottom;
    LinearLayoutCompat mButtonsContainer;
    /**
     * Value in pixels from getDimension, applied only when positive.
     */
    private float mExtraPaddingBottom;

    /**
     * Layout resource inflated for each new button; 0 means the attribute was not set.
     */
    private int mButtonLayout;
    /**
     * 0 means use the divider colour resource instead.
     */
    private int mDividerColor = 0;
    /**
     * Keyed by button view id, so setEnabled(id, true) can reattach the listener it removed on
     * disable.
     */
    private SparseArray<OnClickListener> mButtonsClickListener;
    /**
     * Keys run 0, 1, 2 in creation order, from mDividerCount.
     */
    private SparseArray<View> mDividers;
    private int mDividerCount;
    private HDividerFormat mHDividerFormat = HDividerFormat.NONE;
    /**
     * Used as a pixel height by the CUSTOM formats, truncated to int.
     */
    private float mDividerCustomHeight = 0;
    private boolean mWithDividerTop;
    private boolean mWithDividerBottom;

    public ButtonsBarView(Context context) {
        super(context);
        mWithDividerTop = false;
        mWithDividerBottom = false;
        mExtraPaddingBottom = 0;
        init();
    }

    public ButtonsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWithDividerTop = false;
        mWithDividerBottom = false;
        mExtraPaddingBottom = 0;
        treatAttributes(context, attrs);
        init();
    }

    public ButtonsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWithDividerTop = false;
        mWithDividerBottom = false;
        mExtraPaddingBottom = 0;
        treatAttributes(context, attrs);
        init();
    }

    /**
     * Runs before init, so init sees the parsed values. Only attributes actually set in XML are
     * visited; unset ones keep the field values the constructor gave them, so withDividerTop stays
     * false unless declared, whatever default getBoolean is passed.
     */
    private void treatAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonsBarView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ButtonsBarView_buttonLayout) {
                this.mButtonLayout = a.getResourceId(attr, -1);
            } else if (attr == R.styleable.ButtonsBarView_dividerColor) {
                mDividerColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.ButtonsBarView_dividerFormat) {
                mHDividerFormat = HDividerFormat.fromInteger(a.getInt(attr, 0));
            } else if (attr == R.styleable.ButtonsBarView_dividerCustomHeight) {
                mDividerCustomHeight = a.getFloat(attr, 0);
            } else if (attr == R.styleable.ButtonsBarView_withDividerBottom) {
                mWithDividerBottom = a.getBoolean(attr, false);
            } else if (attr == R.styleable.ButtonsBarView_withDividerTop) {
                mWithDividerTop = a.getBoolean(attr, true);
            } else if (attr == R.styleable.ButtonsBarView_extraPaddingBottom) {
                mExtraPaddingBottom = a.getDimension(attr, 0);
            }
        }
        // TypedArray instances are pooled by the framework and must be recycled after use.
        a.recycle();
    }

    private boolean withDividerTop() {
        return mWithDividerTop;
    }

    private boolean withDividerBottom() {
        return mWithDividerBottom;
    }

    public void setDividerTopVisibility(int visibility) {
        mDividerTop.setVisibility(visibility);
    }

    /**
     * Inflates the frame into this view and caches its children. Every other method relies on
     * mButtonsContainer and mButtonsClickListener being set here.
     */
    private void init() {
        View rootView = inflate(getContext(), R.layout.buttons_bar_view, this);
        mButtonsContainer = rootView.findViewById(R.id.buttons_container);
        mDividerTop = rootView.findViewById(R.id.divider_top);
        mDividerBottom = rootView.findViewById(R.id.divider_bottom);
        mWithDividerTop = withDividerTop();
        mWithDividerBottom = withDividerBottom();
        mButtonsClickListener = new SparseArray<>();
        mDividerTop.setVisibility(mWithDividerTop ? VISIBLE : GONE);
        mDividerBottom.setVisibility(mWithDividerBottom ? VISIBLE : GONE);

        // Falls back to the subclass hook only when no buttonLayout attribute was given.
        if (this.mButtonLayout == 0) {
            this.mButtonLayout = getButtonLayoutResId();
        }
        if (this.mExtraPaddingBottom > 0.0f) {
            // Replaces only the bottom padding and keeps the other three; the float is truncated,
            // so 12.8 px becomes 12.
            this.mButtonsContainer.setPadding(mButtonsContainer.getPaddingLeft(), mButtonsContainer.getPaddingTop(), mButtonsContainer.getPaddingRight(), (int) mExtraPaddingBottom);
        }

        // Dividers depend on the measured height, so they are drawn once the first layout pass is done
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer is fetched again rather than captured, because a view's
                // ViewTreeObserver can be replaced when it is attached.
                ViewTreeObserver obs = getViewTreeObserver();
                if (obs != null) {
                    if (obs.isAlive()) {
                        redraw();
                        // Dividers exist only if at least two buttons were created before the
                        // first layout; buttons added later get their dividers sized when they
                        // are added.
                        if (mDividers != null) {
                            drawDividers();
                        }
                    }
                    // Unregisters after the first pass, so later layout changes do not resize the
                    // dividers.
                    obs.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Removes dividers as well as buttons, since both live in the same container.
     */
    public void clear() {
        mButtonsContainer.removeAllViews();
    }

    /**
     * Counts every child of the container, divider views included: three buttons with dividers
     * give 5.
     */
    protected int getNbButtons() {
        return mButtonsContainer.getChildCount();
    }

    public View getButton(int id) {
        return getButton(id, false);
    }

    /**
     * Looks up by id only when an id is given. findViewById searches the whole container subtree,
     * so a nested view with that id also matches. When nothing is found and createIfNotExist is
     * set, a new button is appended.
     */
    private View getButton(int id, boolean createIfNotExist) {
        View toReturn = null;
        if (id != -1) {
            View group = mButtonsContainer.findViewById(id);
            if (group != null) {
                toReturn = group;
            }
        }
        if (createIfNotExist && toReturn == null) {
            // Inflated with no parent so it can be added to the container just below.
            View button = inflate(getContext(), this.mButtonLayout, null);
            toReturn = this.getButton(button);
            applyStyle(toReturn);

            if (id != -1) {
                toReturn.setId(id);
            }
            // The divider is added before the new button, so it sits between the previous button
            // and this one. With FULL and three buttons the children are button, divider 0,
            // button, divider 1, button.
            if (mHDividerFormat != HDividerFormat.NONE && mButtonsContainer.getChildCount() > 0) {
                addDivider();
            }
            mButtonsContainer.addView(button);
            // Width 0 with weight 1 shares the bar width equally among buttons; dividers keep
            // their own 1dp width.
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1);
            button.setLayoutParams(lp);
        }
        return toReturn;
    }

    public void removeButton(int id) {
        View group = mButtonsContainer.findViewById(id);
        if (group != null) {
            mButtonsContainer.removeView(group);
        }
    }

    /**
     * Overload with an id, distinct from View.setVisibility(int). Unknown ids are ignored and
     * nothing is created.
     */
    public void setVisibility(int id, int visibility) {
        View button = getButton(id);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children with id -1 are skipped, which covers dividers and buttons created without an
        // id.
        int nbItems = this.mButtonsContainer.getChildCount();
        for (int i = 0; i < nbItems; i++) {
            View child = this.mButtonsContainer.getChildAt(i);
            int id = child.getId();
            if (id != -1) {
                setEnabled(id, enabled);
            }
        }
    }

    public void setEnabled(int id, boolean enabled) {
        View button = getButton(id);
        if (button != null) {
            button.setEnabled(enabled);
            // Disabling clears the click listener. Enabling restores the one saved for this id, or
            // null if none was saved.
            button.setOnClickListener(enabled ? mButtonsClickListener.get(button.getId()) : null);
            // The same colour is applied whether enabling or disabling; the disabled look comes
            // from showing the filter view.
            int textColor = ContextCompat.getColor(getContext(), R.color.button_bar_icon);
            View filter = button.findViewById(com.nornetia.R.id.filter);
            if (filter != null) {
                filter.setVisibility(enabled ? GONE : VISIBLE);
            }
            AppCompatTextView text = button.findViewById(com.nornetia.R.id.title);
            if (text != null) {
                text.setTextColor(textColor);
            }
        }
    }

    /**
     * Once the container holds more children than the subclass limit (dividers count too), it
     * applies side padding and forces every button's text down to the minimum size. A limit of 0
     * or less turns this off.
     */
    private void refreshButtonsBarAppearance() {
        int nbMaxToNotChangeAppearance = getMaxButtonsCountBeforeChangeAppearance();
        if (nbMaxToNotChangeAppearance > 0 && mButtonsContainer.getChildCount() > nbMaxToNotChangeAppearance) {
            this.mButtonsContainer.setPadding(getPaddingLeftRight(), mButtonsContainer.getPaddingTop(), getPaddingLeftRight(), mButtonsContainer.getPaddingBottom());
            int minPxTextSize = getResources().getDimensionPixelSize(com.nornetia.R.dimen.persistent_min_text_size);
            int nbChild = mButtonsContainer.getChildCount();
            for (int i = 0; i < nbChild; i++) {
                View child = mButtonsContainer.getChildAt(i);
                if (child != null) {
                    AppCompatTextView title = child.findViewById(com.nornetia.R.id.title);
                    if (title != null) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX ,minPxTextSize);
                    } else {
                        // Buttons without a title view are searched for an inner Button, then for
                        // an AppCompatButton as the first child of a FrameLayout.
                        if (child.findViewById(R.id.button) != null) {
                            ((Button) child.findViewById(R.id.button)).setTextSize(TypedValue.COMPLEX_UNIT_PX, minPxTextSize);
                        } else if (child instanceof FrameLayout) {
                            FrameLayout frame = (FrameLayout) child;
                            if (frame.getChildCount() > 0) {
                                View firstView = frame.getChildAt(0);
                                if (firstView instanceof AppCompatButton) {
                                    ((Button) firstView).setTextSize(TypedValue.COMPLEX_UNIT_PX, minPxTextSize);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setButton(int id, View.OnClickListener listener) {
        View button = getButton(id, true);
        if (button != null) {
            setButtonListener(button, listener);
        }
    }

    /**
     * A null listener leaves any existing listener and stored entry untouched, so setButton calls
     * without a listener keep earlier clicks working.
     */
    private void setButtonListener(View button, View.OnClickListener listener) {
        if (button != null && listener != null) {
            button.setOnClickListener(listener);
            mButtonsClickListener.put(button.getId(), listener);
        }
    }

    public void setButton(String title, String subTitle) {
        setButton(-1, title, subTitle, -1, null);
    }

    public void setButton(int id, String title) {
        setButton(id, title, null, -1, null);
    }

    public void setButton(int id, String title, View.OnClickListener listener) {
        setButton(id, title, null, -1, listener);
    }

    public void setButton(int id, int visibility) {
        setButton(id, null, null, -1, null, visibility);
    }

    public void setButton(int id, String title, View.OnClickListener listener, int visibility) {
        setButton(id, title, null, -1, listener, visibility);
    }

    public void setButton(int id, String title, View.OnClickListener listener, int visibility, int textColor) {
        setButton(id, title, null, -1, listener, visibility,textColor);
    }
    public void setButton(int id, String title, String subTitle) {
        setButton(id, title, subTitle, -1, null);
    }

    public void setButton(int id, String title, String subTitle, View.OnClickListener listener) {
        setButton(id, title, subTitle, -1, listener);
    }

    public void setButton(int id, String title, int iconRes) {
        setButton(id, title, null, iconRes, null);
    }

    public void setButton(String title, View.OnClickListener listener) {
        setButton(-1, title, null, -1, listener);
    }

    public void setButton(String title, View.OnClickListener listener, int bgColor) {
        // Passing Integer.MAX_VALUE as the text colour keeps the current colour while still
        // setting the background.
        setButton(-1, title, null, -1, listener, View.VISIBLE, Integer.MAX_VALUE, bgColor);
    }

    public void setButton(int id, String title, int iconRes, View.OnClickListener listener) {
        setButton(id, title, null, iconRes, listener);
    }

    /**
     * Icon -1 means keep the template's icon as it is.
     */
    private void setButton(int id, String title, String subTitle, int iconRes, View.OnClickListener listener) {
        setButton(id, title, subTitle, iconRes, listener, View.VISIBLE);
    }

    private void setButton(int id, String title, String subTitle, int iconRes, View.OnClickListener listener,
                           int visibility) {
        setButton(id, title, subTitle, iconRes, listener, visibility, Integer.MAX_VALUE);
    }

    private void setButton(int id, String title, String subTitle, int iconRes, View.OnClickListener listener,
                           int visibility, int txtColor) {
        setButton(id, title, subTitle, iconRes, listener, visibility, txtColor, Integer.MAX_VALUE);
    }

    // Integer.MAX_VALUE for txtColor or bgColor means "leave unchanged"
    private void setButton(int id, String title, String subTitle, int iconRes, View.OnClickListener listener,
                           int visibility, int txtColor, int bgColor) {

        View button = getButton(id, true);
        if (button != null) {
            button.setVisibility(visibility);
            if (bgColor != Integer.MAX_VALUE) {
                // getButton returns the inflated view itself, so its parent is mButtonsContainer,
                // and the colour fills the whole bar behind all buttons.
                View parent = (View) button.getParent();
                if (parent != null) {
                    parent.setBackgroundColor(bgColor);
                }
            }
            if (iconRes != -1) {
                AppCompatImageView icon = button.findViewById(com.nornetia.R.id.icon);
                if (icon != null) {
                    icon.setImageResource(iconRes);
                    // The icon is only made visible here; passing -1 on a later call does not hide
                    // an icon shown before.
                    icon.setVisibility(VISIBLE);
                }
            }
            // A null or empty title keeps the current text, so overloads without a title only
            // change the other properties.
            if (!TextUtils.isEmpty(title)) {
                AppCompatTextView titleView = button.findViewById(com.nornetia.R.id.title);
                if (titleView != null) {
                    titleView.setText(title);
                    if (txtColor != Integer.MAX_VALUE) {
                        titleView.setTextColor(txtColor);
                    }
                } else if (button instanceof Button) {
                    ((Button) button).setText(title);
                    if (txtColor != Integer.MAX_VALUE) {
                        ((Button) button).setTextColor(txtColor);
                    }
                } else if (button.findViewById(R.id.button) != null) {
                    ((Button) button.findViewById(R.id.button)).setText(title);
                }
            }
            AppCompatTextView subTitleView = button.findViewById(com.nornetia.R.id.subtitle);
            if (subTitleView != null) {
                // Unlike the title, an empty subtitle hides the subtitle view instead of keeping
                // the old value.
                if (!TextUtils.isEmpty(subTitle)) {
                    subTitleView.setText(subTitle);
                    subTitleView.setVisibility(VISIBLE);
                } else {
                    subTitleView.setVisibility(GONE);
                }
            }
            setButtonListener(button, listener);
            // Runs after each set, since the child count may have just grown past the limit.
            refreshButtonsBarAppearance();
        }
    }

    /**
     * Never creates a button; unknown ids are ignored. A null title is passed through to setText.
     */
    public void setTitleTextView(int id, String title) {
        View button = getButton(id);
        if (button != null) {
            if (button instanceof Button) {
                ((Button) button).setText(title);
            } else {
                AppCompatTextView titleView = button.findViewById(com.nornetia.R.id.title);
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        }
    }

    /**
     * Creates the button when missing, so asking for an unknown id adds an empty button to the
     * bar. Returns null when the template has no title view.
     */
    public AppCompatTextView getTitleTextView(int id) {
        View button = getButton(id, true);
        if (button != null) {
            return button.findViewById(com.nornetia.R.id.title);
        }
        return null;
    }


    private void addDivider() {
        if (mDividers == null) {
            mDividers = new SparseArray<>();
        }
        View divider = new View(getContext());
        // Added with no layout params; the cast in drawDivider relies on addView having given it
        // LinearLayoutCompat params.
        mButtonsContainer.addView(divider);
        mDividers.put(mDividerCount++, divider);
        drawDivider(divider);
    }

    /**
     * Sets colour, 1dp width and a height chosen by the format. NONE and FULL leave the height
     * from addView unchanged. HALF formats use half the bar's current height, which is 0 before
     * the first layout, hence the redraw from the layout listener: a 120 px bar gives 60 px.
     */
    private void drawDivider(View divider) {
        int thisHeight = getHeight();
        int dividerColor = ContextCompat.getColor(getContext(), com.nornetia.R.color.divider);
        // A non-zero attribute colour wins over the divider colour resource.
        int color = this.mDividerColor != 0 ? this.mDividerColor : dividerColor;

        divider.setBackgroundColor(color);

        LinearLayoutCompat.LayoutParams lp = (LinearLayoutCompat.LayoutParams) divider.getLayoutParams();
        lp.width = UIUtils.getDpAsPixels(1);
        switch (mHDividerFormat) {
            case NONE:
                break;
            case FULL:
                break;
            case HALF_TOP:
                lp.height = thisHeight / 2;
                lp.gravity = Gravity.TOP;
                break;
            case HALF_BOTTOM:
                lp.height = thisHeight / 2;
                lp.gravity = Gravity.BOTTOM;
                break;
            case HALF_MIDDLE:
                lp.height = thisHeight / 2;
                lp.gravity = Gravity.CENTER;
                break;
            case CUSTOM_TOP:
                // The float is truncated, so a custom height of 24.7 gives a 24 px divider.
                lp.height = (int) (mDividerCustomHeight);
                lp.gravity = Gravity.TOP;
                break;
            case CUSTOM_BOTTOM:
                lp.height = (int) (mDividerCustomHeight);
                lp.gravity = Gravity.BOTTOM;
                break;
            case CUSTOM_MIDDLE:
                lp.height = (int) (mDividerCustomHeight);
                lp.gravity = Gravity.CENTER;
                break;
        }
        divider.setLayoutParams(lp);
    }

    /**
     * Called only after the first layout, when getHeight returns the measured height.
     */
    private void drawDividers() {
        for (int i = 0, nsize = mDividers.size(); i < nsize; i++) {
            View divider = mDividers.valueAt(i);
            drawDivider(divider);
        }
    }

    /**
     * Hook for styling each new button before it is added; does nothing here.
     */
    private void applyStyle(View toApply) {

    }

    /**
     * Fallback template used when no buttonLayout attribute is set.
     */
    private int getButtonLayoutResId() {
        return 0;
    }

    /**
     * Picks the view that setButton configures from the inflated layout; here that is the inflated
     * root itself.
     */
    private View getButton(View parent) {
        return parent;
    }

    /**
     * Side padding applied by refreshButtonsBarAppearance.
     */
    private int getPaddingLeftRight() {
        return 0;
    }

    /**
     * Called from the layout listener before dividers are resized; does nothing here.
     */
    private void redraw() {

    }

    /**
     * A negative limit keeps refreshButtonsBarAppearance from ever changing padding or text size.
     */
    private int getMaxButtonsCountBeforeChangeAppearance() {
        return -1;
    }

}
