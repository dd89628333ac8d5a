/*
 * Exercises programs against the stub server, each test logged in first. It checks the browse list
 * and a program's page. It taps "plan" and opens the activity this starts, expecting a weekday on
 * the wizard's calendar. Finally it adds a program version through `ProgramJob` and reads it back
 * through the REST API.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.model.DaysWeek;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.util.NetworkUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Programs: browse, open, plan through the wizard, and a program planned into the user's programs through ProgramJob. */
@RunWith(AndroidJUnit4.class)
public class ProgramsTest {

    /**
     * Gives each test its own stub server, so a program added in one test does not carry over to
     * another.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test, since the program screens and the add job are used as a logged-in
     * user.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void browseShowsSeedPrograms() {
        // The programs URL is built from a single path segment, and `null` is passed as the
        // bundle's second argument.
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("programs"), null))),
                "Strength basics");
    }

    @Test
    public void openShowsTheProgram() {
        // Program 801 is expected to open under the name "Couch to 5K".
        TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                ProgramForm.createBundle(801, -1))), "Couch to 5K");
    }

    @Test
    public void planOpensTheWizardOnTheProgramsCalendar() {
        GenericActivity page = TestApp.waitShows(TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                ProgramForm.createBundle(802, -1))), "Strength basics");
        // Taps the button labelled with the "plan" string, read from resources so the check
        // follows the wording.
        TestApp.clickText(page.getWindow().getDecorView(), page.getString(R.string.plan));
        // Robolectric does not run started activities, so the test takes the recorded intent and
        // opens the wizard from it.
        PlanWizardActivity wizard = TestApp.open(shadowOf(page).getNextStartedActivity());
        // The wizard is expected to show the first entry of the weekday list.
        TestApp.waitShows(wizard, DaysWeek.getList().get(0).toString());
    }

    @Test
    public void addStoresTheUsersProgram() {
        AddProgramRequestParams params = new AddProgramRequestParams();
        // The program version is given as a string id.
        params.programVersionId = "802";
        params.date = "2015-03-09";
        // `-1` is passed to the job as given, and the event then carries the created program.
        ProgramJob.AddProgramEvent event = TestApp.run(ProgramJob.addProgram(params, -1), ProgramJob.AddProgramEvent.class);
        assertTrue(event.mIsSuccessful);

        // Reads the program back through the REST API by the event's id, so the check covers what
        // the server stored.
        Program stored = TestApp.fetch(sink -> TestApp.api().provideRestApiBrowse().getProgram(new RestApiBrowse.OnGetProgramListener() {
            @Override
            public void onResult(Program program) {
                sink.accept(program);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, event.mProgram.id, null, 1));
        // The stored name is that of program 802, the one added above.
        assertEquals("Strength basics", stored.name);
    }
}
