/*
 * Shows one badge, taken from a Badge marshalled into the arguments. onViewCreated unpacks it with
 * the is-mine flag, then fills the picture, name, description, earned date and earner count, and
 * wires a button that lists who earned it. Everything shown goes through protected getters, so a
 * subclass can feed other data through the same screen. The see-who button requests the badge's
 * users and turns the reply into a list dialog, where picking a user opens that profile. The
 * options menu adds a plain-text share.
 */
package com.nornetia.ui.author.user.badge;

import android.os.Bundle;
import android.text.TextUtils;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.nornetia.R;
import com.nornetia.model.Badge;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A badge: its picture, name and description, when it was earned and by how many users; the
 * users who earned it can be listed.
 */
public class BadgeFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(BadgeFragment.class);

    public static final String NAME = "BadgeFragment";

    /**
     * The argument keys. The badge travels as a marshalled byte array, not as a Parcelable extra.
     */
    private static final String BUNDLE_KEY_IS_MINE = "is_mine";
    private static final String BUNDLE_KEY_BADGE = "badge";

    /**
     * Set only in onViewCreated, from the arguments. The badge getters and the see-who request
     * read it.
     */
    private Badge mBadge;
    /**
     * Chooses which wording getDateText uses for the earned date.
     */
    private boolean mIsMine;

    /**
     * isMine: the badge is one of the logged user's badges.
     */
    public static Bundle createBundle(boolean isMine, Badge badge) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_MINE, isMine);
        // ParcelableUtils.marshall turns the badge into bytes, and onViewCreated reads them back
        // with Badge.CREATOR.
        bundle.putByteArray(BUNDLE_KEY_BADGE, ParcelableUtils.marshall(badge));
        return bundle;
    }

    public static BadgeFragment newInstance(Bundle bundle) {
        BadgeFragment fragment = new BadgeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_badge;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the flag stays false and mBadge stays unset.
        if (args != null) {
            mIsMine = args.getBoolean(BUNDLE_KEY_IS_MINE, false);
            if (args.containsKey(BUNDLE_KEY_BADGE)) {
                mBadge = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_BADGE), Badge.CREATOR);
            }
        }
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        AppCompatImageView imageView = view.findViewById(R.id.badge_image);
        AppCompatTextView nameTextView = view.findViewById(R.id.badge_name);
        AppCompatTextView descriptionTextView = view.findViewById(R.id.badge_description);
        AppCompatTextView dateTextView = view.findViewById(R.id.badge_date);
        AppCompatTextView countTextView = view.findViewById(R.id.badge_count);
        MaterialButton seeWhoButton = view.findViewById(R.id.badge_see_who);

        // The picture is chosen in order. A non-empty url is loaded through GlideUtils with the
        // placeholder passed along; otherwise a positive local resource is used; otherwise the
        // placeholder alone. With this class's getImageResId of 0, the middle case only runs in a
        // subclass.
        if (!TextUtils.isEmpty(getImageUrl())) {
            GlideUtils.loadImage(getContext(), getImageUrl(), getPlaceHolder(), imageView);
        } else if (getImageResId() > 0) {
            imageView.setImageResource(getImageResId());
        } else {
            imageView.setImageResource(getPlaceHolder());
        }
        nameTextView.setText(getName());
        descriptionTextView.setText(getDescription());
        String dateText = getDateText();
        dateTextView.setText(dateText);
        // getDateText returns null when there is no date, so the row is hidden rather than left
        // blank.
        dateTextView.setVisibility(TextUtils.isEmpty(dateText) ? View.GONE : View.VISIBLE);
        int count = getCount();
        // count is used twice: it picks the plural form and is also the format argument. For
        // example, 3 selects the plural form for 3 and prints 3. At 0 the row is hidden on the
        // next line.
        countTextView.setText(getResources().getQuantityString(R.plurals.badge_earned_count, count, count));
        countTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // withSeeWho is true only when someone has earned the badge, so the button is hidden at a
        // count of 0.
        seeWhoButton.setVisibility(withSeeWho() ? View.VISIBLE : View.GONE);
        seeWhoButton.setOnClickListener(v -> {
            // The tap runs only when the inherited click filter allows it.
            if (mMultiClicksFilter.isClickEnable()) {
                showWhoEarnedIt();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item comes from menu_badge. This callback runs because onViewCreated called
        // setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_badge, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shares the badge: its name and description.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_badge_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the name, a newline, then the description. The chooser title is
            // the chart_share string.
            intent.putExtra(Intent.EXTRA_TEXT, getName() + "\n" + getDescription());
            startActivity(Intent.createChooser(intent, getString(R.string.chart_share)));
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    protected String getName() {
        return mBadge.name;
    }

    protected String getDescription() {
        return mBadge.description;
    }

    /**
     * UIUtils.getLargeImageUrl picks the url from mBadge.images. An empty result sends
     * onViewCreated to the fallbacks.
     */
    protected String getImageUrl() {
        return UIUtils.getLargeImageUrl(mBadge.images);
    }

    protected int getPlaceHolder() {
        return R.drawable.default_background_small;
    }

    /**
     * A local picture, used when there is no image url; 0 for none.
     */
    protected int getImageResId() {
        return 0;
    }

    /**
     * The number of users who earned the badge.
     */
    protected int getCount() {
        return mBadge.count;
    }

    /**
     * When the badge was earned, in the server date format.
     */
    protected String getDate() {
        return mBadge.date;
    }

    /**
     * Returns null when there is no date. Otherwise TimeUnits.dateToMMMMDYYYY reformats the server
     * date, and it is put into the "earned by me" string for the user's own badge, or the general
     * string otherwise.
     */
    protected String getDateText() {
        String date = getDate();
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        String formattedDate = TimeUnits.dateToMMMMDYYYY(date);
        return getString(mIsMine ? R.string.badge_earned_by_me_on : R.string.badge_earned_on, formattedDate);
    }

    /**
     * Reads getCount, so a subclass that changes the count changes the button too.
     */
    protected boolean withSeeWho() {
        return getCount() > 0;
    }

    /**
     * Lists the users who earned the badge; choosing one opens his profile.
     */
    private void showWhoEarnedIt() {
        // The waiting popup is shown first. Both callbacks call destroyCurrentDialog before
        // showing anything else.
        showWaitingPopup();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUsersBadge(
                new RestApiUser.OnGetUsersBadgeListener() {
                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {
                        // A reply to a detached fragment is dropped, since the dialog needs its
                        // activity.
                        if (!isAdded()) {
                            return;
                        }
                        destroyCurrentDialog();
                        // A null list or null items gives an empty list, so the dialog opens with
                        // no rows instead of failing.
                        final ArrayList<UserPreview> users = usersList != null && usersList.items != null ?
                                usersList.items : new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<Integer> values = new ArrayList<>();
                        // Each row's value is its index. For users [A, B], names is [A's name, B's
                        // name] and values is [0, 1], so picking B gives 1, and users.get(1) is B.
                        for (int i = 0; i < users.size(); i++) {
                            names.add(users.get(i).getAuthorFullName());
                            values.add(i);
                        }
                        ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
                        // The dialog is stored weakly in mCurrentDialogFragment, so that field
                        // alone does not keep it from being collected.
                        mCurrentDialogFragment = new WeakReference<>(builder
                                .setTitle(getString(R.string.badge_see_who))
                                .setItems(names, values)
                                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onChoiceSelected(int value) {
                                        // users is the final list captured above, so the chosen
                                        // index always refers to the list shown in the dialog.
                                        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                                                GenericActivity.GenericType.USER, UserForm.createBundle(users.get(value))));
                                    }

                                    // Clear and cancel need no action here.
                                    @Override
                                    public void onClearClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                })
                                .create());
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            // The badge id is logged to tell failing requests apart. The user sees
                            // the generic error tip.
                            LogUtils.LOGE(TAG, "Failed to getUsersBadge() #" + mBadge.id + " " + exception.toString(), exception);
                            destroyCurrentDialog();
                            showTipMessage(exception, getString(R.string.generic_error));
                        }
                    }
                }, mBadge.id, null);
    }
}
