/*
 * Persists one ItemConnector as chipsea_scale.json through DaoJsonFileBase, which reads it back as
 * null until something is written.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.generic.ItemConnector;

import java.lang.reflect.Type;

/**
 * The ChipSea scale connector of the user.
 */
public class DaoChipSeaScale extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "chipsea_scale.json";
    }

    @Override
    protected Type getType() {
        return ItemConnector.class;
    }
}
