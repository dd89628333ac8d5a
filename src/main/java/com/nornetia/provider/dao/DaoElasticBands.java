/*
 * Persists an ElasticBandsList as elastic_bands.json via DaoJsonFileBase; getType tells Gson which
 * class to rebuild when reading.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.exercise.ElasticBandsList;

import java.lang.reflect.Type;

/**
 * The user's elastic bands.
 */
public class DaoElasticBands extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "elastic_bands.json";
    }

    @Override
    protected Type getType() {
        return ElasticBandsList.class;
    }
}
