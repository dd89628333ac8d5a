/*
 * Implements the club REST operations on top of Retrofit. Each public method stores its listener
 * in a field, builds a Call from a RestApiClubMapping proxy created from mRestCore's client, and
 * passes the Call to the inherited onAsyncResponse or onSyncResponse with an anonymous
 * ResponseInterface. It then returns the Call so the caller can cancel it. Every ResponseInterface
 * handles three outcomes: a parsed body goes to the listener's onResult, and both an HTTP error
 * (status plus StatusError) and a Throwable become a GenericException for onFailure. Paged
 * endpoints take an optional server URL and fall back to a base URL from NetworkUtils, while
 * Void-bodied endpoints turn the status code into a ResultCode. The callbacks read the listener
 * fields when they fire, so a result is delivered to whichever listener was last stored for that
 * method.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.Identification;
import com.nornetia.model.Location;
import com.nornetia.model.StatusError;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubCode;
import com.nornetia.model.club.ClubRequestContents;
import com.nornetia.model.club.ClubsList;
import com.nornetia.model.club.Discovery;
import com.nornetia.model.user.PartnerRequest;
import com.nornetia.model.user.PartnersList;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import retrofit2.Call;

/**
 * The three-argument getClubsList overload sends clubId in the private method's userId slot, which
 * is only tested against -1.
 */
public class RestApiClubRetrofit extends RestApiBaseRetrofit implements RestApiClub {

    /**
     * One listener field per operation. Each field is overwritten on every call of its method,
     * read only inside that method's callbacks and never cleared, so the instance keeps the last
     * listener after the request ends.
     */
    private OnGetClubsListListener mOnGetClubsListListener;
    private OnGetClubListener mOnGetClubListener;
    private OnJoinClubListener mOnJoinClubListener;
    private OnLeaveClubListener mOnLeaveClubListener;
    private OnDiscoveryClubListener mOnDiscoveryClubListener;
    private OnGetClubAthletesListener mOnGetClubAthletesListener;
    private OnGetClubCoachsListener mOnGetClubCoachsListener;
    private OnGetClubUsersRankingListener mOnGetClubUsersRankingListener;
    private OnRequestContentsClubListener mOnRequestContentsClubListener;
    private OnGetPartnersListListener mOnGetPartnersListListener;
    private OnContactPartnerListener mOnContactPartnerListener;
    private OnGetQRCodeIdentificationListener mOnGetQRCodeIdentificationListener;
    private OnGetClubsSuggestionListener mOnGetClubsSuggestionListener;

    /**
     * RestCore is the only source of the HTTP client. getClient() is called again for every
     * request and is not cached in this class.
     */
    public RestApiClubRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call getQRCodeIdentification(final OnGetQRCodeIdentificationListener listener,
                                        long clubId) {
        mOnGetQRCodeIdentificationListener = listener;
        // A new mapping proxy is created per request. The Call is final so the anonymous callbacks
        // below can test its cancellation state.
        final Call<Identification> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getQRCodeIdentification(clubId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Identification>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, Identification object) {
                // A canceled call delivers nothing: this check stands at the top of all three
                // callbacks, so a caller that cancels gets neither onResult nor onFailure.
                if (call == null || call.isCanceled()) return;

                // Only the Identification body is handed on; the Pagination argument is dropped.
                mOnGetQRCodeIdentificationListener.onResult(object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                // The HTTP status and the server's StatusError are wrapped together, so the
                // listener can tell which status failed.
                mOnGetQRCodeIdentificationListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                // A Throwable failure is wrapped on its own, with no status code attached.
                mOnGetQRCodeIdentificationListener.onFailure(new GenericException(t));
            }
        });

