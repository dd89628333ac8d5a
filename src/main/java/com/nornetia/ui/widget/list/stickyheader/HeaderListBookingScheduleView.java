/*
 * Builds the booking schedule header from a vertical layout holding three text choosers and a chip
 * group of booking groups. The owner wires click listeners on the choosers and a tag listener,
 * then feeds texts, enabled states and visibilities. Each chooser falls back to a string resource
 * when it is given no name. Group chips report check changes through the shared mTagsListener, and
 * selectGroup mirrors a selection made elsewhere back into the chips and their Tag objects. The
 * header becomes visible only through initDone, and only from INVISIBLE.
 */
package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.nornetia.R;
import com.nornetia.model.Tag;
import com.nornetia.model.booking.BookingCoach;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

/**
 * Header of the booking schedule: the club, coach and activity choosers, and the booking groups as
 * chips of which one is selected. It stays invisible until the schedule has loaded (initDone).
 */
public class HeaderListBookingScheduleView extends LinearLayout {

    private AppCompatTextView mClubButton;
    private AppCompatTextView mCoachButton;
    private AppCompatTextView mActivityButton;
    private ChipGroup mGroupsView;
    /**
     * Set through setTagsListener and read each time a chip's check changes, so a listener set
     * after setGroups still receives later events. While it is null, chip changes are not
     * reported.
     */
    private HeaderListTagsView.Listener mTagsListener;

    public HeaderListBookingScheduleView(Context context) {
        super(context);
        init(context);
    }

    public HeaderListBookingScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderListBookingScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors: it inflates into this layout and caches the views, so
     * every setter below relies on it having run. The group row starts GONE and uses single
     * selection, so checking one chip unchecks the previously checked one, whose listener then
     * reports false.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_booking_schedule_view, this, true);
        mClubButton = findViewById(R.id.booking_schedule_club);
        mCoachButton = findViewById(R.id.booking_schedule_coach);
        mActivityButton = findViewById(R.id.booking_schedule_activity);
        mGroupsView = findViewById(R.id.booking_schedule_groups);
        mGroupsView.setSingleSelection(true);
        mGroupsView.setVisibility(View.GONE);
    }

    /**
     * Shows the header once the schedule is ready, unless it was hidden on purpose.
     */
    public void initDone() {
        // Only INVISIBLE is switched. A header set GONE stays GONE, and a second call does
        // nothing.
        if (getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setOnClubClickListener(View.OnClickListener listener) {
        mClubButton.setOnClickListener(listener);
    }

    public void setOnCoachClickListener(View.OnClickListener listener) {
        mCoachButton.setOnClickListener(listener);
    }

    public void setOnActivityClickListener(View.OnClickListener listener) {
        mActivityButton.setOnClickListener(listener);
    }

    public void setTagsListener(HeaderListTagsView.Listener listener) {
        mTagsListener = listener;
    }

    public void setClubButton(ClubPreview club) {
        // A null club, or one with an empty full name, shows the generic club label instead.
        mClubButton.setText(club != null && !TextUtils.isEmpty(club.getAuthorFullName()) ?
                club.getAuthorFullName() : getContext().getString(R.string.lists_booking_club));
    }

    public void setCoachButton(BookingCoach coach) {
        mCoachButton.setText(coach != null && !TextUtils.isEmpty(coach.getAuthorFullName()) ?
                coach.getAuthorFullName() : getContext().getString(R.string.lists_booking_coach));
    }

    public void setActivityButton(String label) {
        mActivityButton.setText(!TextUtils.isEmpty(label) ? label : getContext().getString(R.string.lists_booking_activity));
    }

    public void setClubButtonEnabled(boolean enabled) {
        mClubButton.setEnabled(enabled);
    }

    public void setCoachButtonEnabled(boolean enabled) {
        mCoachButton.setEnabled(enabled);
    }

    public void setActivityButtonEnabled(boolean enabled) {
        mActivityButton.setEnabled(enabled);
    }

    // The choosers are disabled while their data loads; the visibility set once it is loaded
    // enables them again.
    public void setClubButtonVisibility(int visibility) {
        mClubButton.setVisibility(visibility);
        // Enabled follows visibility: VISIBLE enables the chooser, while INVISIBLE or GONE also
        // disables it, so it takes no clicks while hidden.
        mClubButton.setEnabled(visibility == View.VISIBLE);
    }

    public void setCoachButtonVisibility(int visibility) {
        mCoachButton.setVisibility(visibility);
        mCoachButton.setEnabled(visibility == View.VISIBLE);
    }

    public void setActivityButtonVisibility(int visibility) {
        mActivityButton.setVisibility(visibility);
        mActivityButton.setEnabled(visibility == View.VISIBLE);
    }

    /**
     * One chip per group; the selected group is checked. Nothing shows for a single group.
     */
    public void setGroups(ArrayList<Tag> groups) {
        // Old chips go first, so a second call replaces the chips rather than appending to them.
        mGroupsView.removeAllViews();
        // A null list, an empty one or a single group gives no chips, since one group leaves
        // nothing to choose. For example, two groups give two chips and the row becomes visible.
        if (groups != null && groups.size() > 1) {
            for (Tag group : groups) {
                Chip chip = new Chip(getContext());
                chip.setText(group.name);
                chip.setCheckable(true);
                chip.setCheckedIconVisible(false);
                // The Tag is kept on the chip so that selectGroup can find it again by id.
                chip.setTag(group);
                // The chip is checked before its listener is attached, so the initial state is not
                // reported to mTagsListener.
                chip.setChecked(group.isSelected);
                chip.setOnCheckedChangeListener((button, isChecked) -> {
                    if (mTagsListener != null) {
                        mTagsListener.selected(group, isChecked);
                    }
                });
                mGroupsView.addView(chip);
            }
        }
        mGroupsView.setVisibility(mGroupsView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void selectGroup(Tag tag, boolean selected) {
        for (int i = 0; i < mGroupsView.getChildCount(); i++) {
            Chip chip = (Chip) mGroupsView.getChildAt(i);
            Tag group = (Tag) chip.getTag();
            // Groups are matched by id through StringUtils.equals, not by reference.
            boolean isThis = StringUtils.equals(group.id, tag.id);
            // Every other group's flag is cleared, matching the single selection of the chip
            // group. Unselecting the matched group clears all flags.
            group.isSelected = isThis && selected;
            // The chip is only touched when its state differs, because setChecked fires the chip
            // listener and would report the change back to mTagsListener.
            if (isThis && chip.isChecked() != selected) {
                chip.setChecked(selected);
            }
        }
    }
}
