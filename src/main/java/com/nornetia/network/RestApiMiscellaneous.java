/*
 * Declares calls that share no common subject: image upload, policies, the emoji list, push token
 * registration, sponsorship users, content from links, decrypting link data, and sharing content
 * with users. Every listener has onResult and onFailure(GenericException), except the sponsorship
 * one.
 */
package com.nornetia.network;

import com.nornetia.model.DecryptResult;
import com.nornetia.model.Image;
import com.nornetia.model.LinkResult;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.Policies;
import com.nornetia.model.newsfeed.EmojisList;
import com.nornetia.model.user.FriendsList;
import com.nornetia.model.user.FriendsListResult;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.error.GenericException;
import java.util.ArrayList;

/**
 * Describes the miscellaneous API service endpoints: push registration, links, shared contents and images
 */
public interface RestApiMiscellaneous extends RestApiBase {

    /**
     * Uploads what a PhotoEditor holds; on success the listener receives both a ResultCode and the
     * Image.
     */
    Object addImage(OnAddImageListener listener, PhotoEditor photoEditor, boolean synchronize);

    interface OnAddImageListener {
        void onResult(ResultCode result, Image image);

        void onFailure(GenericException exception);
    }

    Object getPolicies(OnGetPoliciesListener listener);

    interface OnGetPoliciesListener {
        void onResult(Policies policies);

        void onFailure(GenericException exception);
    }

    Object getEmojisList(OnGetEmojisListListener listener);

    interface OnGetEmojisListListener {
        void onResult(EmojisList emojisList);

        void onFailure(GenericException exception);
    }

    Object registerFcm(OnRegisterFcmListener listener, String fcmToken);

    interface OnRegisterFcmListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Takes a FriendsList and returns a FriendsListResult.
     */
    Object getSponsorshipUsersList(OnGetSponsorshipUsersListListener listener, FriendsList followedUsersList);

    /**
     * Declares only onResult, so no failure is reported through this interface.
     */
    interface OnGetSponsorshipUsersListListener {
        void onResult(FriendsListResult friendsListResult);
    }

    /**
     * Sends a URL together with a data string and receives a LinkResult.
     */
    Object getContentFromLink(OnGetContentFromInputListener listener, String url, String data);

    interface OnGetContentFromInputListener {
        void onResult(LinkResult result);

        void onFailure(GenericException exception);
    }

    /**
     * Takes the encrypted string and returns a DecryptResult; shareContent below takes the same
     * kind of string, together with the users to share with.
     */
    Object decryptDataFromLink(OnDecryptDataFromLinkListener listener, String encryptData);

    interface OnDecryptDataFromLinkListener {
        void onResult(DecryptResult result);

        void onFailure(GenericException exception);
    }

    Object shareContent(OnShareContentListener listener, String encryptData, ArrayList<UserPreview> users);

    interface OnShareContentListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }
}

