package com.nornetia.model.team;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * Full team as sent by the team detail call; it carries the same fields as its preview.
 */
public class Team extends TeamPreview {
	public static final String TYPE = "team";

	public Team() {
	}

	public Team(long id, DateTime joinedAt) {
		super(id, joinedAt);
	}

	public Team(TeamPreview source) {
		super(source);
	}

	/**
	 * Team adds no field, so its parcel layout is exactly TeamPreview's. CREATOR still builds a
	 * Team, so the type survives unparcelling.
	 */
	public Team(Parcel parcel) {
		super(parcel);
	}

	public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
		public Team createFromParcel(Parcel in) {
			return new Team(in);
		}

		public Team[] newArray(int size) {
			return new Team[size];
		}
	};
}
