/*
 * Settings screen listing the logged user's clubs, with a row that opens the club search. The club
 * list is rebuilt on each resume, so it follows the user's club membership after visits to the
 * club pages or the search. When the screen is created to change clubs, the search opens at once,
 * on first creation only.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.nornetia.R;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.UIUtils;

/**
 * Clubs of the user: each club opens its page, and the user can look for a club to join.
 */
public class ClubPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "ClubPreferenceFragment";

    private static final String BUNDLE_KEY_UPDATE_CHOICES = "update_choices";

    /**
     * @param updateChoices the screen opens to change the clubs: the search of clubs opens at once
     */
    public static ClubPreferenceFragment newInstance(boolean updateChoices) {
        ClubPreferenceFragment fragment = new ClubPreferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_UPDATE_CHOICES, updateChoices);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_club;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_clubs_title));

        findPreference("pref_key_find_club").setOnPreferenceClickListener(preference -> {
            // The filter drops repeated taps so the search activity is not opened twice.
            if (mMultiClicksFilter.isClickEnable()) {
                openClubsSearch();
            }
            return false;
        });

        // Only on first creation; a recreated screen must not reopen the search the user already
        // left.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_UPDATE_CHOICES, false)) {
            openClubsSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up clubs joined or left in the screens opened from here.
        refreshClubs();
    }

    private void openClubsSearch() {
        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.CLUBS_LIST, null, getString(R.string.setting_find_club), null));
    }

    /**
     * One row for each club the user belongs to; the list follows the user's clubs.
     */
    private void refreshClubs() {
        PreferenceCategory clubsCategory = (PreferenceCategory) findPreference("pref_key_my_clubs");
        // The category is emptied first, so repeated refreshes do not stack duplicate rows.
        clubsCategory.removeAll();
        User user = User.getLoggedUser();
        // No logged user, a null club list and an empty club list all show a single unselectable
        // row saying there is no club.
        if (user != null && user.clubs != null && !user.clubs.isEmpty()) {
            for (final ClubPreview club : user.clubs) {
                Preference clubPreference = new Preference(getActivity());
                clubPreference.setTitle(club.getAuthorFullName());
                clubPreference.setOnPreferenceClickListener(preference -> {
                    if (mMultiClicksFilter.isClickEnable()) {
                        // Each row's listener captures its own club, so a tap opens the page of
                        // that club.
                        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle(club)));
                    }
                    return false;
                });
                clubsCategory.addPreference(clubPreference);
            }
        } else {
            Preference emptyPreference = new Preference(getActivity());
            emptyPreference.setTitle(getString(R.string.setting_no_club));
            emptyPreference.setSelectable(false);
            clubsCategory.addPreference(emptyPreference);
        }
    }
}
