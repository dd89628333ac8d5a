/*
 * setTags builds one text chip per tag, keeps the tags in order in mTags and stores each tag on
 * its chip. The checked state lives in the tags: the group reads isChecked, writes through
 * checked, then repaints every chip from the tag it carries. setType must come before setTags,
 * because a click listener is attached only when a chip is created with a type other than NONE.
 * Each chip's colours are chosen by state, the tag's custom value first, else the resource colour.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.filter.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow of chips, one per tag. With a selection type, a tap checks or unchecks the tag (a single
 * selection unchecks the others; a required category keeps at least one checked) and the listener
 * is told. Tags may give their own colours; {@link Integer#MAX_VALUE} means the default one.
 */
public class CustomTagGroup extends TagGroup {

    /**
     * What a chip shows and its checked state.
     */
    public interface Tag {
        String getText();

        default boolean isChecked() {
            return false;
        }

        /**
         * The default stores nothing, so such a tag never shows checked: a click calls
         * checked(true) to no effect, the chip repaints unchecked, and the listener is still told
         * true.
         */
        default void checked(boolean checked) {
        }

        default int getCustomBackgroundColor() {
            return Integer.MAX_VALUE;
        }

        default int getCustomTextColor() {
            return Integer.MAX_VALUE;
        }

        default int getCustomPressedBackgroundColor() {
            return Integer.MAX_VALUE;
        }

        default int getCustomPressedTextColor() {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Base of the listeners a filter category can hold.
     */
    public interface OnBaseTagListener {
    }

    /**
     * Told, with all the category's items, each time a filter item is checked or unchecked.
     */
    public interface OnTagsSateChangedListener extends OnBaseTagListener {
        void onTagsStateChanged(ArrayList<FilterItem> items);
    }

    /**
     * Told of the tag tapped and its new state.
     */
    public interface OnTagClickListener {
        void onTagClick(Tag tag, boolean isChecked);
    }

    /**
     * NONE makes the chips display-only.
     */
    private Type mType = Type.NONE;
    private boolean mIsRequired = false;
    private OnTagClickListener mOnTagClickListener;
    private final ArrayList<Tag> mTags = new ArrayList<>();

    public CustomTagGroup(Context context) {
        super(context);
    }

    public CustomTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setType(Type type, boolean isRequired) {
        // Chips already built keep their listener or lack of one; only chips made by a later
        // setTags follow the new type.
        mType = type != null ? type : Type.NONE;
        mIsRequired = isRequired;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setTags(List<? extends Tag> tags) {
        // Tags and chips are dropped together so no chip outlives its tag.
        mTags.clear();
        removeAllViews();

        // A null list only empties the group.
        if (tags == null) {
            return;
        }

        for (Tag tag : tags) {
            mTags.add(tag);
            AppCompatTextView chip = createChip(tag);
            addView(chip);
        }
    }

    private AppCompatTextView createChip(final Tag tag) {
        float density = getResources().getDisplayMetrics().density;
        AppCompatTextView chip = new AppCompatTextView(getContext());
        chip.setText(tag.getText());
        chip.setGravity(Gravity.CENTER);
        // 12 dp by 6 dp padding: at density 2.0, 24 px on the sides and 12 px above and below.
        chip.setPadding(Math.round(12 * density), Math.round(6 * density), Math.round(12 * density), Math.round(6 * density));
        // The tag rides on its chip so onChipClick can repaint every chip without a separate
        // index.
        chip.setTag(tag);
        refreshChip(chip, tag);

        if (mType != Type.NONE) {
            chip.setOnClickListener(v -> onChipClick(tag));
        }

        return chip;
    }

    private void onChipClick(Tag tag) {
        // A click asks for the opposite of the tag's current state.
        boolean newState = !tag.isChecked();

        // The count is taken before the change: with one checked tag left in a required group,
        // unchecking it is refused, nothing repaints and the listener is not told.
        if (!newState && mIsRequired && getCheckedCount() <= 1) {
            // A required category keeps its last checked tag
            return;
        }

        // In single selection the other tags are unchecked before the tapped one is checked;
        // unchecking a tag needs no such pass.
        if (newState && mType == Type.SINGLE_SELECT) {
            for (Tag other : mTags) {
                if (other != tag) {
                    other.checked(false);
                }
            }
        }
        tag.checked(newState);

        // Every chip repaints, not only the tapped one, because single selection may have
        // unchecked others.
        for (int i = 0; i < getChildCount(); i++) {
            AppCompatTextView chip = (AppCompatTextView) getChildAt(i);
            refreshChip(chip, (Tag) chip.getTag());
        }

        if (mOnTagClickListener != null) {
            // The listener gets the state asked for, not one read back from the tag.
            mOnTagClickListener.onTagClick(tag, newState);
        }
    }

    private int getCheckedCount() {
        int count = 0;
        for (Tag tag : mTags) {
            if (tag.isChecked()) {
                count++;
            }
        }
        return count;
    }

    private void refreshChip(AppCompatTextView chip, Tag tag) {
        boolean checked = tag.isChecked();

        // Default colours follow the state: the checked pair or the plain pair.
        int defaultBackground = ContextCompat.getColor(getContext(), checked ? R.color.tag_checked_background : R.color.tag_background);
        int defaultText = ContextCompat.getColor(getContext(), checked ? R.color.tag_checked_text : R.color.tag_text);

        // A checked chip takes the tag's pressed custom colours, an unchecked one its plain custom
        // colours.
        int backgroundColor = checked ? tag.getCustomPressedBackgroundColor() : tag.getCustomBackgroundColor();
        int textColor = checked ? tag.getCustomPressedTextColor() : tag.getCustomTextColor();

        GradientDrawable background = new GradientDrawable();
        // 16 dp corner radius, 32 px at density 2.0.
        background.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        // Background and text fall back to their defaults each on its own, so a tag may set only a
        // custom background.
        background.setColor(ColorStateList.valueOf(backgroundColor != Integer.MAX_VALUE ? backgroundColor : defaultBackground));
        chip.setBackground(background);
        chip.setTextColor(textColor != Integer.MAX_VALUE ? textColor : defaultText);
    }
}
