/*
 * createBundle packs the type, date, meal id and an optional meal type. onCreate reads them back,
 * titles the toolbar from the meal type, and on first creation adds either BrowseMealsFragment or
 * BrowseFoodsFragment with the same three values. Any type other than TYPE_MEAL, including a
 * missing one, shows the foods.
 */
package com.nornetia.ui.nutrition;

import android.content.Intent;
import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.meal.MealType;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.food.BrowseFoodsFragment;
import com.nornetia.ui.meal.BrowseMealsFragment;
import com.nornetia.util.LogUtils;

/**
 * Screen adding nutrition to a diary day: the foods to browse (type 0) or the meals to browse
 * (type 1), for the given date and meal.
 */
public class DieteticActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(DieteticActivity.class);

    public static final int TYPE_FOOD = 0;
    public static final int TYPE_MEAL = 1;

    private static final String BUNDLE_KEY_TYPE = "dietetic_type";
    private static final String BUNDLE_KEY_DATE = "meal_date";
    private static final String BUNDLE_KEY_MEAL_ID = "meal_id";
    private static final String BUNDLE_KEY_MEAL_TYPE = "meal_type";

    /**
     * @param type   {@link #TYPE_FOOD} or {@link #TYPE_MEAL}
     * @param mealId the custom meal the foods go into, -1 for the diary
     */
    public static Bundle createBundle(int type, String date, long mealId, MealType mealType) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_TYPE, type);
        bundle.putString(BUNDLE_KEY_DATE, date);
        bundle.putLong(BUNDLE_KEY_MEAL_ID, mealId);
        // A null meal type leaves the key out. onCreate tests whether the key is present instead
        // of using a sentinel, so no int value is reserved for none.
        if (mealType != null) {
            bundle.putInt(BUNDLE_KEY_MEAL_TYPE, mealType.getValue());
        }
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), DieteticActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_generic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // A missing type defaults to the foods.
        int type = args.getInt(BUNDLE_KEY_TYPE, TYPE_FOOD);
        String date = args.getString(BUNDLE_KEY_DATE);
        long mealId = args.getLong(BUNDLE_KEY_MEAL_ID, -1L);
        // The meal type is stored with getValue and read back with MealType.fromInteger, so the
        // two must stay inverse.
        MealType mealType = args.containsKey(BUNDLE_KEY_MEAL_TYPE) ? MealType.fromInteger(args.getInt(BUNDLE_KEY_MEAL_TYPE)) : null;

        addBackActionToolbar(v -> exit());
        // With no meal type, the generic meal label is the title.
        setTitle(mealType != null ? mealType.toString() : getString(R.string.meal));

        // On recreation the existing fragment is kept and no second one is added.
        if (savedInstanceState == null) {
            if (type == TYPE_MEAL) {
                addFragment(BrowseMealsFragment.newInstance(date, mealId, mealType), BrowseMealsFragment.NAME, false);
            } else {
                addFragment(BrowseFoodsFragment.newInstance(date, mealId, mealType), BrowseFoodsFragment.NAME, false);
            }
        }
    }
}
