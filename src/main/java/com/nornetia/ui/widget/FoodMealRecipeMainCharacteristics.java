/*
 * Inflates a layout of energy and macronutrient text views and fills them from strings the host
 * has already formatted; only the percentages are formatted here. The energy unit label is read
 * from EnergyUnits when the view is built and read again on every setEnergy call, so a unit change
 * made in between shows up with the next energy value. The percentage labels are made visible by
 * setNutrientsDistribution.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.EnergyUnits;

/**
 * The main nutrition figures of a food, meal or recipe side by side: energy (in the user's unit),
 * carbohydrates, proteins and fats.
 */
public class FoodMealRecipeMainCharacteristics extends LinearLayoutCompat {

    /**
     * Each reference is looked up once in init; findViewById returns null for an id the layout
     * lacks, so the setters rely on the layout holding all eight views.
     */
    private AppCompatTextView mEnergyTextView;
    private AppCompatTextView mEnergyScaleTextView;
    private AppCompatTextView mCarbohydratesTextView;
    private AppCompatTextView mProteinsTextView;
    private AppCompatTextView mFatsTextView;
    private AppCompatTextView mCarbohydratesPercentTextView;
    private AppCompatTextView mProteinsPercentTextView;
    private AppCompatTextView mFatsPercentTextView;

    public FoodMealRecipeMainCharacteristics(Context context) {
        super(context);
        init(context);
    }

    public FoodMealRecipeMainCharacteristics(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoodMealRecipeMainCharacteristics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_main_characteristics, this, true);

        mEnergyTextView = findViewById(R.id.energy);
        mEnergyScaleTextView = findViewById(R.id.energy_scale);
        mCarbohydratesTextView = findViewById(R.id.carbohydrates);
        mProteinsTextView = findViewById(R.id.proteins);
        mFatsTextView = findViewById(R.id.fats);
        mCarbohydratesPercentTextView = findViewById(R.id.carbohydrates_percent);
        mProteinsPercentTextView = findViewById(R.id.proteins_percent);
        mFatsPercentTextView = findViewById(R.id.fats_percent);

        // Set here as well so the unit shows even if setEnergy is never called.
        mEnergyScaleTextView.setText(EnergyUnits.getCurrentEnergyUnit().toAbbrString());
    }

    /**
     * @param energy in the user's energy unit
     */
    public void setEnergy(String energy) {
        mEnergyTextView.setText(energy);
        mEnergyScaleTextView.setText(EnergyUnits.getCurrentEnergyUnit().toAbbrString());
    }

    public void setCarbohydrates(String carbohydrates) {
        mCarbohydratesTextView.setText(carbohydrates);
    }

    public void setProteins(String proteins) {
        mProteinsTextView.setText(proteins);
    }

    public void setFats(String fats) {
        mFatsTextView.setText(fats);
    }

    /**
     * Shares of the energy given by carbohydrates, proteins and fats, in percent, shown under
     * each figure.
     */
    public void setNutrientsDistribution(int percentCarbs, int percentProts, int percentFats) {
        // The three numbers are shown as given; nothing here checks that they lie between 0 and
        // 100 or add up to 100.
        setPercent(mCarbohydratesPercentTextView, percentCarbs);
        setPercent(mProteinsPercentTextView, percentProts);
        setPercent(mFatsPercentTextView, percentFats);
    }

    private void setPercent(AppCompatTextView textView, int percent) {
        // Builds a label such as "45 %", with a space before the sign, and reveals it.
        textView.setText(percent + " %");
        textView.setVisibility(VISIBLE);
    }
}
