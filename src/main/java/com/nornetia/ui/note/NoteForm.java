/*
 * Shows one note in a content form. The arguments carry a marshalled note preview, which seeds
 * mNote so the note id is known before the full note is fetched. onViewCreated closes other open
 * forms for the same note, sets the static texts and starts loading. getNote then fetches the
 * note, and refreshNote fills the date, HTML content, images, author and file list. mNote is
 * shared state: the fetched note replaces it, the favorite menu hooks read and toggle it, and the
 * EventBus handlers use its id to refetch or exit.
 */
package com.nornetia.ui.note;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.note.NoteJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.note.Note;
import com.nornetia.model.note.NotePreview;
import com.nornetia.network.RestApiNote;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.NoteEvent;
import com.nornetia.ui.event.NoteNotFoundEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceFilesList;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class NoteForm extends ContentFormFragment {

    private static final String TAG = LogUtils.makeLogTag(NoteForm.class);

    /**
     * Name carried by CloseActivitiesEvent and NoteNotFoundEvent so that only forms of this type
     * react to them.
     */
    public static final String NAME = "NoteForm";

    public static final String BUNDLE_KEY_NOTE_PREVIEW = "note_preview";

    /**
     * Call id handed to mMultiWSCallsFilter, which decides whether another getNote request may
     * start.
     */
    private static final int GET_NOTE_CALL = 1;

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mDateIndicationTextView;
    private AppCompatTextView mDescriptionTextView;
    private SliceCreatedBy mCreatedByView;
    private SliceFilesList mFilesListView;

    /**
     * Holds only preview data until the first successful fetch, when refreshNote replaces it with
     * the server's note.
     */
    private Note mNote;

    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    private final MultiWSCallsFilter mMultiWSCallsFilter = new MultiWSCallsFilter();

    /**
     * Delegates with -1 as the notification id.
     */
    public static Bundle createBundle(NotePreview notePreview) {
        return createBundle(notePreview, -1);
    }

    /**
     * The preview is stored as a marshalled byte array, and onViewCreated unmarshals it with
     * NotePreview.CREATOR; the notification id is stored under a separate key and is not read back
     * in this class.
     */
    public static Bundle createBundle(NotePreview notePreview, long notifId) {
        Bundle args = new Bundle();
        args.putByteArray(BUNDLE_KEY_NOTE_PREVIEW, ParcelableUtils.marshall(notePreview));
        args.putLong("notif_id", notifId);
        return args;
    }

    public static NoteForm newInstance(Bundle bundle) {
        NoteForm fragment = new NoteForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Get extra
        Bundle args = getArguments();
        // Built before calling super, so mNote and its id exist before any inherited setup runs;
        // the view fields are filled by bindChildForm and are touched only after super returns.
        mNote = new Note(ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_NOTE_PREVIEW),
                NotePreview.CREATOR));

        // Call super
        super.onViewCreated(view, savedInstanceState);

        // Needed for onCreateOptionsMenu to be called and inflate the note menu.
        setHasOptionsMenu(true);

        // - Close all notes/#mNoteId
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mNote.id, new String[]{NAME}));

        // Set Title
        setTitle(getString(R.string.note_and_files));
        // Set Title Content
        mTitleTextView.setText(getString(R.string.note_and_files));
        // Makes links in the HTML content that refreshNote sets clickable.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mFilesListView.setHeader(getString(R.string.files));

        // Load note's form
        startDataLoading();
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.note_form;
    }

    @Override
    protected void bindChildForm(View form) {
        mTitleTextView = (AppCompatTextView) form.findViewById(R.id.title);
        mDescriptionTextView = (AppCompatTextView) form.findViewById(R.id.note);
        mCreatedByView = (SliceCreatedBy) form.findViewById(R.id.created_by);
        mDateIndicationTextView = (AppCompatTextView) form.findViewById(R.id.date_indication);
        mFilesListView = (SliceFilesList) form.findViewById(R.id.files);
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get note
                getNote();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {

        // Get note
        getNote();
    }

    /**
     * Returns without doing anything when offline or when the call filter refuses GET_NOTE_CALL;
     * otherwise it shows a waiting popup and keeps the pending request in
     * mNetworkPendingGetRequest. Both callbacks check isAdded, so a reply that arrives after the
     * fragment has left its activity touches no views.
     */
    private void getNote() {

        if (!isConnectivityAvailable() || !mMultiWSCallsFilter.isCallEnable(GET_NOTE_CALL)) {
            return;
        }

        showWaitingPopup();

        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNote().getNote(new RestApiNote.OnGetNoteListener() {
            @Override
            public void onResult(Note note) {

                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getNote() #" + mNote.id);
                    destroyCurrentDialog();

                    refreshNote(note);
                }
            }

            @Override
            public void onFailure(GenericException ex) {

                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getNote() #" + mNote.id + " " + ex.toString(), ex);
                    destroyCurrentDialog();

                    // A 404 means the note no longer exists: the user is told, NoteNotFoundEvent
                    // lets other open forms for this id exit, and this form exits too. Any other
                    // status only reports the data as not treated.
                    if (ex.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {

                        // Advise
                        showTipMessage(getString(R.string.note_not_found));

                        EventBus.getDefault().post(new NoteNotFoundEvent(mUniqueId, mNote.id));

                        // Finish activity
                        exit();
                    } else {

                        // show-up internal error message
                        adviseDataTreatment(false);
                    }
                }
            }
        }, mNote.id);
    }

    /**
     * mNote is replaced before the views are filled, so the click listener and the menu hooks see
     * the new note. Any exception while filling is logged, sent to Crashlytics and turned into
     * adviseDataTreatment(false) instead of a crash.
     */
    private void refreshNote(Note note) {

        mNote = note;

        try {
            // Set date indication
            mDateIndicationTextView.setText(
                    UIUtils.formatIndication(
                            TimeUnits.timeTagToString(mNote.getDateTime(), DateTime.now()),
                            android.R.color.white,
                            UIUtils.getDpAsPixels(24), R.drawable.ic_calendar,
                            getContext()));

            // Set note
            mDescriptionTextView.setText(CompatUtils.fromHtml(mNote.content));

            // Set large wide picture into slider
            setImages(UIUtils.getLargeWideImageUrl(mNote.images));

            // Set created by
            mCreatedByView.setTitle(getString(R.string.created_by_someone));
            mCreatedByView.setAuthor(mNote.author, this);

            // Set files
            mFilesListView.setFiles(mNote.files, new PagingList.OnItemListClickListener() {
                @Override
                public void onItemClick(int position, boolean isLongClick) {
                    // Reads mNote.files when the click happens, so it uses the files of the note
                    // most recently set by refreshNote.
                    HelpUtils.openUrl(NoteForm.this, mNote.files.get(position).url);
                }
            });

            // Refresh menu buttons
            setBottomBarButtons();

            // Success is reported only after every view has been filled without an exception.
            adviseDataTreatment(true);

        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "refreshNote() failed: ", ex);
            CrashlyticsUtils.log(TAG, ex);

            adviseDataTreatment(false);
        }
    }

    @Override
    protected void setBottomBarButtons() {

        // This form adds no bottom bar buttons of its own, so clearing leaves the bar empty before
        // its visibility is refreshed.
        clearBottomBarButtons();

        // Refresh menu
        refreshBottomBarVisibility();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflated before super runs, so the inherited menu refresh sees these items.
        menuInflater.inflate(R.menu.menu_note_form, menu);

        // Refresh menu
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    protected boolean isFavoriteItemMenuEnable() {
        // mNote is assigned in onViewCreated, so the favorite item is enabled once the view
        // exists.
        return mNote != null;
    }

    @Override
    protected boolean isFavoriteItem() {
        return mNote != null && mNote.favorite;
    }

    /**
     * When online, the local flag is flipped first and the background job gets the updated note.
     * When offline, an error is shown and the flag stays as it was.
     */
    @Override
    protected void setFavoriteItem() {

        if (NetworkUtils.isConnectivityAvailable()) {
            mNote.setFavorite(!mNote.favorite);
            MyApplication.getInstance().getJobManager().addJobInBackground(NoteJob.setFavoriteNote(mNote));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    /**
     * Get multi call when update note from other activity.
     *
     * @param noteEvent contain note id.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteEvent noteEvent) {

        LogUtils.LOGD(TAG, "NoteEvent received");

        // Refetches only for this note's id, and getNote may still skip the request because of the
        // call filter.
        if (mNote != null && noteEvent.mNoteId == mNote.id) {
            getNote();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onEvent(CloseActivitiesEvent closeActivitiesEvent) {

        // Exits when three things hold: the event names this form type, it comes from another
        // instance (a different mUniqueId), and it targets every note (-1) or this note's id.
        // Because onViewCreated posts such an event, opening a note closes any older form showing
        // the same note.
        if (closeActivitiesEvent.find(NAME) &&
                closeActivitiesEvent.mUniqueId != mUniqueId &&
                (closeActivitiesEvent.mDataId == -1 || (mNote != null && closeActivitiesEvent.mDataId == mNote.id))) {

            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onEvent(NoteNotFoundEvent noteNotFoundEvent) {

        // Only another instance's not-found report for the same note id closes this form; this
        // form's own report is ignored here because it already calls exit.
        if (noteNotFoundEvent.mUniqueId != mUniqueId && noteNotFoundEvent.mId == mNote.id) {

            LogUtils.LOGD(TAG, "NoteNotFoundEvent received:");
            exit();
        }
    }
}
