/*
 * Bottom sheet that stacks one view per filter category, each with an optional icon, a title and a
 * tag group, and applies every tag change at once. On a change, the category's own listener
 * receives the category's tags and this sheet's listener receives the current filters. Categories
 * come either ready-made from setItems(FilterCategoriesList), or from setItems(FiltersList, int),
 * which builds one category per section through GenericFilterItems keyed from a base id. Only the
 * second form shows the reset button, which clears GenericFilterItems for the base id, rebuilds
 * the categories and redraws them. The Builder writes into the fragment it owns and create() shows
 * it.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nornetia.R;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FilterCategoriesList;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterSection;
import com.nornetia.model.filter.FiltersList;
import com.nornetia.model.filter.GenericFilterItems;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.IconView;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * Bottom sheet of filter categories, each a title and its chips. Every change is applied at once:
 * the category's own listener and this sheet's listener are told. The filters of a list come
 * either as built categories, or as the server's filter sections kept in the generic filter
 * items from a base filter id; those can be reset to their defaults.
 */
public class StdFiltersBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Passed by the Builder as the tag when the sheet is shown.
     */
    private static final String TAG = LogUtils.makeLogTag(StdFiltersBottomSheetDialogFragment.class);

    public interface OnActionDialogSelectedListener {
        /**
         * @param items the filters checked, as mentions; empty for categories given directly
         */
        void onItemsChanged(ArrayList<Filter> items);

        void onReset();
    }

    /**
     * Never null: both setItems forms and buildCategoriesFromFilters replace it with a list, which
     * is empty when there is nothing to show.
     */
    private FilterCategoriesList mCategories = new FilterCategoriesList();
    /**
     * Non-null only in the filter-sections mode. It decides whether reset is shown, and whether
     * onItemsChanged gets converted filters or an empty list.
     */
    private FiltersList mFiltersList;
    /**
     * Stays -1 until setItems(FiltersList, int) sets it. Section i is stored under this id plus i.
     */
    private int mBaseFilterId = -1;
    private boolean mResetEnable = true;
    private OnActionDialogSelectedListener mListener;

    /**
     * Held so that the reset button and refreshCategories can rebuild the rows after the view
     * exists.
     */
    private LinearLayoutCompat mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_std_filters, container, false);

        mListView = view.findViewById(R.id.list);
        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        AppCompatTextView resetButton = view.findViewById(R.id.clear_button);
        AppCompatTextView positiveButton = view.findViewById(R.id.positive_button);

        titleTextView.setText(getString(R.string.filters));

        resetButton.setText(getString(R.string.reset));
        // Reset needs both the switch and the sections mode, because ready-made categories cannot
        // be rebuilt here.
        resetButton.setVisibility(mResetEnable && mFiltersList != null ? View.VISIBLE : View.GONE);
        resetButton.setOnClickListener(v -> {
            // Clears first and then rebuilds, so the new categories are built after the clear, and
            // only then redraws. The listener hears onReset last, once the sheet already shows the
            // new state.
            new GenericFilterItems(mBaseFilterId).clear();
            buildCategoriesFromFilters();
            refreshCategories(inflater);

            if (mListener != null) {
                mListener.onReset();
            }
        });

        positiveButton.setText(getString(R.string.ok));
        // OK only closes the sheet, because every change was already reported as it happened.
        positiveButton.setOnClickListener(v -> dismiss());

        refreshCategories(inflater);

        return view;
    }

    private void refreshCategories(LayoutInflater inflater) {
        // Old rows are removed first, so a refresh after a reset does not add a second set of
        // rows.
        mListView.removeAllViews();

        for (final FilterCategory category : mCategories) {
            // Null entries in a ready-made list are skipped instead of failing.
            if (category == null) {
                continue;
            }

            View categoryView = inflater.inflate(R.layout.item_filter_category, mListView, false);
            IconView iconView = categoryView.findViewById(R.id.icon);
            AppCompatTextView titleView = categoryView.findViewById(R.id.title);
            CustomTagGroup tagGroup = categoryView.findViewById(R.id.tags);

            // An id of zero or less means no icon, and the icon view is hidden.
            if (category.iconResId > 0) {
                iconView.setImageResource(category.iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setText(category.title);

            tagGroup.setType(category.type, category.required);
            tagGroup.setTags(category.tags);
            // Ignores which tag changed and its new state, and reports the whole category.
            tagGroup.setOnTagClickListener((tag, isChecked) -> onCategoryChanged(category));

            mListView.addView(categoryView);
        }
    }

    /**
     * Called on every tag click. The category's listener is reached only if it implements the tag
     * group's listener interface; otherwise it is skipped.
     */
    private void onCategoryChanged(FilterCategory category) {
        if (category.listener instanceof CustomTagGroup.OnTagsSateChangedListener) {
            ((CustomTagGroup.OnTagsSateChangedListener) category.listener).onTagsStateChanged(category.tags);
        }

        if (mListener != null) {
            // In sections mode the filters are converted from the stored items under the base id.
            // With ready-made categories the listener gets a new empty list.
            mListener.onItemsChanged(mFiltersList != null ? mFiltersList.convertFilterCacheToFilterMention(mBaseFilterId) : new ArrayList<>());
        }
    }

    /**
     * One category per filter section, each kept at the base id plus its position.
     */
    private void buildCategoriesFromFilters() {
        mCategories = new FilterCategoriesList();

        if (mFiltersList != null) {
            for (int i = 0; i < mFiltersList.size(); i++) {
                FilterSection section = mFiltersList.get(i);
                // A section for which no category is built is left out, so positions in
                // mCategories can differ from section indexes. With base 100 and three sections,
                // the ids used are 100, 101 and 102 even if one is dropped.
                FilterCategory category = new GenericFilterItems(mBaseFilterId + i).build(section, null);
                if (category != null) {
                    mCategories.add(category);
                }
            }
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder {
        private final FragmentActivity mActivity;
        private final StdFiltersBottomSheetDialogFragment mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
            mDialog = new StdFiltersBottomSheetDialogFragment();
        }

        public Builder setItems(FilterCategoriesList categories) {
            // Dropping the sections switches to ready-made mode. This hides reset and makes
            // onItemsChanged report an empty list.
            mDialog.mFiltersList = null;
            mDialog.mCategories = categories != null ? categories : new FilterCategoriesList();
            return this;
        }

        public Builder setItems(FiltersList filters, int baseFilterId) {
            mDialog.mFiltersList = filters;
            mDialog.mBaseFilterId = baseFilterId;
            // Builds at once, so the categories reflect what GenericFilterItems holds at the time
            // of this call.
            mDialog.buildCategoriesFromFilters();
            return this;
        }

        public Builder setResetEnable(boolean enable) {
            mDialog.mResetEnable = enable;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            mDialog.mListener = listener;
            return this;
        }

        /**
         * Shows the sheet and returns it.
         */
        public StdFiltersBottomSheetDialogFragment create() {
            // Shows the sheet here and returns the same instance that was passed to show.
            BaseDialogFragment.show(mActivity, mDialog, TAG);
            return mDialog;
        }
    }
}
