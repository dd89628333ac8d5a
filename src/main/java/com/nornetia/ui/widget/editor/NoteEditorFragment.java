/*
 * Reads every setting from the arguments bundle built by createBundle, fills the title, subtitle
 * and text field in onViewCreated, and keeps a characters-left counter updated from a text
 * watcher. The save button is hidden for read-only notes and calls save, which compares the
 * trimmed text with the trimmed original. It posts an event on the default EventBus only when they
 * differ, then hides the keyboard and exits whether or not anything was posted.
 */
package com.nornetia.ui.widget.editor;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.RefreshNoteEditionEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Full screen editor of a note (training notes, profile quote...). Saving sends the note back in a
 * {@link RefreshNoteEditionEvent} carrying the id of the screen that opened the editor, then
 * closes it. A read-only note is only shown.
 */
public class NoteEditorFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(NoteEditorFragment.class);

    public static final String NAME = NoteEditorFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_UNIQUE_ID = "unique_id";
    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_SUBTITLE = "subtitle";
    private static final String BUNDLE_KEY_NOTE = "note";
    private static final String BUNDLE_KEY_HINT = "hint";
    private static final String BUNDLE_KEY_MAX_CHARS = "max_chars";
    private static final String BUNDLE_KEY_WITH_COUNTER = "with_counter";
    private static final String BUNDLE_KEY_READ_ONLY = "read_only";

    /**
     * Passed back unchanged in the event; it is -1 when the arguments lack it.
     */
    private long mCallerUniqueId;
    /**
     * Kept so that save can tell whether the note changed; it may be null.
     */
    private String mOriginalNote;
    private int mMaxChars;

    private AppCompatEditText mNoteEditText;
    private AppCompatTextView mCounterTextView;

    /**
     * @param callerUniqueId id of the screen waiting for the note
     * @param withCounter    whether the characters left are shown
     * @param readOnly       whether the note is only shown
     */
    public static Bundle createBundle(long callerUniqueId, String title, String subtitle, String note, String hint,
                                      int maxChars, boolean withCounter, boolean readOnly) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_UNIQUE_ID, callerUniqueId);
        bundle.putString(BUNDLE_KEY_TITLE, title);
        bundle.putString(BUNDLE_KEY_SUBTITLE, subtitle);
        bundle.putString(BUNDLE_KEY_NOTE, note);
        bundle.putString(BUNDLE_KEY_HINT, hint);
        bundle.putInt(BUNDLE_KEY_MAX_CHARS, maxChars);
        bundle.putBoolean(BUNDLE_KEY_WITH_COUNTER, withCounter);
        bundle.putBoolean(BUNDLE_KEY_READ_ONLY, readOnly);
        return bundle;
    }

    public static NoteEditorFragment newInstance(Bundle bundle) {
        NoteEditorFragment fragment = new NoteEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_note_editor;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are expected to come from newInstance, and nothing here handles them being
        // absent.
        Bundle args = getArguments();
        mCallerUniqueId = args.getLong(BUNDLE_KEY_UNIQUE_ID, -1);
        mOriginalNote = args.getString(BUNDLE_KEY_NOTE);
        // Defaults to 1000 characters when the bundle holds no limit.
        mMaxChars = args.getInt(BUNDLE_KEY_MAX_CHARS, 1000);
        final boolean withCounter = args.getBoolean(BUNDLE_KEY_WITH_COUNTER, false);
        final boolean readOnly = args.getBoolean(BUNDLE_KEY_READ_ONLY, false);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        AppCompatTextView subtitleTextView = view.findViewById(R.id.subtitle);
        mNoteEditText = view.findViewById(R.id.text);
        mCounterTextView = view.findViewById(R.id.info_message);
        AppCompatTextView saveButton = view.findViewById(R.id.positive_button);

        String subtitle = args.getString(BUNDLE_KEY_SUBTITLE);
        titleTextView.setText(args.getString(BUNDLE_KEY_TITLE));
        subtitleTextView.setText(subtitle);
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        // The filter is installed before setText, so an original note longer than mMaxChars is
        // already cut in the field, and it may then count as changed on save.
        mNoteEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxChars)});
        mNoteEditText.setHint(args.getString(BUNDLE_KEY_HINT));
        mNoteEditText.setText(mOriginalNote);
        mNoteEditText.setEnabled(!readOnly);

        // In read-only mode the counter stays hidden even when requested, but it is still
        // refreshed.
        mCounterTextView.setVisibility(withCounter && !readOnly ? View.VISIBLE : View.GONE);
        mNoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCounter();
            }
        });
        // Fills the counter once for the initial text, since setText ran before the watcher was
        // added.
        refreshCounter();

        saveButton.setText(getString(R.string.validate));
        saveButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        saveButton.setOnClickListener(v -> {
            // save runs only when the base class's click filter lets the tap through.
            if (mMultiClicksFilter.isClickEnable()) {
                save();
            }
        });

        if (!readOnly) {
            mNoteEditText.requestFocus();
            mNoteEditText.setSelection(mNoteEditText.getText() != null ? mNoteEditText.getText().length() : 0);
            // The keyboard is shown after a short delay, and isAdded guards against the fragment
            // having been removed in the meantime.
            mNoteEditText.postDelayed(() -> {
                if (isAdded()) {
                    UIUtils.showKeyboard(mNoteEditText, getActivity());
                }
            }, 150);
        }
    }

    private void refreshCounter() {
        int length = mNoteEditText.getText() != null ? mNoteEditText.getText().length() : 0;
        // The length filter keeps the length at or under mMaxChars, so the number shown does not
        // go below zero: with 1000 allowed and 12 typed, it shows 988.
        mCounterTextView.setText(getString(R.string.characters_left, mMaxChars - length));
    }

    /**
     * Only a changed note is sent back.
     */
    private void save() {
        String note = mNoteEditText.getText() != null ? mNoteEditText.getText().toString().trim() : "";

        // A null original counts as empty, and both sides are trimmed, so editing "Leg day " to
        // "Leg day" posts nothing, while editing "" to "x" posts "x".
        if (!StringUtils.equals(note, mOriginalNote == null ? "" : mOriginalNote.trim())) {
            LogUtils.LOGD(TAG, "Note edited for #" + mCallerUniqueId);
            EventBus.getDefault().post(new RefreshNoteEditionEvent(mCallerUniqueId, note));
        }

        // Runs on every save, whether or not the note changed.
        UIUtils.hideKeyboard(getActivity());
        exit();
    }
}
