/*
 * Request body with two Permission values that Gson writes under the clubs_permission and
 * coachs_permission keys.
 */
package com.nornetia.model.user;

import com.nornetia.model.Permission;
import com.google.gson.annotations.SerializedName;

public class SetSettingsRequestParams {
	
	@SerializedName("clubs_permission")    
    public Permission clubsPermission;
	
	@SerializedName("coachs_permission")
	public Permission coachsPermission;

}
