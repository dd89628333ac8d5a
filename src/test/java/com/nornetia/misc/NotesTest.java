/*
 * Covers notes against the stub server. One test opens the notes list and waits for its two rows,
 * then opens note 1701 and waits for its text. The other fetches note 1701 through the REST API,
 * sets favorite, queues NoteJob.setFavoriteNote in the job manager, and polls the server until the
 * note reads back as favorite.
 */
package com.nornetia.misc;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.note.NoteJob;
import com.nornetia.model.note.Note;
import com.nornetia.model.note.NotePreview;
import com.nornetia.network.RestApiNote;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.note.NoteForm;
import com.nornetia.ui.note.NotesListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Notes: the list shows the user's notes, a note opens, and marking it favorite through the app's
 * job is kept by the server.
 */
@RunWith(AndroidJUnit4.class)
public class NotesTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void notesAreListedAndOpen() {
        TestApp.logIn();
        RecyclerView list = TestApp.open(GenericActivity.GenericType.NOTES, NotesListFragment.createBundle(false)).findViewById(R.id.paging_list);
        // Rows load after the screen opens, so the count is polled for until it reaches the stub
        // server's two notes.
        TestApp.waitUntil("the notes", () -> TestApp.rows(list) == 2);
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.NOTE, NoteForm.createBundle(new NotePreview(1701))), "Keep squats below parallel");
    }

    @Test
    public void favoriteNoteIsSaved() {
        TestApp.logIn();
        Note note = serverNote(1701);
        note.favorite = true;
        MyApplication.getInstance().getJobManager().addJobInBackground(NoteJob.setFavoriteNote(note));
        // The job runs in the background, so each poll fetches a fresh copy from the server.
        TestApp.waitUntil(() -> serverNote(1701).favorite);
    }

    /**
     * Feeds the fetched note into TestApp.fetch's sink. A failure throws an AssertionError, so an
     * API error fails the test instead of leaving the sink unfed.
     */
    private static Note serverNote(long id) {
        return TestApp.fetch(sink -> TestApp.api().provideRestApiNote().getNote(new RestApiNote.OnGetNoteListener() {
            @Override
            public void onResult(Note result) {
                sink.accept(result);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, id));
    }
}
