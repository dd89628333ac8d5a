package com.nornetia.misc;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.validation.EmailValidationFragment;
import com.nornetia.ui.author.user.validation.PolicyValidationFragment;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import static androidx.test.core.app.ApplicationProvider.getApplicationContext;

/**
 * The full-screen validation pages that a premium action or the server's policy opens: each shows
 * its page under the toolbar that the screen moves below the status bar.
 */
@RunWith(AndroidJUnit4.class)
public class ValidationScreensTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void emailAndPolicyValidationPagesShow() {
        TestApp.logIn();
        // Each page is checked by its own button text, so a screen that opens without its page
        // fails.
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.EMAIL_VALIDATION, EmailValidationFragment.createBundle(true)),
                getApplicationContext().getString(R.string.email_validation_send_again));
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.POLICY_VALIDATION, PolicyValidationFragment.createBundle(true)),
                getApplicationContext().getString(R.string.policy_validation_accept));
    }
}
