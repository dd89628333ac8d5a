/*
 * Wraps an inflated edit text and clear button into a toolbar search field with a delayed query
 * callback. Every text change restarts a 400 ms runnable, so the listener and the static
 * per-search-type map of last queries only see the text once typing pauses. setSearchType reads
 * that map to refill the field, and onDetachedFromWindow cancels a pending callback. The map is
 * static, so it outlives any one view and is shared by every instance in the process.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

import java.util.HashMap;

/**
 * Search field of the toolbar: the query is told once the user stops typing, and the search
 * action of the keyboard closes it. The last query of each kind of search is kept for the
 * session and shown again when that search opens.
 */
public class SearchView extends LinearLayoutCompat {

    private static final long QUERY_DELAY = 400;
    /**
     * Keyed by search type; no null key is stored because the runnable checks mSearchType first.
     * Entries are only overwritten, so a cleared query is kept as an empty string.
     */
    private static final HashMap<String, String> sLastQueries = new HashMap<>();

    public interface SearchViewListener {
        void onQueryTextChange(String newText);

        void hideKeyboard();
    }

    private AppCompatEditText mQueryEditText;
    private IconView mClearButton;
    private SearchViewListener mListener;
    private String mSearchType;

    /**
     * Reads the text when it runs, not when the change that posted it happened.
     */
    private final Runnable mNotifyQuery = () -> {
        String query = getQuery();
        if (mSearchType != null) {
            sLastQueries.put(mSearchType, query);
        }
        if (mListener != null) {
            mListener.onQueryTextChange(query);
        }
    };

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);

        mQueryEditText = findViewById(R.id.text);
        mClearButton = findViewById(R.id.clear_button);

        mQueryEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQueryEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The search action is consumed only when a listener exists; otherwise the editor's
            // default handling runs. The query is not sent here; it still arrives through the
            // delayed runnable.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && mListener != null) {
                mListener.hideKeyboard();
                return true;
            }
            return false;
        });

        mQueryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                // Removing before posting keeps at most one pending callback; e.g. typing a, b, c
                // 100 ms apart notifies once, 400 ms after c, with abc.
                removeCallbacks(mNotifyQuery);
                postDelayed(mNotifyQuery, QUERY_DELAY);
            }
        });

        mClearButton.setVisibility(GONE);
        // Clearing goes through the text watcher, so it hides the button and, after the delay,
        // reports an empty query.
        mClearButton.setOnClickListener(v -> mQueryEditText.setText(""));
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    /**
     * The kind of search (its url); the last query of that kind is shown again.
     */
    public void setSearchType(String searchType) {
        mSearchType = searchType;
        // Setting the text fires the watcher, so a restored query is also reported and stored
        // again after the delay; a missing or empty entry leaves the current text as it is.
        String lastQuery = sLastQueries.get(searchType);
        if (!TextUtils.isEmpty(lastQuery)) {
            mQueryEditText.setText(lastQuery);
            // Puts the cursor after the restored text.
            mQueryEditText.setSelection(lastQuery.length());
        }
    }

    public void setQueryHint(String hint) {
        mQueryEditText.setHint(hint);
    }

    public String getQuery() {
        return mQueryEditText.getText() != null ? mQueryEditText.getText().toString() : "";
    }

    /**
     * Takes the toolbar's width, less room for the given number of other menu items.
     */
    public void adjustWidth(int otherItemsCount) {
        int itemWidth = Math.round(56 * getResources().getDisplayMetrics().density);
        // Uses the whole screen width, not the parent's, less one 56dp slot per other item plus
        // one more; e.g. 1080px wide at density 3 with two other items: 1080 - 3*168 = 576px.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels - (otherItemsCount + 1) * itemWidth;
        setMinimumWidth(width);
        // Without layout params only the minimum width is set; with them the width is fixed too
        // and a new layout is requested.
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            requestLayout();
        }
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the container go to the edit text, so focusing the search view puts
        // the cursor in the field.
        return mQueryEditText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending callback so the listener is not called after the view has left the
        // window.
        removeCallbacks(mNotifyQuery);
        super.onDetachedFromWindow();
    }
}
