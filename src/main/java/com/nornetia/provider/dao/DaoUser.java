/*
 * Persists the User as user.json via DaoJsonFileBase, with reads and writes serialized on its
 * shared lock.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.user.User;

import java.lang.reflect.Type;

/**
 * The logged user.
 */
public class DaoUser extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "user.json";
    }

    @Override
    protected Type getType() {
        return User.class;
    }
}
