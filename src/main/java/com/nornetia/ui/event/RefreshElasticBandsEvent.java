/*
 * Carries the user's updated elastic band list to handlers of this event, keeping the list
 * reference exactly as given.
 */
package com.nornetia.ui.event;

import com.nornetia.model.exercise.ElasticBandsList;

/**
 * The user's elastic bands have changed.
 */
public class RefreshElasticBandsEvent extends BaseEvent {

    public final ElasticBandsList mElasticBands;


    public RefreshElasticBandsEvent(ElasticBandsList elasticBands) {
        mElasticBands = elasticBands;
    }
}
