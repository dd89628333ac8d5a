/*
 * Collects a postal code, which must not be blank, and an optional club code, and keeps both in
 * static strings that refill the fields when the page is bound again and are read through the
 * static getters. A blank postal code stops the click with an error on its field; otherwise both
 * values are kept and the flow moves on.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;

import java.io.Serializable;

/**
 * Onboarding step where the user gives a postal code and, when a member of one, the code of the
 * club.
 */
public class OnBoardingClubView extends BaseFormView {

    /**
     * Either null or a non-blank trimmed code, since blank input is stored as null.
     */
    private static String sClubId;
    private static String sPostalCode;

    private EditText mPostalCodeEditText;
    private EditText mClubIdEditText;

    public static String getClubId() {
        return sClubId;
    }

    public static String getPostalCode() {
        return sPostalCode;
    }

    public OnBoardingClubView(Context context) {
        super(context);
    }

    public OnBoardingClubView(Context context, int position, int size) {
        super(context, position, size);
    }

    @Override
    protected void init() {
        super.init();
        mFooterButton.setText(getContext().getString(R.string.next));
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.onboarding_club_fields;
    }

    @Override
    protected void bindFields(View root) {
        mPostalCodeEditText = root.findViewById(R.id.onboarding_postal_code);
        mClubIdEditText = root.findViewById(R.id.onboarding_club_id);
        mPostalCodeEditText.setText(sPostalCode);
        mClubIdEditText.setText(sClubId);
    }

    @Override
    protected void onFooterButtonClick() {
        String postalCode = mPostalCodeEditText.getText().toString().trim();
        // The text is trimmed first, so spaces alone count as empty; returning here leaves both
        // kept values as they were.
        if (TextUtils.isEmpty(postalCode)) {
            mPostalCodeEditText.setError(getContext().getString(R.string.onboarding_postal_code_invalid));
            return;
        }
        String clubId = mClubIdEditText.getText().toString().trim();
        sPostalCode = postalCode;
        // The club is optional.
        sClubId = TextUtils.isEmpty(clubId) ? null : clubId;
        nextPage(false, mPosition);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.onboarding_club_title);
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
        // Only the postal code field is ever given an error, so it is the only one cleared.
        mPostalCodeEditText.setError(null);
    }
}
