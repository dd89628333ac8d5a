/*
 * Queries the Google Maps Places and Geocoding web services for city autocomplete, place details
 * and reverse geocoding. Each method builds an absolute URL by adding query parameters, including
 * a key read from the app's string resources. It then runs the request through onAsyncResponse and
 * hands the decoded body to a listener stored in a field. Place details and geocoding results are
 * run through parse() before delivery. Results of a cancelled Call are dropped, and a later call
 * to the same method replaces the listener that earlier pending callbacks use.
 */
package com.nornetia.network.retrofit;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Location;
import com.nornetia.model.StatusError;
import com.nornetia.model.google.DetailPlace;
import com.nornetia.model.google.Geolocation;
import com.nornetia.model.google.PredictionPlacesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiGoogle;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.NetworkUtils;

import retrofit2.Call;

public class RestApiGoogleRetrofit extends RestApiBaseRetrofit implements RestApiGoogle {
    private OnGetLocationPredictionsListener mOnGetLocationPredictionsListener;
    private OnGetLocationDetailsListener mOnGetLocationDetailsListener;
    private OnGetLocationDetailsByReverseGeocodingListener mOnGetLocationDetailsByReverseGeocodingListener;

    public RestApiGoogleRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call getLocationPredictions(OnGetLocationPredictionsListener listener, String search) {
        mOnGetLocationPredictionsListener = listener;
        // This absolute URL takes the place of the client's base URL because the mapping receives
        // it through @Url.
        String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
        url = NetworkUtils.formatUrlParameters(url, "key", MyApplication.getInstance().getString(R.string.GOOGLE_ANDROID_KEY_LOCATION));
        // The (cities) type filter restricts autocomplete to city results, and the language
        // parameter follows the locale string from CompatUtils.
        url = NetworkUtils.formatUrlParameters(url, "types", "(cities)");
        url = NetworkUtils.formatUrlParameters(url, "input", search);
        url = NetworkUtils.formatUrlParameters(url, "language", CompatUtils.getLocaleToString());
        final Call<PredictionPlacesList> call = mRestCore.getClient().create(RestApiGoogleMapping.class).getLocationPredictions(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<PredictionPlacesList>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, PredictionPlacesList predictions) {
                if (call != null && !call.isCanceled()) {
                    // Predictions are delivered as decoded, whatever the success code.
                    mOnGetLocationPredictionsListener.onResult(predictions);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLocationPredictionsListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLocationPredictionsListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call getLocationDetails(OnGetLocationDetailsListener listener, String placeId) {
        mOnGetLocationDetailsListener = listener;
        String url = "https://maps.googleapis.com/maps/api/place/details/json";
        url = NetworkUtils.formatUrlParameters(url, "key", MyApplication.getInstance().getString(R.string.GOOGLE_ANDROID_KEY_LOCATION));
        // placeId goes in the placeid parameter, and the key and language are added as they are
        // for predictions.
        url = NetworkUtils.formatUrlParameters(url, "placeid", placeId);
        url = NetworkUtils.formatUrlParameters(url, "language", CompatUtils.getLocaleToString());
        final Call<DetailPlace> call = mRestCore.getClient().create(RestApiGoogleMapping.class).getLocationDetails(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<DetailPlace>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, DetailPlace place) {
                if (call != null && !call.isCanceled()) {
                    // parse() runs only on a non-null body, so a reply without a body reaches the
                    // listener as null instead of throwing.
                    if (place != null) {
                        place.parse();
                    }
                    mOnGetLocationDetailsListener.onResult(place);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLocationDetailsListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLocationDetailsListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call getLocationDetailsByReverseGeocoding(OnGetLocationDetailsByReverseGeocodingListener listener, Location location) {
        mOnGetLocationDetailsByReverseGeocodingListener = listener;
        String url = "https://maps.googleapis.com/maps/api/geocode/json";
        url = NetworkUtils.formatUrlParameters(url, "key", MyApplication.getInstance().getString(R.string.GOOGLE_ANDROID_KEY_LOCATION));
        // Only the latitude goes through formatUrlParameters. The longitude is then concatenated
        // raw after a comma, so latlng must stay the last parameter added. With lat 48.5 and lng
        // 2.25, the URL ends in the latitude text 48.5 followed by ,2.25, which forms the lat,lng
        // pair. No language parameter is added for this request.
        url = NetworkUtils.formatUrlParameters(url, "latlng", Double.toString(location.lat));
        url += "," + location.lng;

        final Call<Geolocation> call = mRestCore.getClient().create(RestApiGoogleMapping.class).getLocationDetailsByReverseGeocoding(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Geolocation>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Geolocation geolocation) {
                if (call != null && !call.isCanceled()) {
                    // As with place details, parse() runs only when a body was decoded, so the
                    // listener may receive null.
                    if (geolocation != null) {
                        geolocation.parse();
                    }
                    mOnGetLocationDetailsByReverseGeocodingListener.onResult(geolocation);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    // Error replies and transport errors both become GenericException, with the
                    // code kept only in the StatusError case.
                    mOnGetLocationDetailsByReverseGeocodingListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetLocationDetailsByReverseGeocodingListener.onFailure(new GenericException(throwable));
                }
            }
        });
        // Returning the Call lets the caller cancel an outdated lookup, after which the callbacks
        // above skip the listener.
        return call;
    }
}
