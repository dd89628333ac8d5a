/*
 * Persists the SetTypesDefList as set_types.json via DaoJsonFileBase; a read before any write
 * yields null.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.training.SetTypesDefList;

import java.lang.reflect.Type;

/**
 * The definitions of the set types.
 */
public class DaoSetTypes extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "set_types.json";
    }

    @Override
    protected Type getType() {
        return SetTypesDefList.class;
    }
}
