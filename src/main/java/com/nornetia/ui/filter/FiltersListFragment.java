/*
 * Shows an editable list of filter sections whose chips toggle the isDefault flag of their Filter
 * objects in place. The list arrives marshalled in the arguments under BUNDLE_KEY_FILTERS_LIST;
 * onViewCreated unmarshals it and keeps a second FiltersList built from it, so it must run before
 * any other method here. Every chip toggle compares the current list with that snapshot to decide
 * whether the reset menu item and the validate bar are shown. Validate posts OnFiltersChangedEvent
 * with the current list and exits; reset rebuilds the list from the snapshot and redraws every
 * section.
 */
package com.nornetia.ui.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FilterSection;
import com.nornetia.model.filter.FilterType;
import com.nornetia.model.filter.FiltersList;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.OnFiltersChangedEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.chip.ChipImage;
import com.nornetia.ui.widget.chip.ChipUtils;
import com.nornetia.ui.widget.chip.TagElement;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Filters list UI
 */
public class FiltersListFragment extends BaseFragment {

    /**
     * Key under which createBundle stores the marshalled list and onViewCreated reads it back.
     */
    public static final String BUNDLE_KEY_FILTERS_LIST = "filters_list";

    public static final String NAME = "FiltersListFragment";
    private static final String TAG = LogUtils.makeLogTag(FiltersListFragment.class);
    /**
     * Drops menu clicks that come too fast, so a burst of taps on reset does not rebuild the chips
     * several times.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    LinearLayoutCompat mFiltersContainer;
    BottomBarButtonsView mBottomBarButtonsView;
    private MenuItem mItemMenuReset;
    private FiltersList mFiltersList;
    /**
     * Reference state for the change checks and for reset; it is only read here, never reassigned
     * after onViewCreated.
     */
    private FiltersList mInitialFiltersList;
    /**
     * Holds one group per section inflated by refreshFilters, and is cleared at the start of each
     * rebuild.
     */
    private ArrayList<ChipGroup> mChipGroups = new ArrayList<>();

