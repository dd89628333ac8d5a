/*
 * Search screen that turns typing in its toolbar field into queries for a result fragment, which
 * is chosen by the search type. Text changes are debounced: each change cancels the pending search
 * and schedules a new one, while the keyboard's search or enter action runs it at once.
 * startSearch skips empty queries and the query last sent, recorded in mQuery, which survives
 * recreation. Emptying the field clears the list. The fragment in the container receives the calls
 * when it implements OnSearchQueryListener, and it can push back a query it ran itself through
 * onSaveSearchQuery.
 */
package com.nornetia.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.author.user.location.OnSearchLocationQueryListener;
import com.nornetia.ui.author.user.location.UserLocationEditorFragment;
import com.nornetia.ui.author.user.network.UsersListBySearchFragment;
import com.nornetia.ui.author.user.network.UsersListToBlockBySearchFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.exercise.BrowseExercisesListBySearchFragment;
import com.nornetia.ui.food.BrowseFoodsListBySearchFragment;
import com.nornetia.ui.meal.BrowseMealsListBySearchFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

/**
 * Search screen: a search field in the toolbar over the list of results chosen by the search
 * type. What the user types is passed to the list through {@link OnSearchQueryListener}.
 */
public class SearchActivity extends BaseActivity implements OnSaveSearchQueryListener {

    private static final String TAG = LogUtils.makeLogTag(SearchActivity.class);

    private static final String BUNDLE_KEY_SEARCH_TYPE = "search_type";
    private static final String BUNDLE_KEY_FRAGMENT_BUNDLE = "fragment_bundle";
    private static final String BUNDLE_KEY_QUERY = "query";

    /**
     * Typing pause before the query is run.
     */
    private static final int SEARCH_DELAY_MS = 600;

    public enum SearchType {
        EXERCISE,
        FOOD,
        MEAL,
        USER,
        USER_TO_BLOCK,
        LOCATION
    }

    private SearchType mSearchType;

    private EditText mSearchEditText;

    private View mClearButton;

    private String mQuery;

    /**
     * Created with the activity on the main thread, so the delayed search runs on the main thread
     * and may touch the views.
     */
    private final Handler mSearchHandler = new Handler();

    /**
     * The text is read when the runnable runs, not when it is posted, so the search uses whatever
     * the field holds after the typing pause.
     */
    private final Runnable mSearchRunnable = () -> startSearch(getSearchText());

