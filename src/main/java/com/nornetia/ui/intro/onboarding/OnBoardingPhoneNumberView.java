/*
 * Collects a dial code and a phone number, checks each, and on success keeps the dial code, the
 * number and a country code in static fields read through the getters. Both checks run on each
 * click, so both fields can show errors, and nothing is kept unless both pass. The kept dial code
 * always starts with "+", and the country code comes from the device's default locale at the time
 * of the click, not from the dial code typed.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;

import java.io.Serializable;
import java.util.Locale;

/**
 * Onboarding step where the user gives a phone number with its international dial code.
 */
public class OnBoardingPhoneNumberView extends BaseFormView {

    /**
     * Null until the step is first passed; the dial code and number refill the fields when the
     * page is bound again.
     */
    private static String sPhoneNumber;
    private static String sCountryCode;
    private static String sPhoneDialCode;

    private EditText mDialCodeEditText;
    private EditText mPhoneNumberEditText;

    public static String getPhoneNumber() {
        return sPhoneNumber;
    }

    /**
     * ISO code of the country of the number, such as "FR".
     */
    public static String getCountryCode() {
        return sCountryCode;
    }

    /**
     * International dial code, such as "+33".
     */
    public static String getPhoneDialCode() {
        return sPhoneDialCode;
    }

    public OnBoardingPhoneNumberView(Context context) {
        super(context);
    }

    public OnBoardingPhoneNumberView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_phone_fields;
    }

    @Override
    protected void bindFields(View root) {
        mDialCodeEditText = root.findViewById(R.id.onboarding_phone_dial_code);
        mPhoneNumberEditText = root.findViewById(R.id.onboarding_phone_number);
        mDialCodeEditText.setText(sPhoneDialCode);
        mPhoneNumberEditText.setText(sPhoneNumber);
    }

    @Override
    protected void onFooterButtonClick() {
        String dialCode = mDialCodeEditText.getText().toString().trim();
        String number = mPhoneNumberEditText.getText().toString().trim();
        boolean valid = true;
        // The whole text must be one to four digits with an optional leading plus: "33" and "+33"
        // pass, while "+" alone or "+12345" fail.
        if (!dialCode.matches("\\+?[0-9]{1,4}")) {
            mDialCodeEditText.setError(getContext().getString(R.string.onboarding_dial_code_invalid));
            valid = false;
        }
        // The empty check comes first and reports a blank field with the same error as a malformed
        // one.
        if (TextUtils.isEmpty(number) || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            mPhoneNumberEditText.setError(getContext().getString(R.string.onboarding_phone_invalid));
            valid = false;
        }
        if (valid) {
            // A dial code typed as "33" is kept as "+33"; one typed as "+33" is kept unchanged.
            sPhoneDialCode = dialCode.startsWith("+") ? dialCode : "+" + dialCode;
            sPhoneNumber = number;
            // getCountry() gives an empty string when the default locale carries no country.
            sCountryCode = Locale.getDefault().getCountry();
            nextPage(false, mPosition);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_phone_title);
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
        // Removes the error marks only; the typed and kept values stay.
        mDialCodeEditText.setError(null);
        mPhoneNumberEditText.setError(null);
    }
}
