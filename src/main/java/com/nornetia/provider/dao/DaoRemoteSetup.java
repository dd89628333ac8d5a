package com.nornetia.provider.dao;

import com.nornetia.model.setup.RemoteSetup;

import java.lang.reflect.Type;

/**
 * The setup sent by the server (navigation, features).
 */
public class DaoRemoteSetup extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        // Must stay unique among the DAOs; renaming it loses the stored file.
        return "remote_setup.json";
    }

    @Override
    protected Type getType() {
        return RemoteSetup.class;
    }
}
