package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.material.chip.ChipGroup;
import com.nornetia.R;
import com.nornetia.model.filter.Filter;
import com.nornetia.ui.widget.chip.ChipImage;
import com.nornetia.ui.widget.chip.ChipUtils;

import com.nornetia.util.StringUtils;

import java.util.ArrayList;

/**
 * Sticky header with the views of a list ("all", "mine", ...) as a row of pictured chips, one
 * checked at a time. Checking a chip tells the listener, which reloads the list with that view.
 */
public class HeaderListInstagramFilterView extends LinearLayout {

    public interface Listener {
        void select(Filter filter);
    }

    private final ChipGroup mChipGroup;
    private final Listener mListener;
    private ArrayList<Filter> mFilters;
    private String mFilterId;

    public HeaderListInstagramFilterView(Context context, Listener listener) {
        super(context);
        mListener = listener;
        // Fixed id, so the list can find this header by id.
        setId(R.id.sticky_header_instagram_filters);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_instagram_filters_view, this, true);
        mChipGroup = findViewById(R.id.sticky_header_chips);
        // With single selection and selection required, exactly one chip stays checked, and
        // tapping the checked chip does not uncheck it.
        mChipGroup.setSingleSelection(true);
        mChipGroup.setSelectionRequired(true);
    }

    /**
     * Shows the views. The first time, the default view is the selected one; afterwards the view
     * selected before is kept when the new list still has it.
     *
     * @return the selected view, or null when the list is empty
     */
    public Filter setFilters(ArrayList<Filter> filters, boolean init) {
        mFilters = filters;
        Filter selected = null;
        if (filters != null) {
            // Choice order: the previous view by id (not on init), then the first default view,
            // then the first view.
            if (!init && !TextUtils.isEmpty(mFilterId)) {
                for (Filter filter : filters) {
                    if (StringUtils.equals(filter.id, mFilterId)) {
                        selected = filter;
                        break;
                    }
                }
            }
            if (selected == null) {
                for (Filter filter : filters) {
                    if (filter.isDefault) {
                        selected = filter;
                        break;
                    }
                }
            }
            // No previous or default view matched, so the first view is chosen.
            if (selected == null && filters.size() > 0) {
                selected = filters.get(0);
            }
        }
        // Stored before buildChips, which checks the chip whose id matches; a null or empty list
        // leaves no id.
        mFilterId = selected != null ? selected.id : null;
        buildChips();
        return selected;
    }

    public void setFilterId(String filterId) {
        mFilterId = filterId;
        for (int i = 0; i < mChipGroup.getChildCount(); i++) {
            ChipImage chip = (ChipImage) mChipGroup.getChildAt(i);
            // The listener is removed while checking, so syncing the chips to an id never calls
            // select and reloads the list.
            chip.setOnCheckedChangeListener(null);
            chip.setChecked(StringUtils.equals(((Filter) chip.getTag()).id, filterId));
            setChipListener(chip);
        }
    }

    private void buildChips() {
        mChipGroup.removeAllViews();
        if (mFilters == null) {
            return;
        }
        for (Filter filter : mFilters) {
            ChipImage chip = ChipUtils.createFilterType(getContext());
            chip.setText(filter.getText());
            chip.setImage(filter.getImageUrl());
            chip.setTag(filter);
            // Checked before setChipListener, so building the chips never calls select.
            chip.setChecked(StringUtils.equals(filter.id, mFilterId));
            setChipListener(chip);
            mChipGroup.addView(chip);
        }
    }

    private void setChipListener(ChipImage chip) {
        chip.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked && mListener != null) {
                // Only the newly checked chip reports; the chip that single selection unchecks is
                // ignored.
                mListener.select((Filter) chip.getTag());
            }
        });
    }
}
