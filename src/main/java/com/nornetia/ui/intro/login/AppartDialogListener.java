/*
 * Maps the buttons of an alert dialog onto a LoginConnectViewAppart. Negative and positive both
 * call failedProcess(true, false, null). Positive then also opens the signup screen with a fade
 * and calls exit on the view. Cancel does nothing.
 */
package com.nornetia.ui.intro.login;

import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.util.UIUtils;

class AppartDialogListener implements AlertDialogFragment.OnActionDialogSelectedListener {
    final LoginConnectViewAppart appart;

    AppartDialogListener(LoginConnectViewAppart v) {
        appart = v;
    }

    @Override
    public void onNegativeClick() {
        appart.failedProcess(true, false, null);
    }

    @Override
    public void onPositiveClick() {
        appart.failedProcess(true, false, null);
        UIUtils.startActivityFade(appart.getActivity(), SignupActivity.newInstance());
        appart.exit();
    }

    @Override
    public void onCancelClick() {

    }
}