    public static FiltersListFragment newInstance(Bundle args) {
        FiltersListFragment fragment = new FiltersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is stored as a byte array from ParcelableUtils.marshall, so onViewCreated must read
     * it back with FiltersList.CREATOR.
     */
    public static Bundle createBundle(long uniqueId, FiltersList filtersList) {
        // Create bundle
        Bundle bundle = new Bundle();

        // Fill model
        bundle.putLong("unique_id", uniqueId);

        bundle.putByteArray(BUNDLE_KEY_FILTERS_LIST, ParcelableUtils.marshall(filtersList));

        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The base class inflates getLayoutResource, so both views must exist in
        // fragment_filters_list.
        mFiltersContainer = (LinearLayoutCompat) view.findViewById(R.id.filters_container);
        mBottomBarButtonsView = (BottomBarButtonsView) view.findViewById(R.id.bottom_bar_buttons);

        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_filters_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects arguments built by createBundle; without the byte array under this key there is
        // nothing to unmarshal.
        mFiltersList = ParcelableUtils
                .unmarshall(getArguments().getByteArray(BUNDLE_KEY_FILTERS_LIST),
                        FiltersList.CREATOR);
        // The snapshot is taken before any chip exists, so it reflects the incoming state and not
        // any toggle.
        mInitialFiltersList = new FiltersList(mFiltersList);

        setTitle(getString(R.string.filters));
        setHasOptionsMenu(true);

        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button,
                getString(R.string.validate), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the live list, including every toggle written back by the chip
                        // listeners.
                        EventBus.getDefault()
                                .post(new OnFiltersChangedEvent(mUniqueId, mFiltersList));
                        exit();
                    }
                });

        // Chips are built first so the bar visibility and padding are computed against a populated
        // container.
        refreshFilters();
        refreshBottomBarVisibility();
    }

    /**
     * Returns the next id after tagLastId, such as 42 after 41; at Integer.MAX_VALUE it draws a
     * fresh value instead of adding one, and the absolute value is taken.
     */
    private int computeTagId(int tagLastId) {
        return Math.abs(tagLastId == Integer.MAX_VALUE ? HelpUtils.generateUniqueInteger()
                : tagLastId + 1);
    }

    private void refreshFilters() {
        // Both are emptied so that calling this again on reset does not stack a second copy of
        // every section.
        mChipGroups.clear();
        mFiltersContainer.removeAllViews();

        // Seed for the chip ids; each chip gets the next value from computeTagId, so the chips of
        // one rebuild receive consecutive ids such as seed+1, seed+2.
        int generatedUniqueId = HelpUtils.generateUniqueInteger();

        for (final FilterSection filtersSection : mFiltersList) {

            // Inflated with no parent, so layout params are set by hand after the view is added to
            // the container.
            View view = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.filters_section_view, null);

            if (view != null) {
                mFiltersContainer.addView(view);
                view.setLayoutParams(
                        new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                View divider = view.findViewById(R.id.divider);
                TextView title = (TextView) view.findViewById(R.id.title);
                final ChipGroup chipGroup = (ChipGroup) view.findViewById(R.id.tags);
                mChipGroups.add(chipGroup);

                chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                        refreshBottomBarVisibility();
                    }
                });

                // After the add, a child count of 1 means this is the first section, which gets no
                // divider above it.
                divider.setVisibility(mFiltersContainer.getChildCount() == 1 ? View.GONE
                        : View.VISIBLE);
                title.setText(filtersSection.name);
                // SINGLE sections allow one checked chip; a required section will not let its last
                // checked chip be unchecked.
                chipGroup.setSingleSelection(filtersSection.type == FilterType.SINGLE);
                chipGroup.setSelectionRequired(filtersSection.required);

                for (final Filter filterType : filtersSection.items) {
                    ChipImage tag = ChipUtils.createFilterType(this);
                    generatedUniqueId = computeTagId(generatedUniqueId);

                    tag.setId(generatedUniqueId);
                    tag.setText(filterType.getText());
                    tag.setImage(filterType.getImageUrl());

                    // The Filter rides on the chip as its tag so the listener can write the
                    // checked state back into the model.
                    tag.setTag(filterType);
                    // Checked before the listener is attached, so the initial state does not
                    // trigger the refresh calls below.
                    tag.setChecked(filterType.isDefault);

                    tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            ((Filter) tag.getTag()).isDefault = isChecked;
                            // Each toggle has already changed mFiltersList, so both the reset item
                            // and the bar are recomputed against the snapshot.
                            refreshStateMenuItems();
                            refreshBottomBarVisibility();
                        }
                    });

                    chipGroup.addView(tag);
                }
            }
        }
    }

    private void resetFilters() {
        // A new list is built from the snapshot, which leaves mInitialFiltersList itself untouched
        // for later resets.
        mFiltersList = new FiltersList(mInitialFiltersList);
        refreshFilters();
        refreshStateMenuItems();
    }

    private void refreshBottomBarVisibility() {
        // The bar is shown only while the current selection differs from the snapshot.
        mBottomBarButtonsView.setVisibility(!equals() ? View.VISIBLE : View.GONE);
        // Runs 250 ms later so the bar has been laid out and getHeight is meaningful; isAdded
        // skips the work if the fragment has been detached in the meantime.
        mBottomBarButtonsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // Update padding layout
                    int paddingBottom =
                            mBottomBarButtonsView.getVisibility() == View.VISIBLE ?
                                    mBottomBarButtonsView.getHeight() + UIUtils.getDpAsPixels(16) :
                                    0;

                    // Bottom padding is the bar height plus 16 dp while the bar is visible, so the
                    // last chips stay above it, and 24 dp otherwise.
                    mFiltersContainer
                            .setPadding(mFiltersContainer.getPaddingLeft(),
                                    mFiltersContainer.getPaddingTop(),
                                    mFiltersContainer.getPaddingRight(),
                                    paddingBottom <= 0 ? UIUtils.getDpAsPixels(24) : paddingBottom);
                }
            }
        }, 250);
    }

    /**
     * Private no-argument overload that compares the snapshot with the current list; it does not
     * override Object.equals.
     */
    private boolean equals() {
        return mInitialFiltersList.equals(mFiltersList);
    }

    protected void refreshStateMenuItems() {
        // Null until onCreateOptionsMenu has run, so early calls from chip listeners do nothing.
        if (mItemMenuReset != null) {
            // Update visibility reset
            mItemMenuReset.setVisible(!equals());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filters, menu);
        mItemMenuReset = menu.findItem(R.id.menu_reset);
        refreshStateMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If is not click enable
        if (!mMultiClicksFilter.isClickEnable()) {
            // Then exit
            return true;
        }

        // Only reset is handled here; returning false lets other items fall through to the default
        // handling.
        if (item.getItemId() == R.id.menu_reset) {

            resetFilters();
            return true;

        } else {

            return false;
        }
    }

    /**
     * Replaces every child of the group with one plain Chip per TagElement text, and hides the
     * group when tags is null or empty.
     */
    protected void setTags(ArrayList<TagElement> tags, ChipGroup chipGroup) {
        chipGroup.removeAllViews();
        if (tags != null && tags.size() > 0) {
            for (TagElement tagId : tags) {
                Chip chip = new Chip(getContext());
                chip.setText(tagId.getText());
                chipGroup.addView(chip);
            }
        }
        chipGroup.setVisibility(chipGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
