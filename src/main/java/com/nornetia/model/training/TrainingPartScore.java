/*
 * Records one score entry for a training part variation, keeping every measured value as a string
 * plus a display string built from them. refreshFormattedScore turns the raw values into that
 * display text according to a list of score types, using the application's resources for units and
 * plurals. consolidateScore and the copy constructor transfer every field between instances.
 * Equality looks only at the raw values, and Parcel support writes a fixed field order with
 * createdAt stored as epoch milliseconds.
 */
package com.nornetia.model.training;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class TrainingPartScore implements Parcelable, Serializable {
	@SerializedName("id")
	private String id;

	/**
	 * A score counts as filled as soon as it has a variation id, whatever its values are.
	 */
	public boolean isFill() {
		return !TextUtils.isEmpty(variationId);
	}

	/**
	 * Raw values become empty strings and formattedScore becomes null, while id, createdAt and
	 * variationId are kept.
	 */
	public void clear() {
		formattedScore = null;
		time = "";
		rounds = "";
		reps = "";
		distance = "";
		energy = "";
		weight = "";
		isMeters = "";
		video = "";
		notes = "";
	}

	/**
	 * Overwrites every field, including id and createdAt, from the given score; a null argument
	 * leaves this score unchanged.
	 */
	public void consolidateScore(TrainingPartScore scoreOnSale) {
		if (scoreOnSale != null) {
			id = scoreOnSale.id;
			createdAt = scoreOnSale.createdAt;

			variationId = scoreOnSale.variationId;

			formattedScore = scoreOnSale.formattedScore;
			time = scoreOnSale.time;
			rounds = scoreOnSale.rounds;
			reps = scoreOnSale.reps;
			distance = scoreOnSale.distance;
			energy = scoreOnSale.energy;
			weight = scoreOnSale.weight;
			isMeters = scoreOnSale.isMeters;
			video = scoreOnSale.video;
			notes = scoreOnSale.notes;
		}
	}

	/**
	 * Each type in the list whose value is present overwrites formattedScore, so the last matching
	 * type wins; e.g. [TIME, REPS] with time "90" and reps "12" ends with the reps text. With a
	 * null list or no match the result is "".
	 */
	public void refreshFormattedScore(ArrayList<TrainingPartScoreType> scoreTypes) {
		formattedScore = "";
		if (scoreTypes != null) {
			for (TrainingPartScoreType scoreType : scoreTypes) {
				if ((scoreType == TrainingPartScoreType.TIME || scoreType == TrainingPartScoreType.TIME_DESC)
						&& !TextUtils.isEmpty(time)) {
					// time holds seconds, parsed with HelpUtils.toInt before being shown as hours,
					// minutes and seconds.
					formattedScore = TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(time),
							false);
				} else if ((scoreType == TrainingPartScoreType.DISTANCE)
						&& !TextUtils.isEmpty(distance)) {
					formattedScore = DistanceUnits.toString(distance, isMeters, true);
				} else if ((scoreType == TrainingPartScoreType.REPS)
						&& !TextUtils.isEmpty(reps)) {
					formattedScore = reps
							+ " "
							+ getContext().getResources().getQuantityString(R.plurals.nb_reps,
									HelpUtils.toInt(reps));
				} else if ((scoreType == TrainingPartScoreType.ROUNDS_REPS)
						&& (!TextUtils.isEmpty(rounds) || !TextUtils.isEmpty(reps))) {
					// Rounds and reps are joined with " + " when both exist; e.g. rounds "3" and
					// reps "5" give "3 <rounds word> + 5 <reps word>".
					StringBuilder formatted = new StringBuilder();
					if (!TextUtils.isEmpty(rounds)) {
						formatted
								.append(rounds
										+ " "
										+ getContext()
												.getResources()
												.getQuantityString(R.plurals.nb_rounds,
														HelpUtils.toInt(rounds)));
					}
					if (!TextUtils.isEmpty(reps)) {
						// The separator is added only when rounds text was already appended.
						if (!TextUtils.isEmpty(formatted)) {
							formatted.append(" + ");
						}
						formatted
								.append(reps
										+ " "
										+ getContext().getResources().getQuantityString(
												R.plurals.nb_reps, HelpUtils.toInt(reps)));
					}

					formattedScore = formatted.toString();
				} else if ((scoreType == TrainingPartScoreType.ENERGY)
						&& !TextUtils.isEmpty(energy)) {
					formattedScore = EnergyUnits.toString(energy, true);
				} else if ((scoreType == TrainingPartScoreType.WEIGHT)
						&& !TextUtils.isEmpty(weight)) {
					formattedScore = WeightUnits.toString(weight, true, true);
				}
			}
		}

		// The whole text, unit words included, is lowercased; formattedScore is never null after
		// this method.
		formattedScore = formattedScore.toLowerCase();
	}

	private Context getContext() {
		return MyApplication.getInstance().getApplicationContext();
	}

	@SerializedName("created_at")
	public DateTime createdAt;

	@SerializedName("variation_id")
	public String variationId;

	@SerializedName("formatted_score")
	public String formattedScore;

	@SerializedName("time")
	public String time;

	@SerializedName("rounds")
	public String rounds;

	@SerializedName("reps")
	public String reps;

	@SerializedName("distance")
	public String distance;

	@SerializedName("energy")
	public String energy;

	@SerializedName("weight")
	public String weight;

	@SerializedName("is_meters")
	public String isMeters;

	@SerializedName("video")
	public String video;

	@SerializedName("notes")
	public String notes;

	public TrainingPartScore() {
	}

	/**
	 * A new score for a variation is stamped with the current time.
	 */
	public TrainingPartScore(String variationId_) {
		variationId = variationId_;
		createdAt = DateTime.now();
	}

	/**
	 * Copies the same fields as consolidateScore, but here the argument must be non-null.
	 */
	public TrainingPartScore(TrainingPartScore scoreOnSale) {
		id = scoreOnSale.id;
		variationId = scoreOnSale.variationId;
		formattedScore = scoreOnSale.formattedScore;
		time = scoreOnSale.time;
		rounds = scoreOnSale.rounds;
		reps = scoreOnSale.reps;
		distance = scoreOnSale.distance;
		energy = scoreOnSale.energy;
		weight = scoreOnSale.weight;
		isMeters = scoreOnSale.isMeters;
		video = scoreOnSale.video;
		notes = scoreOnSale.notes;
		createdAt = scoreOnSale.createdAt;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument is compared as a fresh empty score; only the raw value fields are
		// compared, not id, variationId, createdAt or formattedScore, and a non-score argument
		// throws ClassCastException.
		if (o == null) {
			o = new TrainingPartScore();
		}

		if (!StringUtils.equals(time, ((TrainingPartScore) o).time))
			return false;
		if (!StringUtils.equals(rounds, ((TrainingPartScore) o).rounds))
			return false;
		if (!StringUtils.equals(reps, ((TrainingPartScore) o).reps))
			return false;
		if (!StringUtils.equals(distance, ((TrainingPartScore) o).distance))
			return false;
		if (!StringUtils.equals(energy, ((TrainingPartScore) o).energy))
			return false;
		if (!StringUtils.equals(weight, ((TrainingPartScore) o).weight))
			return false;
		if (!StringUtils.equals(isMeters, ((TrainingPartScore) o).isMeters))
			return false;
		if (!StringUtils.equals(video, ((TrainingPartScore) o).video))
			return false;
		if (!StringUtils.equals(notes, ((TrainingPartScore) o).notes))
			return false;
		return true;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public TrainingPartScore(Parcel in) {
		this.id = in.readString();
		this.variationId = in.readString();
		this.formattedScore = in.readString();
		this.time = in.readString();
		this.rounds = in.readString();
		this.reps = in.readString();
		this.distance = in.readString();
		this.energy = in.readString();
		this.weight = in.readString();
		this.isMeters = in.readString();
		this.video = in.readString();
		this.notes = in.readString();
		// createdAt is rebuilt from the stored milliseconds, so a score written with a null date
		// comes back dated at epoch millisecond 0.
		this.createdAt = new DateTime(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.variationId);
		dest.writeString(this.formattedScore);
		dest.writeString(this.time);
		dest.writeString(this.rounds);
		dest.writeString(this.reps);
		dest.writeString(this.distance);
		dest.writeString(this.energy);
		dest.writeString(this.weight);
		dest.writeString(this.isMeters);
		dest.writeString(this.video);
		dest.writeString(this.notes);
		// A null createdAt is written as 0 so the long slot is always present for the reader.
		dest.writeLong(this.createdAt != null ? this.createdAt.getMillis() : 0);
	}

	public static final Parcelable.Creator<TrainingPartScore> CREATOR = new Parcelable.Creator<TrainingPartScore>() {
		public TrainingPartScore createFromParcel(Parcel source) {
			return new TrainingPartScore(source);
		}

		public TrainingPartScore[] newArray(int size) {
			return new TrainingPartScore[size];
		}
	};
}
