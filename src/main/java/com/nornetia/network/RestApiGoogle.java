/*
 * Declares the place lookups: text predictions from a search string, details from a place id, and
 * details from a Location by reverse geocoding.
 */
package com.nornetia.network;

import com.nornetia.model.Location;
import com.nornetia.model.google.DetailPlace;
import com.nornetia.model.google.Geolocation;
import com.nornetia.model.google.PredictionPlacesList;

/**
 * Describes the API service endpoints used for places: predictions, details and reverse geocoding
 */
public interface RestApiGoogle extends RestApiBase {

    Object getLocationPredictions(OnGetLocationPredictionsListener listener, String search);

    interface OnGetLocationPredictionsListener {
        void onResult(PredictionPlacesList predictions);

        /**
         * Unlike the other API interfaces here, these listeners fail with a plain Exception rather
         * than a GenericException, so handlers cannot rely on the more specific type.
         */
        void onFailure(Exception exception);
    }

    Object getLocationDetails(OnGetLocationDetailsListener listener, String placeId);

    interface OnGetLocationDetailsListener {
        void onResult(DetailPlace details);

        void onFailure(Exception exception);
    }

    Object getLocationDetailsByReverseGeocoding(OnGetLocationDetailsByReverseGeocodingListener listener, Location location);

    interface OnGetLocationDetailsByReverseGeocodingListener {
        void onResult(Geolocation geolocation);

        void onFailure(Exception exception);
    }
}

