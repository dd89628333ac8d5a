package com.nornetia.model.setup;

/**
 * Represents a remote setup text
 */
public interface RemoteText {

}
