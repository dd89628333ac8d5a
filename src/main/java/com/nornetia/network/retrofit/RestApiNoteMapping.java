/*
 * Declares the note endpoints for Retrofit: a note list read from a full address given by @Url,
 * one note by numeric id, and a favorite flag set by PUT and cleared by DELETE on the same path.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.note.Note;
import com.nornetia.model.note.NotesList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

interface RestApiNoteMapping {

    @GET
    Call<NotesList> getNotesList(@Url String url);

    @PUT("notes/favorites/{id}")
    Call<Void> addFavoriteNote(@Path("id") long noteId);

    @DELETE("notes/favorites/{id}")
    Call<Void> removeFavoriteNote(@Path("id") long noteId);

    @GET("notes/{id}")
    Call<Note> getNote(@Path("id") long noteId);
}
