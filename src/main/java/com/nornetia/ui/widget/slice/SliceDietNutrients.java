/*
 * Builds a list of nutrient rows from a Nutrients object, rebuilding it from scratch on each
 * refreshNutrients call. Rows come in a fixed order, proximates then minerals then vitamins, and
 * each shows a name and a formatted amount. The access check is read once per refresh and decides,
 * for every premium row, whether its amount or a locked placeholder is shown. The certified mark
 * is separate state, hidden at construction and changed only by setCertified.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.util.HelpUtils;

import java.util.ArrayList;

/**
 * Slice of the nutrients of a food, meal or recipe: macronutrients, then minerals and vitamins,
 * each with its value for the chosen serving. The premium nutrients are locked for the users
 * without full access. A mark tells when the values are certified.
 */
public class SliceDietNutrients extends SliceView {

    private final LinearLayout mNutrientsLayout;
    private final View mCertifiedView;

    public SliceDietNutrients(Context context) {
        this(context, null);
    }

    public SliceDietNutrients(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNutrientsLayout = findViewById(R.id.slice_items);
        mCertifiedView = findViewById(R.id.slice_certified);
        // Starts hidden, so the mark shows only after an explicit setCertified(true).
        mCertifiedView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_diet_nutrients_view;
    }

    public void setCertified(boolean certified) {
        mCertifiedView.setVisibility(certified ? View.VISIBLE : View.GONE);
    }

    public void refreshNutrients(Nutrients nutrients) {
        // The list is cleared before the null check, so a null Nutrients leaves an empty list
        // instead of the previous rows.
        mNutrientsLayout.removeAllViews();
        if (nutrients == null) {
            return;
        }
        // Read once and shared by the three groups, so every premium row in one refresh is judged
        // the same way.
        boolean isFullAccess = HelpUtils.isFullAccessItem();
        addNutrients(nutrients.proximates, isFullAccess);
        addNutrients(nutrients.minerals, isFullAccess);
        addNutrients(nutrients.vitamins, isFullAccess);
    }

    private void addNutrients(ArrayList<? extends BasicNutrient> nutrients, boolean isFullAccess) {
        if (nutrients == null) {
            return;
        }
        for (BasicNutrient nutrient : nutrients) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.slice_nutrient_item, mNutrientsLayout, false);
            ((AppCompatTextView) row.findViewById(R.id.title)).setText(nutrient.name);
            String value;
            if (nutrient.isPremium && !isFullAccess) {
                value = getContext().getString(R.string.lists_premium_value);
            } else {
                // The computed amount wins over the raw value when it is not empty. Example:
                // computed empty, value "12" and unit "g" give "12 g"; with no unit the result is
                // "12"; with neither amount the result is "-" and the unit is dropped.
                String amount = !TextUtils.isEmpty(nutrient.computed) ? nutrient.computed : nutrient.value;
                value = TextUtils.isEmpty(amount) ? "-" : amount + (!TextUtils.isEmpty(nutrient.unit) ? " " + nutrient.unit : "");
            }
            ((AppCompatTextView) row.findViewById(R.id.value)).setText(value);
            mNutrientsLayout.addView(row);
        }
    }
}
