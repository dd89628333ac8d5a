/*
 * Request body of profile fields for a user update, each written by Gson under the snake_case key
 * in its annotation. City, birthday and goal are wrapped in PermissionData, while training and
 * diet permissions are sent as separate Permission fields.
 */
package com.nornetia.model.user;

import com.nornetia.model.Contacts;
import com.nornetia.model.Goal;
import com.nornetia.model.Location;
import com.nornetia.model.Permission;
import com.nornetia.model.PermissionData;
import com.nornetia.model.PhysicalLevel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SetUserRequestParams {

	@SerializedName("first_name")
	public String firstname;

	@SerializedName("last_name")
	public String lastname;

	@SerializedName("postal_code")
	public String postalCode;

	@SerializedName("height")
	public String height;

	@SerializedName("weight")
	public String weight;

	/**
	 * Gson writes a Gender by its own annotation, so as female, male or unspecified; UNKNOWN has
	 * none and goes out by its constant name.
	 */
	@SerializedName("gender")
	public Gender gender;

	@SerializedName("location")
	public Location location;

	@SerializedName("phone")
	public String phone;

	@SerializedName("country_code")
	public String countryCode;

	@SerializedName("about")
	public String about;

	@SerializedName("phone_dial_code")
	public String phoneDialCode;

	@SerializedName("phone_country_code")
	public String phoneCountryCode;

	@SerializedName("level")
	public PhysicalLevel physicalLevel;

	@SerializedName("quotes")
	public String quotes;

	@SerializedName("city")
	public PermissionData<String> city;

	@SerializedName("birthday")
	public PermissionData<String> birthday;

	@SerializedName("contacts")
	public Contacts contacts;

	/**
	 * Each Skill is written with its name, is_checked and images keys plus any fields of
	 * BaseModel.
	 */
	@SerializedName("skills")
	public ArrayList<Skill> skills;
	
	@SerializedName("goal")
	public PermissionData<Goal> goal;
	
	@SerializedName("club_id")
	public String clubId;
	
	@SerializedName("acceptance")
	public String acceptance;
	
	@SerializedName("password")
	public String password;

	@SerializedName("training_permission")
	public Permission trainingPermission;

	@SerializedName("diet_permission")
	public Permission dietPermission;

}
