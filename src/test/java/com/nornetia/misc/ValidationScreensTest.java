/*
 * Checks the email and policy validation pages shown in a GenericActivity, and that the email
 * page's image carousel empties once its adapter's data is set to null. Both tests log in, open a
 * page through TestApp and wait for a string resource to appear. The second test finds the
 * carousel by walking the view tree, then waits for one child. It then calls the adapter's setData
 * by reflection and forces a new layout.
 */
package com.nornetia.misc;

import android.view.View;
import android.view.ViewGroup;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.validation.EmailValidationFragment;
import com.nornetia.ui.author.user.validation.PolicyValidationFragment;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;

import static androidx.test.core.app.ApplicationProvider.getApplicationContext;

/**
 * The full-screen validation pages that a premium action or the server's policy opens: each shows
 * its page under the toolbar that the screen moves below the status bar; a page's images cleared
 * once shown leave its carousel empty.
 */
@RunWith(AndroidJUnit4.class)
public class ValidationScreensTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void emailAndPolicyValidationPagesShow() {
        TestApp.logIn();
        // Each page gets true as its only bundle argument, and passes once its action text shows.
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.EMAIL_VALIDATION, EmailValidationFragment.createBundle(true)),
                getApplicationContext().getString(R.string.email_validation_send_again));
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.POLICY_VALIDATION, PolicyValidationFragment.createBundle(true)),
                getApplicationContext().getString(R.string.policy_validation_accept));
    }

    @Test
    public void pageImagesClearedOnceShownLeaveAnEmptyCarousel() throws Exception {
        TestApp.logIn();
        GenericActivity screen = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.EMAIL_VALIDATION, EmailValidationFragment.createBundle(true)),
                getApplicationContext().getString(R.string.email_validation_send_again));
        ViewPager images = imagePager(screen.getWindow().getDecorView());
        // One child means the ViewPager has built a view for the page's image.
        TestApp.waitUntil("the page's image shown", () -> images.getChildCount() == 1);

        // setData is looked up on the adapter's runtime class, with a PresentationPageImages
        // parameter; setAccessible lets the call through even if that class is not public.
        Method setData = images.getAdapter().getClass().getMethod("setData", PresentationPageImages.class);
        setData.setAccessible(true);
        // The cast to Object makes null one argument instead of a null varargs array.
        setData.invoke(images.getAdapter(), (Object) null);
        // A new layout pass lets the pager drop the views the emptied adapter no longer backs.
        images.requestLayout();
        TestApp.waitUntil("the image taken away", () -> images.getChildCount() == 0);
    }

    /** The page's image carousel (the pages themselves are in a ViewPager2). */
    private static ViewPager imagePager(View view) {
        // Depth-first search that returns the first ViewPager in child order, or null when there
        // is none.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        // The loop condition checks both the type and the bounds, so a plain View runs no
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = imagePager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
