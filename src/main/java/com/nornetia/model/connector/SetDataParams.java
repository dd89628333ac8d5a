/*
 * Groups a from/to pair of longs with a list of health data points. toJson serializes only the
 * data list, not the from and to bounds.
 */
package com.nornetia.model.connector;

import com.nornetia.model.connector.googlefit.HealthDataPoint;
import com.nornetia.util.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SetDataParams  implements Serializable {
	public long from;

	public long to;

	public ArrayList<HealthDataPoint> data;

	public String toJson() {
		// A null data list yields the JSON text null.
		return GsonUtils.createGsonBuilder(false).toJson(data);
	}
}
