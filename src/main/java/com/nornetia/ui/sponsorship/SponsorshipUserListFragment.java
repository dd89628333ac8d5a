/*
 * Shows the device's local contacts as a paged, searchable friend list and lets the user send a
 * sponsorship invitation to one of a contact's emails or phone numbers. After the view is created,
 * the contacts permission is checked. Once it is granted, list requests from the base class become
 * background FetchLocalContactsJob runs instead of network calls. Each job posts its result back
 * as a main-thread event, which is repackaged into a Pagination and FriendsListResult for the base
 * class. The next contact index and the current search text are kept between requests so later
 * pages continue where the last one stopped.
 */
package com.nornetia.ui.sponsorship;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.FetchLocalContactsJob;
import com.nornetia.model.user.Friend;
import com.nornetia.model.user.FriendsListResult;
import com.nornetia.network.Pagination;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.adapter.ItemFriendAdapter;
import com.nornetia.ui.adapter.ItemUserAdapter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ShareContentHelper;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.birbit.android.jobqueue.TagConstraint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SponsorshipUserListFragment extends UsersListFragment<Friend>
    implements ItemFriendAdapter.ItemFriendListener
{

    /***************************************************************************************
     *                           ATTRIBUTS DE LA CLASS
     ***************************************************************************************/

    private static final String TAG = LogUtils.makeLogTag(SponsorshipUserListFragment.class);
    public static final String NAME = "SponsorshipUserListFragment";

    /**
     * Keys written by createBundle and read back in onViewCreated; both sides must use the same
     * keys.
     */
    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_MESSAGE = "message";
    private static final String BUNDLE_KEY_TYPE = "type";

    private String mTitle;
    private String mMessage;

    /**
     * Decoded from the integer argument with fromInteger; it decides which title and text
     * shareInformation sends.
     */
    private SponsorshipFragment.Type mType;

    /**
     * Contact offset where the next fetch starts: reset to 0 by a swipe refresh or a changed
     * search, and set from event.mNextIndex after each non-empty page.
     */
    private int mNextIndexFetchLocalContacts = 0;
    /**
     * Page size for each fetch, derived from the screen height in onViewCreated.
     */
    private int mMaxContactsCountByCycle;
    /**
     * Search text of the last request, compared in sendRequest to tell a new search from a request
     * for the next page.
     */
    private String mSearchable;

    /***************************************************************************************
     *                               METHODES PUBLIQUES
     ***************************************************************************************/

    public static Bundle createBundle(String title, String message, int type)
    {
        Bundle args = new Bundle();

        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_MESSAGE, message);
        args.putInt(BUNDLE_KEY_TYPE, type);

        return createBundle(args, false);
    }

    public static SponsorshipUserListFragment newInstance(Bundle arguments)
    {
        SponsorshipUserListFragment fragment = new SponsorshipUserListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Rough count of 16 dp rows that fit on screen, with integer division: a 1920 px screen
        // where 16 dp is 48 px gives 1920 / 48 = 40 contacts per fetch. It is set before
        // super.onViewCreated so it has a value before anything else in this method runs.
        mMaxContactsCountByCycle = UIUtils.getScreenHeight() / UIUtils.getDpAsPixels(16);
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Arguments must be present (set through newInstance); missing strings fall back to "".
        mTitle = args.getString(BUNDLE_KEY_TITLE, "");
        mMessage = args.getString(BUNDLE_KEY_MESSAGE, "");
        mType = SponsorshipFragment.Type.fromInteger(args.getInt(BUNDLE_KEY_TYPE));

        // The outcome of the permission check is handled in doAccessContactsTreatment.
        checkAccessContactsPerms();
    }

    @Override
    public void exit()
    {
        // Cancels every job tagged FetchLocalContactsJob.TAG, with no callback, so a pending fetch
        // stops before the screen is left.
        MyApplication.getInstance().getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, FetchLocalContactsJob.TAG);
        super.exit();
    }
    /***************************************************************************************
     *                             METHODES PRIVEES / PROTECTED
     ***************************************************************************************/

    @Override
    protected ItemUserAdapter createAdapter()
    {
        // The adapter shares mDataList with the base class and reports taps back through
        // selectFriend.
        return new ItemFriendAdapter(mUniqueId, getContext(), mDataList, this);
    }

    @Override
    protected void loadDataBySwipe()
    {
        // A swipe restarts from the first contact but keeps mSearchable, so an active search is
        // reloaded rather than dropped.
        mNextIndexFetchLocalContacts = 0;
        checkAccessContactsPerms();
    }

    /**
     * Left empty: loading here is driven only by the permission check, the search callbacks and
     * the fetch events.
     */
    @Override
    protected void loadDataListWithDelay()
    {

    }

    /***************************************************************************************
     *                                SEARCHVIEW CALLBACKS
     ***************************************************************************************/

    @Override
    public void onStartSearchQuery(String query)
    {
        loadDataList(query);
    }

    @Override
    public void onClearSearchQuery()
    {
        LogUtils.LOGD(TAG, "onClearSearchQuery");
        // A null query differs from any previous non-null search, so sendRequest restarts at index
        // 0 with no filter.
        loadDataList(null);
    }

    /***************************************************************************************
     *                             METHODES PROTECTED / OVERRIDED
     ***************************************************************************************/

    @Override
    protected boolean isSetupInitView()
    {
        return false;
    }

    @Override
    protected boolean isSwipeEnable()
    {
        return true;
    }

    /***************************************************************************************
     *                                    ACCESS CONTACT PERMS
     ***************************************************************************************/

    @Override
    protected void doAccessContactsTreatment(boolean isPermGranted)
    {
        // The list is cleared in both branches. On a grant it reloads with the current search; on
        // a refusal a tip is shown and the screen closes.
        clearList();
        if (isPermGranted)
        {
            showLoadingSpinner(getString(R.string.read_phone_contacts_in_progress));
            loadDataList(mSearchable);
        }
        else
        {
            showTipMessage(getString(R.string.contact_permission_failed));
            exit();
        }
    }

    /***************************************************************************************
     *                               MAIN THREAD EVENT CALLBACKS
     ***************************************************************************************/

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchLocalContactsJob.FetchLocalContactsEventJob event)
    {
        // Events reach every subscriber, so results from jobs started by another list with a
        // different mUniqueId are ignored.
        if (event.mUniqueId != mUniqueId)
        {
            return;
        }

        if (event.mIsSuccessful)
        {
            LogUtils.LOGD(TAG, "Successful to FetchLocalContactsJob()");

            // Only an empty first page counts as "no data". An empty later page still goes through
            // treatResponse so the list can mark its end.
            if (mNextIndexFetchLocalContacts == 0 &&
                (event.mFriendsList == null ||
                    event.mFriendsList.size() == 0))
            {
                refreshIfNoDataAvailable(false);
            }
            else
            {
                // Local contacts have no server pagination, so one is built from the job's flags.
                // next is non-null only while more contacts remain, which tells the base class
                // whether another page can be requested.
                Pagination pagination = new Pagination();
                pagination.isFirst = event.mIsFirst;
                pagination.isLast = event.mIsLast;
                pagination.next = (event.mIsLast ? null : "fake");

                FriendsListResult friendsListResult = new FriendsListResult();
                friendsListResult.items = event.mFriendsList;
                friendsListResult.total = event.mFriendsList.size();

                treatResponse(pagination, friendsListResult);

                // Stored after the page is handed over, so the next request with the same search
                // starts right after the contacts already shown.
                mNextIndexFetchLocalContacts = event.mNextIndex;
            }
        }
        else
        {
            LogUtils.LOGW(TAG, "Failed to FetchLocalContactsJob()");

            // A failed fetch is handled the same way as an empty first page.
            refreshIfNoDataAvailable(false);
        }
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> params)
    {
        // Example: after a first page where event.mNextIndex is 40, a repeated request with the
        // same query fetches from 40; typing a new query resets the offset to 0.
        boolean isDifferentSearch = !StringUtils.equals(searchQuery, mSearchable);
        mSearchable = searchQuery;

        mNextIndexFetchLocalContacts = isDifferentSearch ? 0 : mNextIndexFetchLocalContacts;

        MyApplication.getInstance().getJobManager()
            .addJobInBackground(FetchLocalContactsJob.fetch(mUniqueId, mNextIndexFetchLocalContacts, mMaxContactsCountByCycle, mSearchable));
    }

    @Override
    protected String getNoResultTitle()
    {
        return getString(R.string.user_profile_by_dir_contacts_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle()
    {
        return getString(R.string.user_profile_by_dir_contacts_no_result_subtitle);
    }

    @Override
    public void selectFriend(int position, boolean isToPlan)
    {
        // Ignores positions that no longer fit the adapter's data, such as after the list was
        // cleared.
        if (mItemUserAdapter.getData().size() > position && position >= 0)
        {
            final Friend friend = (Friend) mItemUserAdapter.getData().get(position);

            // Emails come first, then phones, so each dialog index maps straight back into this
            // list.
            final ArrayList<String> dataMerged = mergeData(friend.emails, friend.phones);
            final FragmentActivity activity = getActivity();

            // The dialog is kept only through the weak reference in mCurrentDialogFragment.
            AppCompatDialogFragment mListDialogFragment =
                new ListDialogFragment.Builder(
                    activity)
                    .setTitle(getString(R.string.sponsorship_dialog_title, StringUtils.formatUserFullName(friend.firstname, friend.lastname)))
                    .setItems(dataMerged, getIndexDataMerged(dataMerged))
                    .setItemTextColor(ColorUtils.getThemeAccent1Color(getContext()))
                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener()
                    {
                        @Override
                        public void onChoiceSelected(int action)
                        {
                            // action is an index into dataMerged; out-of-range values are ignored.
                            if (dataMerged.size() > action)
                            {
                                // Despite the variable name, this may be a phone number. Anything
                                // that does not match Patterns.EMAIL_ADDRESS is shared as a phone
                                // recipient.
                                String email = dataMerged.get(action);
                                shareInformation(friend,
                                    email,
                                    !Patterns.EMAIL_ADDRESS.matcher(email).matches());
                            }
                        }

                        @Override
                        public void onClearClick()
                        {
                        }

                        @Override
                        public void onCancelClick()
                        {

                        }
                    })
                    .create();

            mCurrentDialogFragment = new WeakReference<>(mListDialogFragment);
        }
    }

    private void shareInformation(Friend friend, String recipient, boolean isPhone)
    {
        String title;
        String desc;
        // The built-in sponsorship uses app strings. Booking and club sponsorships send the title
        // and message passed in the arguments. Any other type sends empty text.
        switch (mType)
        {
            case NORNETIA_SPONSORSHIP:
                title = getString(R.string.sharing_common_title);
                // The white-label text takes only the store link; the regular text also takes the
                // friend's first name and the application name.
                if(HelpUtils.isMinutesFitWhiteLabel())
                {
                    desc = getString(R.string.sharing_common_desc,
                        "https://play.google.com/store/apps/details?id=com.example.app");
                }
                else
                {
                    desc = getString(R.string.sharing_common_desc,
                        friend.firstname,
                        getString(R.string.application_name),
                        "https://play.google.com/store/apps/details?id=com.example.app");
                }
                break;
            case BOOKING_SPONSORSHIP:
                title = mTitle;
                desc = mMessage;
                break;
            case CLUB_SPONSORSHIP:
                title = mTitle;
                desc = mMessage;
                break;
            default:
                title = "";
                desc = "";
                break;
        }

        // An email share gets both a title and the description; a phone share gets only the
        // description.
        if(!isPhone) ShareContentHelper.shareSponsorship(getActivity(), recipient, title, desc);
        else ShareContentHelper.shareSponsorship(getActivity(), recipient, desc);
    }

    private ArrayList<String> mergeData(ArrayList<String> emails, ArrayList<String> phones)
    {
        ArrayList<String> dataMerged = new ArrayList<>();

        // Both lists must be non-null, since addAll on null throws NullPointerException.
        dataMerged.addAll(emails);
        dataMerged.addAll(phones);

        return dataMerged;
    }

    private static ArrayList<Integer> getIndexDataMerged(ArrayList<String> dataMerged)
    {
        ArrayList<Integer> indexDataMerged = new ArrayList<>();

        // Builds the positions 0..n-1. For example, three entries give [0, 1, 2], so each item is
        // paired with its own index in dataMerged, which onChoiceSelected uses to look the value
        // up again.
        for(int i = 0; i < dataMerged.size(); i++) indexDataMerged.add(i);

        return indexDataMerged;
    }
}
