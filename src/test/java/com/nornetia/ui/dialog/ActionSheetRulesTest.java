package com.nornetia.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rule the action sheets share: the value a row reports is its action's position in the enum,
 * and the screens get the action back from it (none for a value no action has).
 */
@RunWith(AndroidJUnit4.class)
public class ActionSheetRulesTest {

    @Test
    public void reportedValueGivesBackItsAction() {
        for (NewsFeedDialogFragment.Action action : NewsFeedDialogFragment.Action.values()) {
            // Every action survives the round trip from value back to action.
            assertSame(action, NewsFeedDialogFragment.getAction(action.getValue()));
        }
        // A value of 7 puts CONTENT_REPORT eighth in the enum. Reordering the enum changes the
        // reported values.
        assertEquals(7, NewsFeedDialogFragment.Action.CONTENT_REPORT.getValue());
        // values().length is one past the last position. Both this and -1 give no action.
        assertNull(NewsFeedDialogFragment.getAction(NewsFeedDialogFragment.Action.values().length));
        assertNull(NewsFeedDialogFragment.getAction(-1));
        // toString gives the action's localized label.
        assertEquals(ApplicationProvider.getApplicationContext().getString(R.string.content_report),
                NewsFeedDialogFragment.Action.CONTENT_REPORT.toString());
    }
}
