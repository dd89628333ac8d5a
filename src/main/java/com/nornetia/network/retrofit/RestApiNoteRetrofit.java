/*
 * Sends note requests through a Retrofit client and reports each outcome to a listener supplied by
 * the caller. Every public method stores its listener in a field and builds a RestApiNoteMapping
 * proxy from mRestCore's client. It hands the resulting Call and a ResponseInterface to a helper
 * inherited from RestApiBaseRetrofit, then returns the Call so the caller can cancel it. The list
 * and single-note methods use onAsyncResponse and drop results once the Call is canceled. The two
 * favorite methods use onSyncResponse, skip that check and reduce success to a ResultCode.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.StatusError;
import com.nornetia.model.note.Note;
import com.nornetia.model.note.NotesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNote;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;

public class RestApiNoteRetrofit extends RestApiBaseRetrofit implements RestApiNote {

    /**
     * Constructor
     */

    public RestApiNoteRetrofit(RestCore restCore) {
        super(restCore);
    }

    /**
     * RestApiNote implementation
     */

    private OnGetNotesListListener mOnGetNotesListListener;
    /**
     * Each listener field holds only the listener from the latest call of its kind. If a second
     * request of the same kind starts before the first answers, both responses go to the second
     * listener.
     */
    private OnGetNoteListener mOnGetNoteListener;
    private OnAddFavoriteNoteListener mOnAddFavoriteNoteListener;
    private OnRemoveFavoriteNoteListener mOnRemoveFavoriteNoteListener;

    @Override
    public Call getNotesList(OnGetNotesListListener listener, String pageUrl, String filterId, final boolean onlyFavoritesShown) {
        mOnGetNotesListListener = listener;
        // An empty or null pageUrl makes the method build the base notes URL; a non-empty one is
        // used as given.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = NetworkUtils.getBaseServerUrl("notes");
        }

        // filter_id and type=favorite are appended to any URL, whether built here or passed in.
        // With filterId "7" and onlyFavoritesShown true, filter_id is added first and then type.
        if (!TextUtils.isEmpty(filterId)) {
            pageUrl = NetworkUtils.formatUrlParameters(pageUrl, "filter_id", filterId);
        }

        if (onlyFavoritesShown) {
            pageUrl = NetworkUtils.formatUrlParameters(pageUrl, "type", "favorite");
        }

        final String finalPageUrl = pageUrl;
        // Creating a Retrofit Call does not send it. The mapping proxy is rebuilt from the client
        // on every request.
        final Call call = mRestCore.getClient().create(RestApiNoteMapping.class).getNotesList(finalPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NotesList>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, NotesList value) {
                // Together these checks drop the result once the returned Call is canceled, so a
                // caller that cancels hears nothing further. The same guard opens each callback
                // here and in getNote.
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNotesListListener.onResult(pagination, value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                // Both an HTTP error with its StatusError and a bare Throwable reach the
                // listener's single onFailure, each wrapped in a GenericException.
                mOnGetNotesListListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNotesListListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call getNote(OnGetNoteListener listener, long noteId) {
        mOnGetNoteListener = listener;
        final Call call = mRestCore.getClient().create(RestApiNoteMapping.class).getNote(noteId);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Note>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Note value) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNoteListener.onResult(value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNoteListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNoteListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call addFavoriteNote(OnAddFavoriteNoteListener listener, long noteId) {
        mOnAddFavoriteNoteListener = listener;
        // Unlike the two methods above, this Void Call goes to onSyncResponse, and its callbacks
        // carry no cancellation check.
        final Call<Void> call = mRestCore.getClient().create(RestApiNoteMapping.class).addFavoriteNote(noteId);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void value) {

                RestApiBase.ResultCode result = RestApiBase.ResultCode.ERROR;
                // Only HTTP 204 counts as success. A 200 still reaches onSuccessful but is
                // reported as ResultCode.ERROR through onResult, not through onFailure.
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    result = RestApiBase.ResultCode.SUCCESS;
                }
                mOnAddFavoriteNoteListener.onResult(result);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnAddFavoriteNoteListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnAddFavoriteNoteListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call removeFavoriteNote(OnRemoveFavoriteNoteListener listener, long noteId) {
        mOnRemoveFavoriteNoteListener = listener;
        // Mirrors addFavoriteNote, with the same rule that only a 204 counts as success.
        final Call<Void> call = mRestCore.getClient().create(RestApiNoteMapping.class).removeFavoriteNote(noteId);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void value) {

                RestApiBase.ResultCode result = RestApiBase.ResultCode.ERROR;
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    result = RestApiBase.ResultCode.SUCCESS;
                }
                mOnRemoveFavoriteNoteListener.onResult(result);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnRemoveFavoriteNoteListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnRemoveFavoriteNoteListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }
}
