/*
 * Persists a Settings object as settings.json via DaoJsonFileBase; writing null deletes the file.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.Settings;

import java.lang.reflect.Type;

/**
 * The user's settings.
 */
public class DaoSettings extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "settings.json";
    }

    @Override
    protected Type getType() {
        return Settings.class;
    }
}