    public static Intent newInstance(SearchType searchType, Bundle fragmentBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_SEARCH_TYPE, searchType.ordinal());
        // The fragment bundle is optional; when it is absent, the chosen fragment's newInstance
        // receives null.
        if (fragmentBundle != null) {
            bundle.putBundle(BUNDLE_KEY_FRAGMENT_BUNDLE, fragmentBundle);
        }
        Intent intent = new Intent(MyApplication.getInstance(), SearchActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // A missing search type gives ordinal 0, which is EXERCISE.
        mSearchType = SearchType.values()[bundle.getInt(BUNDLE_KEY_SEARCH_TYPE, 0)];
        Bundle fragmentBundle = bundle.getBundle(BUNDLE_KEY_FRAGMENT_BUNDLE);

        addBackActionToolbar(v -> exit());
        setTitle("");

        mSearchEditText = findViewById(R.id.search_edit_text);
        mClearButton = findViewById(R.id.search_clear_button);

        mSearchEditText.setHint(getString(getHintResId()));
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Some keyboards send the search action and others an enter key event, possibly with a
            // null event; either one runs the search immediately. The pending delayed search is
            // cancelled first so it does not fire later, and returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mSearchHandler.removeCallbacks(mSearchRunnable);
                startSearch(getSearchText());
                UIUtils.hideKeyboard(SearchActivity.this);
                return true;
            }
            return false;
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change cancels the pending search before deciding again. Typing "ap" and
                // then "p" within 600 ms sends only "app", 600 ms after the last key. An empty
                // field clears at once, with no delay.
                mClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mSearchHandler.removeCallbacks(mSearchRunnable);
                if (s.length() == 0) {
                    clearSearch();
                } else {
                    mSearchHandler.postDelayed(mSearchRunnable, SEARCH_DELAY_MS);
                }
            }
        });
        // The field starts empty, so the clear button starts hidden. Its click empties the field,
        // which goes through the text watcher and so through clearSearch.
        mClearButton.setVisibility(View.GONE);
        mClearButton.setOnClickListener(v -> mSearchEditText.setText(""));

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it. The restored mQuery then keeps startSearch from sending the same query
        // again.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(fragmentBundle);
            addFragment(fragment, getFragmentTag(), false);
        } else {
            mQuery = savedInstanceState.getString(BUNDLE_KEY_QUERY);
        }

        mSearchEditText.requestFocus();
        UIUtils.showKeyboard(mSearchEditText, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_QUERY, mQuery);
    }

    @Override
    protected void onDestroy() {
        // A search still pending would otherwise run after the activity is gone.
        mSearchHandler.removeCallbacks(mSearchRunnable);
        super.onDestroy();
    }

    private Fragment createFragment(Bundle fragmentBundle) {
        switch (mSearchType) {
            case EXERCISE:
                return BrowseExercisesListBySearchFragment.newInstance(fragmentBundle);
            case FOOD:
                return BrowseFoodsListBySearchFragment.newInstance(fragmentBundle);
            case MEAL:
                return BrowseMealsListBySearchFragment.newInstance(fragmentBundle);
            case USER:
                return UsersListBySearchFragment.newInstance(fragmentBundle);
            case USER_TO_BLOCK:
                return UsersListToBlockBySearchFragment.newInstance(fragmentBundle);
            case LOCATION:
            // LOCATION and any unmatched type both get the location editor; getFragmentTag and
            // getHintResId fall back the same way, so the fragment, its tag and the hint stay
            // consistent.
            default:
                return UserLocationEditorFragment.newInstance(fragmentBundle);
        }
    }

    private String getFragmentTag() {
        switch (mSearchType) {
            case EXERCISE:
                return BrowseExercisesListBySearchFragment.NAME;
            case FOOD:
                return BrowseFoodsListBySearchFragment.NAME;
            case MEAL:
                return BrowseMealsListBySearchFragment.NAME;
            case USER:
                return UsersListBySearchFragment.NAME;
            case USER_TO_BLOCK:
                return UsersListToBlockBySearchFragment.NAME;
            case LOCATION:
            default:
                return UserLocationEditorFragment.NAME;
        }
    }

    private int getHintResId() {
        switch (mSearchType) {
            case EXERCISE:
                return R.string.search_hint_exercises;
            case FOOD:
                return R.string.search_hint_foods;
            case MEAL:
                return R.string.search_hint_meals;
            case USER:
            case USER_TO_BLOCK:
                return R.string.search_hint_users;
            case LOCATION:
            default:
                return R.string.search_hint_location;
        }
    }

    private String getSearchText() {
        // Trimming makes "  app " the same query as "app", and makes a field of spaces count as
        // empty, which startSearch ignores.
        return mSearchEditText.getText().toString().trim();
    }

    private OnSearchQueryListener getSearchQueryListener() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null when the container is empty or its fragment does not take queries; every caller
        // checks for this.
        return fragment instanceof OnSearchQueryListener ? (OnSearchQueryListener) fragment : null;
    }

    private void startSearch(String query) {
        OnSearchQueryListener listener = getSearchQueryListener();
        // A query is sent only when there is a listener, the text is not empty, and it differs
        // from the last query sent. mQuery changes only when the query is actually sent.
        if (listener != null && !TextUtils.isEmpty(query) && !StringUtils.equals(query, mQuery)) {
            mQuery = query;
            listener.onStartSearchQuery(query);
        }
    }

    private void clearSearch() {
        // Forgetting the last query lets the same text run again once it is typed anew.
        mQuery = null;
        OnSearchQueryListener listener = getSearchQueryListener();
        if (listener != null) {
            listener.onClearSearchQuery();
            listener.onClearList();
        }
    }

    @Override
    public void onSaveSearchQuery(String query) {
        // The list ran this query by itself (a restored or preset one): the field shows it too.
        mQuery = query;
        // The field may not exist yet when the fragment reports a query early, and it is left
        // alone when it already shows that query. setText fires the text watcher, which posts a
        // new delayed search; the second removeCallbacks cancels that post, since the list has
        // already run this query.
        if (mSearchEditText != null && !StringUtils.equals(getSearchText(), query)) {
            mSearchHandler.removeCallbacks(mSearchRunnable);
            mSearchEditText.setText(query);
            // Puts the cursor after the inserted text so typing continues at the end.
            mSearchEditText.setSelection(mSearchEditText.getText().length());
            mSearchHandler.removeCallbacks(mSearchRunnable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The locate-me action exists only on the location search.
        if (mSearchType == SearchType.LOCATION) {
            getMenuInflater().inflate(R.menu.menu_search_location, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_locate_me) {
            OnSearchQueryListener listener = getSearchQueryListener();
            // The item is consumed even when the current fragment cannot locate the user.
            if (listener instanceof OnSearchLocationQueryListener) {
                ((OnSearchLocationQueryListener) listener).onLocateMe();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
