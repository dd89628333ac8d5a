/*
 * Holds a team summary mapped from JSON by Gson. It can be deep-copied and passed between Android
 * components as a Parcelable. The copy constructor and the Parcel constructor rebuild the same
 * fields that writeToParcel emits, each starting with the base-model part, so the Parcel read
 * order must stay in step with the write order. As a GenericItem it exposes its image list as
 * pictures and returns itself as its data.
 */
package com.nornetia.model.team;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.BaseModel;
import com.nornetia.model.DataRanking;
import com.nornetia.model.Image;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class TeamPreview extends BaseModel implements DataRanking, GenericItem {
	public static final String TYPE = "team_simplified";

	@SerializedName("author") public Author author;
	@SerializedName("rank") public String rank;
	@SerializedName("points") public int nbPoints;
	@SerializedName("joined_at") public DateTime joinedAt;
	@SerializedName("members_count") public int nbMembers;
	@SerializedName("images") public ArrayList<Image> images;
	@SerializedName("action_enabled") public boolean enableAction;
	@SerializedName("name") public String name;
	@SerializedName("description") public String description;

	/**
	 * Has no JSON name of its own; it is carried through the copy constructor and the Parcel round
	 * trip like the mapped fields.
	 */
	public boolean consolidateData;

	/**
	 * True only when the author object is a ClubPreview, so a null author gives false.
	 */
	public boolean isClubOwner() {
		return author instanceof ClubPreview;
	}

	/**
	 * Leaves the choice of thumbnail among the images to UIUtils.
	 */
	public Serializable getThumbnailImageUrl() {
		return UIUtils.getThumbnailImageUrl(images);
	}
	
	//region DATA_GENERIC_ITEM_INTERFACE
	public ArrayList<Image> getPictures() {
		return images;
	}
	
	@Override
	public TeamPreview getData() {
		return this;
	}
	//endregion
	
	//region CONSTRUCTORS
	public TeamPreview(long id, DateTime joinedAt) {
		// Builds a minimal preview with only the id and join date set; every other field keeps its
		// default value.
		this.id = id;
		this.joinedAt = joinedAt;
	}
	
	/**
	 * Deep copy: the image list and each Image are rebuilt, the join date is recreated from its
	 * millis and the author is cloned, so edits to the copy do not reach the source through these
	 * fields. Null images, date or author stay null.
	 */
	public TeamPreview(TeamPreview source) {
		super(source);
		consolidateData = source.consolidateData;
		name = source.name;
		enableAction = source.enableAction;
		description = source.description;
		rank = source.rank;
		if (source.images != null) {
			images = new ArrayList<Image>();
			for (Image image : source.images)
				images.add(new Image(image));
		}
		nbMembers = source.nbMembers;
		nbPoints = source.nbPoints;
		joinedAt = source.joinedAt != null ? new DateTime(source.joinedAt.getMillis()) : null;
		author = source.author != null ? source.author.clone() : null;
	}
	
	public TeamPreview() {}
	
	public TeamPreview(Parcel parcel) {
		 super(parcel);
		 consolidateData = parcel.readByte() == 1;
		 name = parcel.readString();
		 enableAction = parcel.readByte() == 1;
		 description = parcel.readString();
		 rank = parcel.readString();
		 images = new ArrayList<Image>();
		 parcel.readList(images, Image.class.getClassLoader());
		 nbMembers = parcel.readInt();
		 nbPoints = parcel.readInt();
		 // A presence byte precedes the join-date millis; when it is 0 no long follows and
		 // joinedAt stays null.
		 if (parcel.readByte() == 1)
			joinedAt = new DateTime(parcel.readLong());
		 author = parcel.readParcelable(Author.class.getClassLoader());
	}
	//endregion
	
	//region IMPLEMENTATION_PARCELABLE
	public static final Parcelable.Creator<TeamPreview> CREATOR = new Parcelable.Creator<TeamPreview>() {
        public TeamPreview createFromParcel(Parcel in) {
            return new TeamPreview(in);
        }

        public TeamPreview[] newArray(int size) {
            return new TeamPreview[size];
        }
    };
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte)(consolidateData == true ? 1 : 0));
		dest.writeString(name);
		dest.writeByte((byte) (enableAction == true ? 1 : 0));
		dest.writeString(description);
		dest.writeString(rank);
		dest.writeList(images);
		dest.writeInt(nbMembers);
		dest.writeInt(nbPoints);
		// Writes the presence flag that the Parcel constructor reads back before the millis.
		dest.writeByte((byte)(joinedAt != null ? 1 : 0));
		if (joinedAt != null)
			dest.writeLong((joinedAt.getMillis()));
		dest.writeParcelable(author, flags);
	}
	//endregion
}
