package com.nornetia.ui.event;

import com.nornetia.model.exercise.ElasticBand;

/**
 * User changed the elastic band selected.
 */
public class SetElasticBandEvent extends BaseEvent {

    /**
     * Not final, so a listener can replace the band after the event is created.
     */
    public ElasticBand mElasticBand;


    public SetElasticBandEvent(ElasticBand elasticBand) {
        mElasticBand = elasticBand;
    }
}
