/*
 * Declares the note requests: a paged notes list, one note by its long id, and adding or removing
 * a favourite; each returns a plain Object and declares its own listener with onResult and
 * onFailure.
 */
package com.nornetia.network;

import com.nornetia.model.note.Note;
import com.nornetia.model.note.NotesList;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of Nornetia Note section
 */
public interface RestApiNote extends RestApiBase {

    String SERVICE_NOTES = "notes";

    String FILTER_BY_TYPE = "type";
    /**
     * Same text as the nutrition interface's FILTER_BY_LIST_TYPE_FAVORITE, but the two are
     * separate constants.
     */
    String FILTER_BY_TYPE_FAVORITE = "favorite";
    /**
     * Also declared by the news-feed and notification interfaces; a class implementing two of them
     * must qualify it.
     */
    String FILTER_BY_FILTER_ID = "filter_id";


    // Get notes list
    Object getNotesList(OnGetNotesListListener listener, String pageUrl, String filterId, boolean onlyFavoritesShown);

    interface OnGetNotesListListener {
        void onResult(Pagination pagination, NotesList notesList);

        void onFailure(GenericException exception);
    }

    // Get user's one note
    Object getNote(OnGetNoteListener listener, long noteId);

    interface OnGetNoteListener {
        void onResult(Note note);

        void onFailure(GenericException exception);
    }

    // Add favorite note
    Object addFavoriteNote(OnAddFavoriteNoteListener listener, long noteId);

    interface OnAddFavoriteNoteListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Remove favorite note
    Object removeFavoriteNote(OnRemoveFavoriteNoteListener listener, long noteId);

    interface OnRemoveFavoriteNoteListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }
}
