/*
 * Shows one row for each Category of a user's body data. Tapping a row opens that category's body
 * data list in a GenericActivity. The user is carried as a marshalled UserCompact. An optional
 * category index in the arguments opens that category at once on first creation, with the rows
 * still behind it.
 */
package com.nornetia.ui.author.user.body;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

/**
 * The categories of body data of a user (measurements, sleep, stress, composition, activity);
 * each opens the data of its category. Given a category, that one opens at once.
 */
public class BodyDataCategoriesFragment extends BaseFragment {

    public static final String NAME = "BodyDataCategoriesFragment";

    private static final String BUNDLE_KEY_USER = "user";
    private static final String BUNDLE_KEY_CATEGORY = "category";

    /**
     * A category of body data and the data type of its list.
     */
    public enum Category {
        /**
         * The constant order sets the row order, and createBundle stores a category by its
         * ordinal. Reordering the constants changes both, including what an existing stored index
         * means.
         */
        MEASUREMENTS(BodyDataListFragment.BodyDataType.MEASUREMENTS, R.string.measurements),
        SLEEP(BodyDataListFragment.BodyDataType.SLEEP, R.string.sleep),
        STRESS(BodyDataListFragment.BodyDataType.STRESS, R.string.stress_level),
        COMPOSITION(BodyDataListFragment.BodyDataType.COMPOSITION, R.string.body_composition),
        ACTIVITY(BodyDataListFragment.BodyDataType.ACTIVITY, R.string.activity);

        /**
         * The type passed to BodyDataListFragment when this category opens.
         */
        final BodyDataListFragment.BodyDataType mBodyDataType;
        /**
         * Used both as the row text and as the last title argument when the category opens.
         */
        final int mTitleResId;

        Category(BodyDataListFragment.BodyDataType bodyDataType, int titleResId) {
            mBodyDataType = bodyDataType;
            mTitleResId = titleResId;
        }
    }

    private UserCompact mUser;

    public static Bundle createBundle(User user) {
        Bundle bundle = new Bundle();
        // A UserCompact built from the user is stored, not the User itself.
        bundle.putByteArray(BUNDLE_KEY_USER, ParcelableUtils.marshall(new UserCompact(user)));
        return bundle;
    }

    public static Bundle createBundle(User user, Category category) {
        Bundle bundle = createBundle(user);
        // The category is stored as its ordinal, and onViewCreated turns it back through
        // Category.values().
        bundle.putInt(BUNDLE_KEY_CATEGORY, category.ordinal());
        return bundle;
    }

    public static BodyDataCategoriesFragment newInstance(Bundle bundle) {
        BodyDataCategoriesFragment fragment = new BodyDataCategoriesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_body_data_categories;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Read with UserCompact.CREATOR, matching what createBundle marshalled. openCategory uses
        // its id and full name.
        mUser = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_USER), UserCompact.CREATOR);

        LinearLayout categoriesLayout = view.findViewById(R.id.body_data_categories);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Category category : Category.values()) {
            // Inflated without attaching, then added with match-parent width and wrap-content
            // height.
            AppCompatTextView row = (AppCompatTextView) inflater.inflate(R.layout.item_body_data_category, categoriesLayout, false);
            row.setText(category.mTitleResId);
            row.setOnClickListener(v -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    openCategory(category);
                }
            });
            categoriesLayout.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // savedInstanceState is null only on first creation, so a recreated screen does not open
        // the category again.
        if (savedInstanceState == null && args.containsKey(BUNDLE_KEY_CATEGORY)) {
            openCategory(Category.values()[args.getInt(BUNDLE_KEY_CATEGORY)]);
        }
    }

    private void openCategory(Category category) {
        // The list receives the user id and the category's data type. The user's full name and the
        // category title go to the GenericActivity.
        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                BodyDataListFragment.createBundle(mUser.id, category.mBodyDataType),
                mUser.getAuthorFullName(), getString(category.mTitleResId)));
    }
}
