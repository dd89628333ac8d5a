package com.nornetia.model.connector;

import java.util.ArrayList;

/**
 * Connector session list.
 */
public class ConnectorSessionsList extends ArrayList<ConnectorSession> {

}
