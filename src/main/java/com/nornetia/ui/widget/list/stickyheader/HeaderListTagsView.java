/*
 * Turns a FiltersList into closable chips, one per filter flagged isDefault in any section, and
 * reports taps and closes to a Listener. Closing a chip removes it at once and, when it was the
 * last one, asks the listener to remove the header. HeaderListBookingScheduleView reports its
 * group chips through the selected method of the same interface.
 */
package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.nornetia.R;
import com.nornetia.model.Tag;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FilterSection;
import com.nornetia.model.filter.FiltersList;

import java.util.ArrayList;

/**
 * Sticky header showing the selected filters as closable chips. Closing a chip tells the listener,
 * which unselects the filter and reloads; when no chip is left the listener removes the header.
 */
public class HeaderListTagsView extends LinearLayout {

    public interface Listener {

        void close(Tag tag);

        void click(Tag tag);

        void selected(Tag tag, boolean isSelected);

        void removeView();
    }

    private final ChipGroup mChipGroup;
    private Listener mListener;

    public HeaderListTagsView(Context context, Listener listener) {
        // The cast picks the AttributeSet constructor, since a bare null would match both
        // two-argument constructors. The listener is stored after the inflation done there.
        this(context, (AttributeSet) null);
        mListener = listener;
    }

    public HeaderListTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.sticky_header_tags);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_tags_view, this, true);
        mChipGroup = findViewById(R.id.sticky_header_chips);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Shows one chip per selected filter of every section.
     */
    public void setTags(FiltersList filtersList) {
        ArrayList<Tag> tags = new ArrayList<>();
        if (filtersList != null) {
            for (FilterSection section : filtersList) {
                if (section.items != null) {
                    for (Filter filter : section.items) {
                        // isDefault marks a filter as currently selected. Sections with null items
                        // are skipped.
                        if (filter.isDefault) {
                            tags.add(filter);
                        }
                    }
                }
            }
        }
        mChipGroup.removeAllViews();
        for (Tag tag : tags) {
            final Chip chip = new Chip(getContext());
            chip.setText(tag.name);
            // Tags that are not Filters always get a close icon; Filters get one only when
            // isClosable is set.
            chip.setCloseIconVisible(!(tag instanceof Filter) || ((Filter) tag).isClosable);
            chip.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.click(tag);
                }
            });
            chip.setOnCloseIconClickListener(v -> {
                // The chip leaves the group before the listener runs, so the count check below
                // already sees it gone. For example, closing one of two chips leaves 1, so only
                // close is called.
                mChipGroup.removeView(chip);
                if (mListener != null) {
                    mListener.close(tag);
                    // This check is reached only when a listener exists; removeView follows close
                    // once no chip is left.
                    if (mChipGroup.getChildCount() == 0) {
                        mListener.removeView();
                    }
                }
            });
            mChipGroup.addView(chip);
        }
        // With no selected filter, the header hides itself.
        setVisibility(mChipGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
