/*
 * Declares the user endpoints as listener-based calls that each return an Object handle. They
 * cover signup, login and logout, profile and body data, pictures and photos, follow and block
 * links, coach links, settings, rankings, badges, skills and gallery sets. Signup, login, token
 * confirmation and password reset fail with their own exception types, while the rest fail with
 * GenericException. Paged reads take a nextpageUrl and reply with a Pagination, and several calls
 * also take a synccall flag.
 */
package com.nornetia.network;

import com.nornetia.model.BadgesList;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.Location;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.PhotosList;
import com.nornetia.model.Picture;
import com.nornetia.model.Settings;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.user.CustomersList;
import com.nornetia.model.user.GallerySet;
import com.nornetia.model.user.GallerySetsList;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.model.user.SetSettingsRequestParams;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.SkillsList;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserContentReportReason;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.model.user.UsersList;
import com.nornetia.model.user.UsersRankingList;
import com.nornetia.network.error.GenericException;
import com.nornetia.network.error.LoginException;
import com.nornetia.network.error.ResetPasswordException;
import com.nornetia.network.error.SignupException;
import com.nornetia.ui.ranking.PointUsersRankingListFragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes the API service endpoints of users: connection, profile, settings, network, photos and galleries
 */
public interface RestApiUser extends RestApiBase {

    /**
     * Outcome of a signup.
     */
    enum SignupResultCode implements BaseResultEnum {
        /**
         * OnSignupUserListener receives this value together with the UserConnectionResult.
         */
        SUCCESS,
        ALREADY_REGISTER,
        FAILED_UNKNOWN
    }

    /**
     * Outcome of a login or of a token confirmation.
     */
    enum LoginResultCode implements BaseResultEnum {
        /**
         * Shared by loginUser and confirmToken, whose listeners both receive it with a
         * UserConnectionResult.
         */
        SUCCESS,
        FAILED_UNKNOWN
    }

    /**
     * Outcome of a password reset request.
     */
    enum ResetPasswordResultCode implements BaseResultEnum {
        /**
         * The only constant here; the forgot-password listener reports its outcome through the
         * shared ResultCode together with a ResponseStringMessage.
         */
        FAILED_UNKNOWN
    }

    /**
     * Sends the account removal with a free-text reason; the reply is a plain ResultCode.
     */
    Object deleteUser(OnDeleteUserListener listener, String reason);

    interface OnDeleteUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object signupUser(OnSignupUserListener listener, UserSignup userSignup);

    /**
     * onFailure takes SignupException rather than GenericException, so the failure handling is
     * typed for this flow.
     */
    interface OnSignupUserListener {
        void onResult(SignupResultCode resultCode, UserConnectionResult response);

        void onFailure(SignupException exception);
    }

    Object loginUser(OnLoginUserListener listener, UserLogin userLogin);

    /**
     * Failures arrive as LoginException; confirmToken uses the same exception type and the same
     * result pair.
     */
    interface OnLoginUserListener {
        void onResult(LoginResultCode resultCode, UserConnectionResult response);

        void onFailure(LoginException exception);
    }

    /**
     * Yields the same LoginResultCode and UserConnectionResult as loginUser, but starts from a
     * token string instead of a UserLogin.
     */
    Object confirmToken(OnConfirmTokenListener listener, String confirmToken);

    interface OnConfirmTokenListener {
        void onResult(LoginResultCode resultCode, UserConnectionResult response);

        void onFailure(LoginException exception);
    }

    Object logoutUser(OnLogoutUserListener listener);

    interface OnLogoutUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Takes only an email. The reply pairs a ResponseStringMessage with a ResultCode, and failures
     * are ResetPasswordException.
     */
    Object forgotUserPassword(OnForgotUserPasswordListener listener, String email);

    interface OnForgotUserPasswordListener {
        void onResult(ResponseStringMessage message, ResultCode result);

        void onFailure(ResetPasswordException exception);
    }

    /**
     * Answers like the password reset, with a message and a ResultCode, but fails with
     * GenericException.
     */
    Object setEmail(OnSetEmailListener listener, String email);

