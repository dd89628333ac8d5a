/*
 * Answers stub-server forms on FormActivity and checks the outcome. Each test waits for the form's
 * text field, then moves on with onNextPage, passing the index of the next page. Form 1801 is
 * answered on its second page and then advanced again; the stub server must then list the answer
 * among the form's responses and report the form as finished. Form 1802 has no welcome step, so
 * its answer field comes first, and moving past it must still show the ending text.
 * Try-with-resources closes each controller when the test ends.
 */
package com.nornetia.misc;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.form.FormPreview;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.form.FormActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Forms: a form sent by a coach is answered on its screen, and the server holds the answer and
 * counts the form as finished.
 */
@RunWith(AndroidJUnit4.class)
public class FormTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void answeredFormIsHeldByTheServer() throws Exception {
        TestApp.logIn();
        FormPreview preview = new FormPreview();
        preview.id = "1801";
        try (ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                FormActivity.newInstance(FormActivity.createBundle(preview))).setup()) {
            FormActivity activity = controller.get();
            // The field appears only once the form is loaded from the server, so it is polled for.
            TestApp.waitUntil(() -> activity.findViewById(R.id.edittext) != null);
            activity.onNextPage(false, 1);
            ((EditText) activity.findViewById(R.id.edittext)).setText("A sprained ankle in May");
            activity.onNextPage(false, 2);
            // Sending happens after the last page, so the server is polled until the answer
            // arrives, and only then is the state checked.
            TestApp.waitUntil(() -> TestApp.serverGet("forms/1801/responses").contains("A sprained ankle in May"));
            assertEquals("finished", TestApp.serverJson("forms/1801/1").get("state").getAsString());
        }
    }

    @Test
    public void formWithoutWelcomeStepShowsItsEnding() throws Exception {
        TestApp.logIn();
        FormPreview preview = new FormPreview();
        preview.id = "1802";
        try (ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                FormActivity.newInstance(FormActivity.createBundle(preview))).setup()) {
            FormActivity activity = controller.get();
            // The ending page takes the welcome step's image, and this form has none.
            TestApp.waitUntil(() -> activity.findViewById(R.id.edittext) != null);
            ((EditText) activity.findViewById(R.id.edittext)).setText("Tuesday's long run");
            activity.onNextPage(false, 1);
            // Reaching this text shows the ending page was built even without the welcome step's
            // image.
            TestApp.waitShows(activity, "See you next month");
        }
    }
}
