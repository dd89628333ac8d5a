/*
 * A comment on a feed entry, read from JSON, with local fields for display and paging that have no
 * JSON name. The ownership checks follow NewsFeed: a user author whose id matches the logged user,
 * or a club author that the user manages or coaches. The copy constructor and the Parcel round
 * trip both carry id, time, text, mention, author and the three permission flags. Likes, like
 * state and the local fields keep their defaults in both.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class NewsFeedComment implements Parcelable, Serializable {
	public static final String	FAKE_COMMENT_ID		= "------------------x";
	public static final String	TEMP_COMMENT_ID		= "------------------y";

	@SerializedName("id")
	public String				id;

	@SerializedName("author")
	public Author				author;

	@SerializedName("created_at")
	public DateTime				timetag;

	@Expose
	@SerializedName("content")
	public String				message;

	@SerializedName("mention")
	private String				mention;

	@SerializedName("can_comment")
	private boolean				canComment;

	@SerializedName("can_like")
	private boolean				canLike;

	@SerializedName("can_remove")
	private boolean				canRemove;

	@SerializedName("likes_count")
	public int					nbLikes;

	@SerializedName("like")
	public boolean				like;

	public boolean				isExpand;

	public boolean				isFakeItem;

	public boolean				isAnimationDone;

	public String				previousCommentsUrl;

	public boolean				isLoadingStateInProgress;

	public boolean isUserLoggedAuthor() {
		// By precedence this reads as author != null && ((user author with a matching id) || club
		// manager or coach).
		return author != null && ((author instanceof UserPreview) && (author.id == User.getLoggedUser().id)
				|| isUserLoggedClubManagerOrCoach());
	}

	public boolean isUserNornetiaAuthor() {
		return author != null && author.isNornetia();
	}

	public boolean isClubComment() {
		return author instanceof ClubPreview;
	}

	public boolean isUserLoggedClubManagerOrCoach() {
		return (author instanceof ClubPreview)
				&& (((ClubPreview) author).isManager || ((ClubPreview) author).isCoach);
	}

	public NewsFeedComment() {
	}

	public NewsFeedComment(String id, boolean fake) {
		this.id = id;
	}

	public NewsFeedComment(String message) {
		this.message = message;
	}

	/**
	 * src.author must not be null, because it is cloned. nbLikes, like and the local flags are
	 * left at 0 or false.
	 */
	public NewsFeedComment(NewsFeedComment src) {
		this.id = src.id;
		this.timetag = new DateTime(src.timetag);
		this.message = src.message;
		this.mention = src.mention;
		this.author = src.author.clone();

		this.canComment = src.canComment;
		this.canLike = src.canLike;
		this.canRemove = src.canRemove;
	}

	public NewsFeedComment(Parcel dest) {
		id = dest.readString();
		// A 1 byte means a millisecond value follows. A 0 byte leaves timetag null, mirroring the
		// branch in writeToParcel.
		if (dest.readByte() == 1) {
			timetag = new DateTime(dest.readLong());
		}
		message = dest.readString();
		mention = dest.readString();
		author = dest.readParcelable(Author.class.getClassLoader());
		canComment = dest.readByte() == 1;
		canLike = dest.readByte() == 1;
		canRemove = dest.readByte() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);

		// Writes a presence byte before the optional millis so the reader knows whether a long
		// follows. The reader must keep this field order.
		if (timetag != null) {
			dest.writeByte((byte) 1);
			dest.writeLong(timetag.getMillis());
		} else {
			dest.writeByte((byte) 0);
		}

		dest.writeString(message);
		dest.writeString(mention);
		dest.writeParcelable(author, flags);
		dest.writeByte((byte) (canComment ? 1 : 0));
		dest.writeByte((byte) (canLike ? 1 : 0));
		dest.writeByte((byte) (canRemove ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedComment> CREATOR = new Parcelable.Creator<NewsFeedComment>() {
		public NewsFeedComment createFromParcel(Parcel source) {
			return new NewsFeedComment(source);
		}

		public NewsFeedComment[] newArray(int size) {
			return new NewsFeedComment[size];
		}
	};

}
