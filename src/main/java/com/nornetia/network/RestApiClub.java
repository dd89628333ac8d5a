/*
 * Declares the club operations as listener-based calls returning Object. They cover finding and
 * reading clubs, joining, leaving and discovery, listing athletes, coaches, rankings and partners,
 * contacting a partner, requesting contents, and getting a QR identification. Each nested listener
 * has onResult plus onFailure(GenericException). List calls deliver Pagination with the list,
 * except club suggestions, which come without it.
 */
package com.nornetia.network;

import com.nornetia.model.Identification;
import com.nornetia.model.Location;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubRequestContents;
import com.nornetia.model.club.ClubsList;
import com.nornetia.model.user.PartnersList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of clubs: lists, membership, members, partners and contents requests
 */
public interface RestApiClub extends RestApiBase {

    /**
     * Asks for the Identification tied to one club id.
     */
    Object getQRCodeIdentification(OnGetQRCodeIdentificationListener listener, long clubId);

    interface OnGetQRCodeIdentificationListener {
        void onResult(Identification identification);

        void onFailure(GenericException exception);
    }

    /**
     * The four getClubsList overloads share one listener and differ only in what they send: a
     * location and radius here, then keywords and a location, a club id, or a user id with a
     * setupFields flag.
     */
    Object getClubsList(OnGetClubsListListener listener, String serverURL, Location latLong, int radius);

    interface OnGetClubsListListener {
        void onResult(Pagination pagination, ClubsList clubsList);

        void onFailure(GenericException exception);
    }

    Object getClubsList(OnGetClubsListListener listener, String serverURL, String keywords, Location location);

    Object getClubsList(OnGetClubsListListener listener, String serverURL, long clubId);

    Object getClubsList(OnGetClubsListListener listener, String serverURL, long userId, boolean setupFields);

    Object getClub(OnGetClubListener listener, long clubId);

    interface OnGetClubListener {
        void onResult(Club club);

        void onFailure(GenericException exception);
    }

    /**
     * Joining sends a code along with the club id; join, leave and discovery all report only a
     * ResultCode.
     */
    Object joinClub(OnJoinClubListener listener, long clubId, String code, boolean synchronous);

    interface OnJoinClubListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object leaveClub(OnLeaveClubListener listener, long clubId, boolean synchronous);

    interface OnLeaveClubListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Besides the club id, sends a discovery id and a discovery club id.
     */
    Object discoveryClub(OnDiscoveryClubListener listener, long clubId, String discoveryId, String discoveryClubId, boolean synchronous);

    interface OnDiscoveryClubListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    /**
     * Athletes, coaches and the users ranking each take a club id and a URL and deliver a
     * UsersList with Pagination, through three separate listener interfaces.
     */
    Object getClubAthletes(OnGetClubAthletesListener listener, long clubId, String serverURL);

    interface OnGetClubAthletesListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object getClubCoachs(OnGetClubCoachsListener listener, long clubId, String serverURL);

    interface OnGetClubCoachsListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    Object getClubUsersRanking(OnGetClubUsersRankingListener listener, long clubId, String serverURL);

    interface OnGetClubUsersRankingListener {
        void onResult(Pagination pagination, UsersList usersList);

        void onFailure(GenericException exception);
    }

    /**
     * Sends a ClubRequestContents body for the club and gets a ResultCode back.
     */
    Object requestContentsClub(OnRequestContentsClubListener listener, long clubId, ClubRequestContents params);

    interface OnRequestContentsClubListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Lists a club's partners as a PartnersList with Pagination.
     */
    Object getPartners(OnGetPartnersListListener listener, long clubId, String serverURL);

    interface OnGetPartnersListListener {
        void onResult(Pagination pagination, PartnersList partnersList);

        void onFailure(GenericException exception);
    }

    /**
     * Sends the contact's first name, last name, email and a description to one partner of one
     * club.
     */
    Object contactPartner(OnContactPartnerListener listener, long clubId, long partnerId, String firstName, String lastName, String email, String description);

    interface OnContactPartnerListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    /**
     * Takes no arguments besides the listener; the result is a plain ClubsList with no Pagination.
     */
    Object getClubsSuggestion(OnGetClubsSuggestionListener listener);

    interface OnGetClubsSuggestionListener {
        void onResult(ClubsList clubsList);

        void onFailure(GenericException exception);
    }
}

