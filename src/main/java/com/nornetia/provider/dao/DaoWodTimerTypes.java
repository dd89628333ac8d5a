/*
 * Persists the WodTimerTypesDefList as wod_timer_types.json via DaoJsonFileBase, whose getType
 * value is what Gson deserializes into.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.training.WodTimerTypesDefList;

import java.lang.reflect.Type;

/**
 * The definitions of the WOD timer types.
 */
public class DaoWodTimerTypes extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "wod_timer_types.json";
    }

    @Override
    protected Type getType() {
        return WodTimerTypesDefList.class;
    }
}
