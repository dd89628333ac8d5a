/*
 * ArrayList of ItemConnector entries that adds no members of its own.
 */
package com.nornetia.model.connector;

import com.nornetia.model.generic.ItemConnector;

import java.util.ArrayList;

public class ConnectorsList extends ArrayList<ItemConnector> {
	
}
