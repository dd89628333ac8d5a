/*
 * Shows one team's details and lets the user join or leave it. The arguments carry a marshalled
 * TeamPreview, from which a first Team is built so the title can show at once. getTeam then
 * fetches the full team, and refreshTeam fills the header, avatar, membership line, points and
 * members entries and the bottom bar. Join and leave change mTeam and the member count before the
 * request, undo that on an error, and post a RefreshTeamEvent on success. EventBus handlers close
 * this screen or reload the team when other instances report on the same team or its owning club.
 */
package com.nornetia.ui.team;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.team.Team;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiTeam;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshTeamEvent;
import com.nornetia.ui.event.TeamNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class TeamForm extends ContentFormFragment {

    private static final String TAG = LogUtils.makeLogTag(TeamForm.class);
    public static final String NAME = "TeamForm";
    /**
     * Under this key the team is stored as a marshalled byte array, not as a Parcelable.
     * createBundle writes it with ParcelableUtils.marshall and onViewCreated reads it back with
     * TeamPreview.CREATOR, so the two sides must stay in step.
     */
    public static final String BUNDLE_KEY_TEAM = "team";

    /**
     * mTeam is replaced as a whole by refreshTeam and changed in place by join and leave
     * (joinedAt, nbMembers). The event handlers compare incoming ids with its id.
     */
    private Team mTeam;

    private AppCompatTextView mTitleTextView;
    private SliceInfoBar mCharacteristicsView;
    private SliceCreatedBy mCreatedByView;
    private CircleImageView mAvatarView;
    private AppCompatTextView mMemberFromTextView;

    public static Bundle createBundle(TeamPreview team) {
        // When no notification id is given, -1L is stored under "notif_id".
        return createBundle(team, -1L);
    }

    public static Bundle createBundle(TeamPreview team, long notifId) {

        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_TEAM, ParcelableUtils.marshall(team));
        bundle.putLong("notif_id", notifId);

        return bundle;
    }

    public static TeamForm newInstance(Bundle bundle) {

        TeamForm fragment = new TeamForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View parentView, Bundle savedInstanceState) {

        Bundle bundle = getArguments();

        // mTeam is built before super.onViewCreated, so any overridden hook the base class calls
        // during that call already finds a team. mTitleTextView is used only after super returns.
        mTeam = new Team(ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_TEAM), TeamPreview.CREATOR));

        super.onViewCreated(parentView, savedInstanceState);

        // Other open TeamForm instances for the same team receive this event and close; see
        // onEvent(CloseActivitiesEvent). This instance ignores its own event because mUniqueId
        // matches.
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mTeam.id, new String[]{NAME}));

        setTitle(mTeam.name);
        mTitleTextView.setText(mTeam.name);

        startDataLoading();
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.team_form;
    }

    @Override
    protected void bindChildForm(View parentView) {

        mTitleTextView = parentView.findViewById(R.id.title);
        mCharacteristicsView = parentView.findViewById(R.id.characteristics);
        mCreatedByView = parentView.findViewById(R.id.created_by);
        mAvatarView = parentView.findViewById(R.id.avatar);
        mMemberFromTextView = parentView.findViewById(R.id.member_from);
    }

    @Override
    protected float getAppBarHeightFormat() {
        return 1f;
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying after a connection error simply runs the team fetch again.
                getTeam();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The main form button reuses the retry listener, so pressing it also reloads the team.
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        getTeam();
    }

    private void getTeam() {

        // Without connectivity no request is sent and no callback runs, so the screen keeps
        // whatever it already shows.
        if(isConnectivityAvailable()) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTeam().getTeam(new RestApiTeam.OnGetTeamListener() {
                @Override
                public void onResult(@NonNull Team team) {
                    if(isAdded()) {
                        LOGD(TAG, "Successful to getTeam() #" + mTeam.id);

                        destroyCurrentDialog();

                        refreshTeam(team);
                    }
                }

                @Override
                public void onFailure(@NonNull GenericException e) {

                    if(isAdded()) {
                        LOGE(TAG, "Failed to getTeam() #" + mTeam.id + " " + e.toString(), e);

                        destroyCurrentDialog();

                        // A 404 or 403 closes the screen. A 403 shows the server's message, and a
                        // 404 shows the generic unknown-team text. TeamNotFoundEvent also closes
                        // other instances for the same team id. Any other failure only marks the
                        // load as failed through adviseDataTreatment(false).
                        if (e.getStatusCode() == 404
                                || e.getStatusCode() == 403) {

                            showTipMessage((e.getStatusCode() == 403)
                                    ? e.getMessage()
                                    : getString(R.string.unknown_team));

                            EventBus.getDefault().post(new TeamNotFoundEvent(mUniqueId, mTeam.id));

                            exit();

                        } else {
                            adviseDataTreatment(false);
                        }
                    }
                }
            }, mTeam.author.id, mTeam.id, mTeam.isClubOwner());
        }
    }

    /**
     * Replaces mTeam with the fetched team and redraws every section from it. An exception while
     * filling the views is logged, reported to Crashlytics and turned into a failed load instead
     * of a crash. In that case the new mTeam is kept even though the views may be only partly
     * updated.
     */
    private void refreshTeam(@NonNull Team team) {

        mTeam = team;

        try {
            mTitleTextView.setText(mTeam.name);

            setTitle(mTeam.name);

            // The avatar shows the logged-in user's small picture, not an image of the team.
            GlideUtils.loadImage(getContext(), UIUtils.getSmallImageUrl(User.getLoggedUser().picture), R.drawable.default_background_small, mAvatarView);

            refreshMemberFrom();

            setImages(UIUtils.getLargeImageUrl(mTeam.images));

            mCreatedByView.setAuthor(mTeam.author, TeamForm.this);

            // Taps on the points entry go through only when mMultiClicksFilter allows them. They
            // open the points ranking centred on the logged-in user, not on the team.
            mCharacteristicsView.setInfo(R.id.characteristic_points, getString(R.string.points), StringUtils.toStringQuantityIndex(mTeam.nbPoints), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMultiClicksFilter.isClickEnable()) {
                        UIUtils.startActivityFade(TeamForm.this, RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT, getString(R.string.ranking), getString(R.string.stats_points_title), User.getLoggedUser().id, true)));
                    }
                }
            });

            mCharacteristicsView.setInfo(R.id.characteristic_members, getString(R.string.members), StringUtils.toStringQuantityIndex(mTeam.nbMembers), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMultiClicksFilter.isClickEnable()) {
                        // The members entry opens TeamMembersListFragment with the author id, team
                        // id and club-owner flag. That fragment passes all three to
                        // getTeamMembers.
                        UIUtils.startActivityFade(
                                TeamForm.this,
                                GenericActivity.newInstance(
                                        GenericActivity.GenericType.TEAM_MEMBERS,
                                        TeamMembersListFragment.createBundle(mTeam.author.id, mTeam.id, mTeam.isClubOwner()),
                                        mTeam.name,
                                        getString(R.string.members)));
                    }
                }
            });

            setBottomBarButtons();

            // The load is reported as successful only if every step above ran without throwing.
            adviseDataTreatment(true);

        } catch (Exception e) {
            LOGE(TAG, "refreshProduct() failed: ", e);
            // CRASHLYTICS
            CrashlyticsUtils.log(TAG, e);

            adviseDataTreatment(false);
        }
    }

    @Override
    protected void setBottomBarButtons() {

        // Existing buttons are cleared first, so calling this again after each join or leave does
        // not stack buttons.
        clearBottomBarButtons();

        // No button is added when enableAction is false. The label is fixed when the button is
        // built, but the click checks joinedAt again. A null joinedAt means not a member, so the
        // click joins; otherwise it leaves.
        if(mTeam.enableAction) {
            setBottomBarButton(R.id.bottom_bar_generic_button, getString(mTeam.joinedAt != null ? R.string.quit_team : R.string.join), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mTeam.joinedAt != null) {
                        leaveTeam();
                    } else {
                        joinTeam();
                    }
                }
            });
        }

        refreshBottomBarVisibility();
    }

    private void refreshMemberFrom() {
        // A non-null joinedAt is formatted with TimeUnits.dateToMMMMDYYYY into the member-since
        // text; null shows the no-member text.
        mMemberFromTextView.setText(mTeam.joinedAt != null ? getString(R.string.member_since, TimeUnits.dateToMMMMDYYYY(mTeam.joinedAt)) : getString(R.string.no_member));
    }

    /**
     * When increase is true the count goes up by one; otherwise it goes down by one and is clamped
     * at zero. For example, leaving with nbMembers 0 gives -1, which is reset to 0. With
     * refreshAll false only the button and the membership line are redrawn. Every call in this
     * class passes true.
     */
    private void refreshMembersCount(boolean increase, boolean refreshAll) {

        if(refreshAll) {
            if (increase) {
                mTeam.nbMembers += 1;
            } else if (--mTeam.nbMembers < 0) {
                mTeam.nbMembers = 0;
            }

            mCharacteristicsView.setInfo(R.id.characteristic_members, getString(R.string.members), StringUtils.toStringQuantityIndex(mTeam.nbMembers));
        }

        setBottomBarButtons();

        refreshMemberFrom();
    }

    private void leaveTeam() {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // Leaving needs a confirmation first; only the positive button acts, and the negative and
        // cancel callbacks do nothing.
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.leave_team_during_join_confirmation, mTeam.name))
                .setPositiveButtonText(getString(R.string.confirm))
                .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                .setNegativeButtonText(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        if(NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();

                            // The change is optimistic: joinedAt is cleared and the count lowered
                            // before the request. On ResultCode.ERROR or onFailure, joinedAt is
                            // set back to the current time, not the earlier join date, and one
                            // member is added back.
                            mTeam.joinedAt = null;
                            refreshMembersCount(false, true);

                            getWebServicesModule().provideRestApiTeam().leaveTeam(new RestApiTeam.OnLeaveTeamListener() {
                                @Override
                                public void onResult(@NonNull RestApiBase.ResultCode code) {
                                    if(isAdded()) {
                                        destroyCurrentDialog();

                                        if (code == RestApiBase.ResultCode.ERROR) {
                                            LOGE(TAG, "Failed to leaveTeam() #" + mTeam.id);

                                            mTeam.joinedAt = new DateTime();
                                            refreshMembersCount(true, true);
                                            showTipMessage(getString(R.string.leave_team_failed));

                                        } else {
                                            LOGD(TAG, "Successful to leaveTeam() #" + mTeam.id);

                                            // On success the updated mTeam is broadcast. Other
                                            // instances with the same team id refetch it, and this
                                            // one ignores the event through the mUniqueId check.
                                            EventBus.getDefault().post(new RefreshTeamEvent(mUniqueId, mTeam));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull GenericException e) {
                                    if(isAdded()) {
                                        destroyCurrentDialog();

                                        LOGE(TAG, "Failed to leaveTeam() #" + mTeam.id + " " + e.toString(), e);

                                        mTeam.joinedAt = new DateTime();
                                        refreshMembersCount(true, true);
                                        showTipMessage(getString(R.string.leave_team_failed));
                                    }
                                }
                            }, mTeam.author.id, mTeam.id, mTeam.isClubOwner());
                        } else {
                            // Without connectivity nothing is changed and only an error message is
                            // shown.
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }

                }).create());
    }

    private void joinTeam() {

        if(NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();

            // Joining mirrors leaving without a confirmation. joinedAt is set to now and the count
            // raised before the request, and both are undone on ResultCode.ERROR or onFailure.
            mTeam.joinedAt = new DateTime();
            refreshMembersCount(true, true);

            getWebServicesModule().provideRestApiTeam().joinTeam(new RestApiTeam.OnJoinTeamListener() {
                @Override
                public void onResult(@NonNull RestApiBase.ResultCode code) {
                    if (isAdded()) {
                        destroyCurrentDialog();

                        if (code == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to joinTeam() #" + mTeam.id);

                            showTipMessage(getString(R.string.join_team_failed));

                            mTeam.joinedAt = null;
                            refreshMembersCount(false, true);

                        } else {
                            LOGD(TAG, "Successful to joinTeam() #" + mTeam.id);

                            EventBus.getDefault().post(new RefreshTeamEvent(mUniqueId, mTeam));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull GenericException e) {
                    if (isAdded()) {
                        destroyCurrentDialog();

                        LOGE(TAG, "Failed to joinTeam() #" + mTeam.id + " " + e.toString(), e);

                        showTipMessage(getString(R.string.join_team_failed));

                        mTeam.joinedAt = null;
                        refreshMembersCount(false, true);
                    }
                }
            }, mTeam.author.id, mTeam.id, mTeam.isClubOwner());
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe
    public void onEvent(@NonNull CloseActivitiesEvent event) {
        // Closes this screen when the event lists NAME, was posted by another instance, and either
        // targets every team (-1L) or this team's id. The mTeam null check guards only the id
        // comparison.
        if(event.find(NAME) && event.mUniqueId != mUniqueId && (event.mDataId == -1L || mTeam != null && event.mDataId == mTeam.id)) {
            // Close activity
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @Subscribe
    public void onEvent(@NonNull TeamNotFoundEvent event) {
        // Another instance found this team missing or forbidden, so this screen closes as well.
        // Unlike the other handlers, mTeam is not null-checked here.
        if(event.mUniqueId != mUniqueId && event.mId == mTeam.id) {
            // Close activity
            LogUtils.LOGD(TAG, "TeamNotFoundEvent received:");
            exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull RefreshTeamEvent event) {
        LogUtils.LOGD(TAG, "RefreshTeamEvent received:");
        // Only events from other instances about the same team id trigger a reload.
        // consolidateData is set on the current team before getTeam fetches a fresh copy that
        // replaces it.
        if(mTeam != null && event.mUniqueId != mUniqueId && mTeam.id == event.mTeam.id) {

            // consolidate data
            mTeam.consolidateData = true;
            getTeam();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull RefreshClubRegisterEvent event) {
        // The screen closes only for teams whose author is a club, when a RefreshClubRegisterEvent
        // for that club carries no membership.
        if(mTeam != null
                && mTeam.author instanceof ClubPreview
                && event.mClubId == mTeam.author.id
                && event.mClubMembership == null) {

            LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent) #" + mTeam.author.id);

            exit();
        }
    }
}
