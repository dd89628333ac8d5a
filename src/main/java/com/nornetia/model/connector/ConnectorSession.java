/*
 * Gson-mapped pair of an id and a session string; it is serializable but not parcelable.
 */
package com.nornetia.model.connector;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Connector session.
 */
public class ConnectorSession  implements Serializable {
	@SerializedName("id")
    public String id;
	
	@SerializedName("session")
	public String session;

}