    interface OnSetEmailListener {
        void onResult(ResponseStringMessage response, ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Same arguments as getUsersList: a nextpageUrl, extra UrlParameter pairs, a filter string and
     * a Location, with a paged reply.
     */
    Object getCoachsList(OnGetCoachsListListener listener, String nextpageUrl, List<UrlParameter> params, String filter, Location location);

    interface OnGetCoachsListListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object getUsersList(OnGetUsersListListener listener, String nextpageUrl, List<UrlParameter> params, String filter, Location location);

    interface OnGetUsersListListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    /**
     * Overload that narrows by skillId alone, with no filter, params or Location, and reports
     * through the same listener.
     */
    Object getUsersList(OnGetUsersListListener listener, String nextpageUrl, long skillId);

    /**
     * Reuses OnGetUsersListListener, so its results come through the same callback type as
     * getUsersList.
     */
    Object getUsersToBlockList(OnGetUsersListListener listener, String nextpageUrl, String filter);

    /**
     * Two overloads share OnGetUserListener: this one takes only the synccall flag and no user id,
     * and the next takes a userId.
     */
    Object getUser(OnGetUserListener listener, boolean synccall);

    interface OnGetUserListener {
        void onResult(User user);

        void onFailure(GenericException exception);
    }

    Object getUser(OnGetUserListener listener, long userId);

    /**
     * The reply carries the ResultCode and a User object.
     */
    Object setUser(OnSetUserListener listener, SetUserRequestParams params, boolean synccall);

    interface OnSetUserListener {
        void onResult(ResultCode resultCode, User user);

        void onFailure(GenericException exception);
    }

    /**
     * Takes a nextpageUrl, but the listener gets no Pagination, only the BodyDataElementsList.
     */
    Object getUserBody(OnGetUserBodyListener listener, long userId, String nextpageUrl, boolean synccall);

    interface OnGetUserBodyListener {
        void onResult(BodyDataElementsList bodyDataElementsList);

        void onFailure(GenericException exception);
    }

    /**
     * Sends a list of BodyDataElement and gets back a ResultCode with a BodyDataElementsList.
     */
    Object setUserBody(OnSetUserBodyListener listener, ArrayList<BodyDataElement> setUserBodyElementList);

    interface OnSetUserBodyListener {
        void onResult(ResultCode resultCode, BodyDataElementsList dataElementsList);

        void onFailure(GenericException exception);
    }

    /**
     * Takes a local file path as a string and replies with the resulting Picture; addUserPhoto
     * follows the same pattern with Photo.
     */
    Object addUserPicture(OnAddUserPictureListener listener, String pictureFullPath, boolean synccall);

    interface OnAddUserPictureListener {
        void onResult(ResultCode result, Picture picture);

        void onFailure(GenericException exception);
    }

    /**
     * Takes no id, unlike deleteUserPhoto, which names a photoId.
     */
    Object deleteUserPicture(OnDeleteUserPictureListener listener);

    interface OnDeleteUserPictureListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Photo and picture reports take a ContentReportReason, while reportUser takes a
     * UserContentReportReason.
     */
    Object reportUserPicture(OnReportUserPictureListener listener, long pictureId, ContentReportReason reason);

    interface OnReportUserPictureListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object getUserPhotos(OnGetUserPhotosListener listener, long userId, String nextpageUrl);

    interface OnGetUserPhotosListener {
        void onResult(Pagination pagination, PhotosList photosList);

        void onFailure(GenericException exception);
    }

    Object addUserPhoto(OnAddUserPhotoListener listener, String pictureFullPath, boolean synccall);

    interface OnAddUserPhotoListener {
        void onResult(ResultCode result, Photo photo);

        void onFailure(GenericException exception);
    }

    Object deleteUserPhoto(OnDeleteUserPhotoListener listener, long photoId);

    interface OnDeleteUserPhotoListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object reportUserPhoto(OnReportUserPhotoListener listener, long photoId, ContentReportReason reason);

    interface OnReportUserPhotoListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object followUser(OnFollowUserListener listener, long userId);

    interface OnFollowUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object unfollowUser(OnUnfollowUserListener listener, long userId);

    interface OnUnfollowUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Overload with a trailing filter string; the overload below it leaves the filter out.
     */
    Object getUserFollowers(OnGetUserFollowersListener listener, long userId, String nextpageUrl, String filter);

    interface OnGetUserFollowersListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object getUserFollowers(OnGetUserFollowersListener listener, long userId, String nextpageUrl);

    Object getUserFollowing(OnGetUserFollowingListener listener, long userId, String nextpageUrl);

    interface OnGetUserFollowingListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    /**
     * Overload that adds a skillId after the nextpageUrl.
     */
    Object getUserFollowing(OnGetUserFollowingListener listener, long userId, String nextpageUrl, long skillId);

    /**
     * Block and unblock both take a userId and the synccall flag and answer with a ResultCode.
     */
    Object blockUser(OnBlockUserListener listener, long userId, boolean synccall);

    interface OnBlockUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object unblockUser(OnUnblockUserListener listener, long userId, boolean synccall);

    interface OnUnblockUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object getBlockedUsersList(OnGetBlockedUsersListListener listener, long userId, String nextpageUrl);

    interface OnGetBlockedUsersListListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    /**
     * The filter comes before the nextpageUrl here, the reverse of getUsersToBlockList. Both are
     * strings, so swapping them still compiles.
     */
    Object getUsersSuggestion(OnGetSuggestionUsersListener listener, String filter, String nextpageUrl);

    interface OnGetSuggestionUsersListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object contactCoach(OnContactCoachListener listener, long coachId);

    interface OnContactCoachListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object getSettings(OnGetSettingsListener listener, boolean synccall);

    interface OnGetSettingsListener {
        void onResult(Settings settings);

        void onFailure(GenericException exception);
    }

    /**
     * Two overloads: one sends a SetSettingsRequestParams and the other a whole Settings object.
     * Both reply with the resulting Settings.
     */
    Object setSettings(OnSetSettingsListener listener, SetSettingsRequestParams params, boolean synccall);

    interface OnSetSettingsListener {
        void onResult(Settings settings);

        void onFailure(GenericException exception);
    }

    Object setSettings(OnSetSettingsListener listener, Settings newSettings, boolean synccall);

    /**
     * The old password comes first and the new one second; both are strings, so a swap compiles
     * without error.
     */
    Object setPassword(OnSetPasswordListener listener, String oldPassword, String newPassword);

    interface OnSetPasswordListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * The ranking kind is PointUsersRankingListFragment.Type, so this interface depends on that
     * fragment class.
     */
    Object getUsersRankingList(OnGetUsersRankingListListener listener, String nextpageUrl, PointUsersRankingListFragment.Type rankingType, List<UrlParameter> params);

    interface OnGetUsersRankingListListener {
        void onResult(Pagination pagination, UsersRankingList usersRankingList);

        void onFailure(GenericException exception);
    }

    Object getUserBadges(OnGetUserBadgesListener listener, long userId, String nextpageUrl);

    interface OnGetUserBadgesListener {
        void onResult(Pagination pagination, BadgesList badgesList);

        void onFailure(GenericException exception);
    }

    /**
     * Both this call and getUsersBadge are keyed by a badgeId and reply with a paged UsersList,
     * not a BadgesList.
     */
    Object getUserFollowingBadge(OnGetUserFollowingBadgeListener listener, long badgeId, String nextpageUrl);

    interface OnGetUserFollowingBadgeListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object getUsersBadge(OnGetUsersBadgeListener listener, long badgeId, String nextpageUrl);

    interface OnGetUsersBadgeListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object getSkillsList(OnGetSkillsListListener listener, String nextpageUrl);

    interface OnGetSkillsListListener {
        void onResult(Pagination pagination, SkillsList skillsList);

        void onFailure(GenericException exception);
    }

    /**
     * Adding and deleting a skill take only a skillId and answer with a ResultCode.
     */
    Object addUserSkill(OnAddUserSkillListener listener, long skillId);

    interface OnAddUserSkillListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object deleteUserSkill(OnDeleteSkillListener listener, long skillId);

    interface OnDeleteSkillListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object leaveCoach(OnLeaveCoachListener listener, long coachId, boolean synccall);

    interface OnLeaveCoachListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Joining and leaving a coach both take a coachId and the synccall flag.
     */
    Object joinCoach(OnJoinCoachListener listener, long coachId, boolean synccall);

    interface OnJoinCoachListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Searches by a keyword string and replies with a paged CustomersList.
     */
    Object getCoachCustomersList(OnGetCoachCustomersListListener listener, String nextpageUrl, String keyword);

    interface OnGetCoachCustomersListListener {
        void onResult(Pagination pagination, CustomersList customersList);

        void onFailure(GenericException exception);
    }

    Object invitCustomer(OnInvitCustomerListener listener, long userId);

    interface OnInvitCustomerListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    Object reportUser(OnReportUserListener listener, long userId, UserContentReportReason reason);

    interface OnReportUserListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Sends name, description, the edited photos and a userId; the reply includes the created
     * GallerySet.
     */
    Object addGallerySet(OnAddGallerySetListener listener, String name, String description, ArrayList<PhotoEditor> editedPhotoList, long userId);

    interface OnAddGallerySetListener {
        void onResult(ResultCode result, GallerySet gallerySet);

        void onFailure(GenericException exception);
    }

    /**
     * Adds a nextpageUrl and a section and names the gallery by its galleryId as the last
     * argument. Name, description and section are all strings, so their order must be kept.
     */
    Object updateGallerySet(OnUpdateGallerySetListener listener, String nextpageUrl, String name, String description, String section, ArrayList<PhotoEditor> editedPhotoList, long galleryId);

    interface OnUpdateGallerySetListener {
        void onResult(ResultCode result, GallerySet gallerySet);

        void onFailure(GenericException exception);
    }

    Object deleteGallerySet(OnDeleteGallerySetListener listener, String nextpageUrl, long galleryId);

    interface OnDeleteGallerySetListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Lists a user's gallery sets one page at a time.
     */
    Object getGallerySets(OnGetGallerySetsListener listener, long userId, String nextpageUrl);

    interface OnGetGallerySetsListener {
        void onResult(Pagination pagination, GallerySetsList gallerySetsList);

        void onFailure(GenericException exception);
    }
}