        // The returned Call is the caller's cancel handle; once it is canceled, the checks above
        // discard later callbacks.
        return call;
    }

    @Override
    public Call getClubsList(OnGetClubsListListener listener,
                             String serverURL,
                             Location latLong,
                             int radius) {

        // Nearby search with no keywords. userId -1 keeps my_club off, and the radius is passed
        // through; a radius of 0 or less adds no radius parameter.
        return getClubsList(listener, serverURL, null, latLong, -1, radius, false, false);

    }

    @Override
    public Call getClubsList(OnGetClubsListListener listener, String serverURL, String keywords,
                             Location location) {

        // Keyword search around a location. Radius 0 means no radius parameter is sent, and null
        // or empty keywords add no keyword parameter either.
        return getClubsList(listener, serverURL, keywords, location, -1, 0, false, false);

    }

    @Override
    public Call getClubsList(OnGetClubsListListener listener, String serverURL, long clubId) {
        // Sends neither keywords nor location, with radius 0 and setup_fields off.
        return getClubsList(listener, serverURL, null, null, clubId, 0, false, false);
    }

    @Override
    public Call getClubsList(OnGetClubsListListener listener, String serverURL, long userId,
                             boolean setupFields) {
        // Any userId other than -1 adds my_club=true on the first page, and setupFields true adds
        // setup_fields=true. The id value itself is never written into the URL.
        return getClubsList(listener, serverURL, null, null, userId, 0, setupFields, false);
    }

    /**
     * Query parameters are only added on the first page; a userId other than -1 asks for
     * the user's own clubs, and synchronous runs the request on the calling thread.
     */
    private Call getClubsList(final OnGetClubsListListener listener,
                              String serverURL,
                              String keywords,
                              Location latLong,
                              final long userId,
                              int radius,
                              boolean setupFields, final boolean synchronous) {

        // The callbacks below read this field, not the listener parameter.
        mOnGetClubsListListener = listener;

        // A null or empty serverURL starts from the clubs base URL built by NetworkUtils. A
        // non-empty URL is kept as given.
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = NetworkUtils.getBaseServerUrl("clubs");
        }

        // Filters are appended only when isFirstPage accepts the URL; any other URL is sent
        // unchanged. Example: empty serverURL, keywords "tennis", a location, radius 0 and userId
        // -1 give the clubs base URL plus keyword and location parameters. my_club, setup_fields
        // and radius are skipped.
        if (isFirstPage(serverURL)) {
            if (userId != -1) {
                serverURL = NetworkUtils.formatUrlParameters(serverURL, "my_club", true);
            }
            if (setupFields) {
                serverURL = NetworkUtils.formatUrlParameters(serverURL, "setup_fields", true);
            }
            if (!TextUtils.isEmpty(keywords)) {
                serverURL = NetworkUtils.formatUrlParameters(serverURL, "keyword", keywords);
            }
            if (latLong != null) {
                // The location is passed as a two-element double array, latitude first and
                // longitude second.
                serverURL = NetworkUtils.formatUrlParameters(serverURL, "location",
                        new double[]{latLong.lat, latLong.lng});
            }
            // Only a positive radius is sent. The overloads pass 0 when a search has no radius.
            if (radius > 0) {
                serverURL = NetworkUtils.formatUrlParameters(serverURL, "radius", radius);
            }
        }

        // The fully assembled URL string, query parameters included, is handed to the mapping
        // method.
        final Call<ClubsList> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getClubsList(serverURL);
        // Both branches register identical callbacks; only the helper that runs the call differs.
        if (!synchronous) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ClubsList>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, ClubsList object) {
                    if (call == null || call.isCanceled()) return;

                    // The response's Pagination is forwarded alongside the clubs list.
                    mOnGetClubsListListener.onResult(pagination, object);
                }

                @Override
                public void onFailure(int code, StatusError error) {
                    if (call == null || call.isCanceled()) return;

                    mOnGetClubsListListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {
                    if (call == null || call.isCanceled()) return;

                    mOnGetClubsListListener.onFailure(new GenericException(t));
                }
            });
        } else {
            // The synchronous path keeps the same cancellation checks as the asynchronous one.
            onSyncResponse(call, new ResponseInterface<ClubsList>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, ClubsList object) {
                    if (call == null || call.isCanceled()) return;

                    mOnGetClubsListListener.onResult(pagination, object);
                }

                @Override
                public void onFailure(int code, StatusError error) {
                    if (call == null || call.isCanceled()) return;

                    mOnGetClubsListListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {
                    if (call == null || call.isCanceled()) return;

                    mOnGetClubsListListener.onFailure(new GenericException(t));
                }
            });
        }
        return call;
    }


    @Override
    public Call getClub(final OnGetClubListener listener, long clubId) {
        mOnGetClubListener = listener;
        // call is not declared final but is effectively final, which lets the anonymous class read
        // it.
        Call<Club> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getClub(clubId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Club>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, Club object) {
                if (call == null || call.isCanceled()) return;

                // A single Club is delivered and the Pagination argument is ignored.
                mOnGetClubListener.onResult(object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubListener.onFailure(new GenericException(t));
            }
        });

        return call;
    }

    @Override
    public Call joinClub(final OnJoinClubListener listener, long clubId, final String code,
                         final boolean synchronous) {

        mOnJoinClubListener = listener;

        RestApiClubMapping restApiClubMapping = mRestCore.getClient()
                .create(RestApiClubMapping.class);

        final Call<Void> call;

        // A non-empty code is sent in a ClubCode body. Otherwise the overload without a body is
        // used, so null and an empty string behave alike.
        if (!TextUtils.isEmpty(code)) {
            call = restApiClubMapping.joinClub(clubId, new ClubCode(code));
        } else {
            call = restApiClubMapping.joinClub(clubId);
        }

        // Unlike the fetch methods, these callbacks have no cancellation check, so whatever the
        // helper delivers for a canceled call reaches the listener.
        if (!synchronous) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, Void object) {
                    // Here the int code is the HTTP status and shadows the String code parameter.
                    // Only 200 maps to SUCCESS, so a 201 or 204 is reported as ERROR.
                    mOnJoinClubListener.onResult(code == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int code, StatusError error) {
                    mOnJoinClubListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {
                    mOnJoinClubListener.onFailure(new GenericException(t));
                }
            });
        } else {
            // The synchronous branch applies the same 200-only rule.
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, Void object) {
                    mOnJoinClubListener
                            .onResult(code == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int code, StatusError error) {
                    mOnJoinClubListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {
                    mOnJoinClubListener.onFailure(new GenericException(t));
                }
            });
        }

        return call;
    }

    @Override
    public Call leaveClub(final OnLeaveClubListener listener, long clubId, boolean synchronous) {
        mOnLeaveClubListener = listener;
        Call<Void> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .leaveClub(clubId);

        // Same asynchronous or synchronous split as joinClub, again without cancellation checks.
        if (!synchronous) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, Void object) {
                    // Leaving counts as SUCCESS only on 204, so a 200 here becomes ERROR, the
                    // opposite of the joinClub rule.
                    mOnLeaveClubListener.onResult(
                            code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int code, StatusError error) {
                    mOnLeaveClubListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {
                    mOnLeaveClubListener.onFailure(new GenericException(t));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, Void object) {
                    mOnLeaveClubListener
                            .onResult(code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int code, StatusError error) {
                    mOnLeaveClubListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {
                    mOnLeaveClubListener.onFailure(new GenericException(t));
                }
            });
        }

        return call;
    }

    @Override
    public Call discoveryClub(final OnDiscoveryClubListener listener, long clubId,
                              String discoveryId, String discoveryClubId, boolean synchronous) {
        mOnDiscoveryClubListener = listener;
        // The two discovery ids travel in a Discovery body, while clubId selects the club.
        Call<Void> call = mRestCore.getClient().create(RestApiClubMapping.class)
                .discoveryClub(clubId, new Discovery(discoveryId, discoveryClubId));

        if (!synchronous) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, Void object) {

                    // 204 is the only status that maps to SUCCESS; any other successful code
                    // becomes ERROR.
                    mOnDiscoveryClubListener.onResult(
                            code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int code, StatusError error) {

                    mOnDiscoveryClubListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {

                    mOnDiscoveryClubListener.onFailure(new GenericException(t));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {

                @Override
                public void onSuccessful(int code, Pagination pagination, Void object) {

                    mOnDiscoveryClubListener
                            .onResult(code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int code, StatusError error) {

                    mOnDiscoveryClubListener.onFailure(new GenericException(code, error));
                }

                @Override
                public void onFailure(Throwable t) {

                    mOnDiscoveryClubListener.onFailure(new GenericException(t));
                }
            });
        }

        return call;
    }

    @Override
    public Call getClubAthletes(final OnGetClubAthletesListener listener, long clubId,
                                String serverURL) {
        mOnGetClubAthletesListener = listener;
        // An empty serverURL is replaced by the club's athletes URL built from clubId. When
        // serverURL is non-empty, it is used as given and clubId is not read.
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = NetworkUtils
                    .getBaseServerUrl("clubs", clubId, new String[]{"athletes"});
        }
        Call<UsersList> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getClubAthletes(serverURL);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, UsersList object) {
                if (call == null || call.isCanceled()) return;

                // Pagination goes to the listener with the users list.
                mOnGetClubAthletesListener.onResult(pagination, object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubAthletesListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubAthletesListener.onFailure(new GenericException(t));
            }
        });

        return call;
    }

    @Override
    public Call getClubCoachs(final OnGetClubCoachsListener listener, long clubId,
                              String serverURL) {

        mOnGetClubCoachsListener = listener;

        // Same fallback as getClubAthletes, using the coachs path segment under the club.
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = NetworkUtils
                    .getBaseServerUrl("clubs", clubId, new String[]{"coachs"});
        }

        Call<UsersList> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getClubCoachs(serverURL);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, UsersList object) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubCoachsListener.onResult(pagination, object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubCoachsListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubCoachsListener.onFailure(new GenericException(t));
            }
        });

        return call;
    }

    @Override
    public Call getClubUsersRanking(final OnGetClubUsersRankingListener listener, long clubId,
                                    String serverURL) {

        mOnGetClubUsersRankingListener = listener;

        // The ranking starts from the same athletes URL as getClubAthletes; the sort parameters
        // below are what order it.
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = NetworkUtils
                    .getBaseServerUrl("clubs", clubId, new String[]{"athletes"});
        }

        // On the first page only, sort=points and desc=points are appended; later page URLs go out
        // unchanged. Example: an empty serverURL becomes the athletes URL plus both parameters.
        if (isFirstPage(serverURL)) {
            serverURL = NetworkUtils.formatUrlParameters(serverURL, "sort", "points");
            serverURL = NetworkUtils.formatUrlParameters(serverURL, "desc", "points");
        }

        Call<UsersList> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getClubUsersRanking(serverURL);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UsersList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, UsersList object) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubUsersRankingListener.onResult(pagination, object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubUsersRankingListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubUsersRankingListener.onFailure(new GenericException(t));
            }
        });

        return call;
    }

    @Override
    public Call requestContentsClub(final OnRequestContentsClubListener listener, long clubId,
                                    final ClubRequestContents params) {
        mOnRequestContentsClubListener = listener;

        // params is sent as the request body unchanged, next to the club id.
        Call<Void> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .requestContentsClub(clubId, params);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, Void object) {

                // 204 maps to SUCCESS and any other successful status to ERROR. No cancellation
                // check guards these callbacks.
                mOnRequestContentsClubListener.onResult(
                        code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int code, StatusError error) {

                mOnRequestContentsClubListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {

                mOnRequestContentsClubListener.onFailure(new GenericException(t));
            }
        });

        return call;
    }

    @Override
    public Call getPartners(final OnGetPartnersListListener listener, long clubId,
                            String serverURL) {
        mOnGetPartnersListListener = listener;
        // Same fallback pattern, using the partners path segment under the club.
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = NetworkUtils
                    .getBaseServerUrl("clubs", clubId, new String[]{"partners"});
        }
        Call<PartnersList> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getPartners(serverURL);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<PartnersList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, PartnersList object) {
                if (call == null || call.isCanceled()) return;

                // The partners list and its Pagination are forwarded together.
                mOnGetPartnersListListener.onResult(pagination, object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                mOnGetPartnersListListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                mOnGetPartnersListListener.onFailure(new GenericException(t));
            }
        });

        return call;
    }

    @Override
    public Call contactPartner(final OnContactPartnerListener listener, long clubId, long partnerId,
                               String firstName,
                               String lastName, String email, String description) {
        mOnContactPartnerListener = listener;
        // The four contact fields go into a PartnerRequest body in this order: first name, last
        // name, email, description.
        Call<Void> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .contactPartner(clubId, partnerId,
                        new PartnerRequest(firstName, lastName, email, description));

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void object) {
                // As in joinClub, only 200 counts as SUCCESS, and no cancellation check is made.
                mOnContactPartnerListener.onResult(
                        code == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnContactPartnerListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                mOnContactPartnerListener.onFailure(new GenericException(t));
            }
        });
        return call;
    }

    @Override
    public Call getClubsSuggestion(final OnGetClubsSuggestionListener listener) {
        mOnGetClubsSuggestionListener = listener;
        // This request takes no server URL or paging input and always fetches one fixed absolute
        // URL.
        final Call<ClubsList> call = mRestCore.getClient()
                .create(RestApiClubMapping.class)
                .getClubsSuggestion("https://api-staging.clubapp.example/mock/suggestion_clubs.json");
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ClubsList>() {

            @Override
            public void onSuccessful(int code, Pagination pagination, ClubsList object) {
                if (call == null || call.isCanceled()) return;

                // Only the ClubsList reaches the listener. Pagination is dropped here, unlike in
                // getClubsList with the same body type.
                mOnGetClubsSuggestionListener.onResult(object);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubsSuggestionListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable t) {
                if (call == null || call.isCanceled()) return;

                mOnGetClubsSuggestionListener.onFailure(new GenericException(t));
            }
        });
        // The Call is returned so the suggestion fetch can be canceled; the checks above then
        // discard its result.
        return call;
    }
}
