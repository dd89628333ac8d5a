/*
 * Collects a height and a weight as text, checks each against a fixed range and keeps them in
 * static strings that outlive the page view, refill the fields when the page is bound again and
 * are read through the static getters. Both fields are checked on each click, so both can show an
 * error at once, and only when both pass are the values kept and the flow moved on. clear removes
 * the error marks but keeps the values.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.util.HelpUtils;

import java.io.Serializable;

/**
 * Onboarding step where the user gives a height in centimetres and a weight in kilograms.
 */
public class OnBoardingBodyView extends BaseFormView {

    /**
     * Kept as the trimmed text typed, not as numbers; null until the step is first passed.
     */
    private static String sBodyHeight;
    private static String sBodyWeight;

    private EditText mHeightEditText;
    private EditText mWeightEditText;

    public static String getBodyHeight() {
        return sBodyHeight;
    }

    public static String getBodyWeight() {
        return sBodyWeight;
    }

    public OnBoardingBodyView(Context context) {
        super(context);
    }

    public OnBoardingBodyView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_body_fields;
    }

    @Override
    protected void bindFields(View root) {
        mHeightEditText = root.findViewById(R.id.onboarding_height);
        mWeightEditText = root.findViewById(R.id.onboarding_weight);
        // Refills the fields with the last pair accepted, or leaves them empty on a first visit.
        mHeightEditText.setText(sBodyHeight);
        mWeightEditText.setText(sBodyWeight);
    }

    @Override
    protected void onFooterButtonClick() {
        // Both checks always run, so each wrong field gets its own error; valid stays true only if
        // neither fails.
        boolean valid = true;
        String height = mHeightEditText.getText().toString().trim();
        String weight = mWeightEditText.getText().toString().trim();
        // Plausible ranges for an adult or a teenager.
        if (TextUtils.isEmpty(height) || HelpUtils.toInt(height) < 100 || HelpUtils.toInt(height) > 250) {
            mHeightEditText.setError(getContext().getString(R.string.onboarding_height_invalid));
            valid = false;
        }
        // Bounds are inclusive: "100" to "250" passes for height and "30" to "300" for weight, so
        // "175" and "70" pass while "95" or "301" is refused.
        if (TextUtils.isEmpty(weight) || HelpUtils.toInt(weight) < 30 || HelpUtils.toInt(weight) > 300) {
            mWeightEditText.setError(getContext().getString(R.string.onboarding_weight_invalid));
            valid = false;
        }
        if (valid) {
            // The two values are kept only together, so a click that fails leaves the previous
            // pair in place.
            sBodyHeight = height;
            sBodyWeight = weight;
            nextPage(false, mPosition);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_body_title);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    public void clear() {
        mHeightEditText.setError(null);
        mWeightEditText.setError(null);
    }
}
