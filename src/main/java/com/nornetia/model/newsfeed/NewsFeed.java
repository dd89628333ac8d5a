/*
 * Represents one feed entry from JSON: its author, its content, like and comment counts, the
 * logged user's like state and permission flags. Ownership checks compare the kind of author with
 * the logged-in user. A club post counts as the user's own when the club preview marks the user as
 * manager or coach. Parceling writes and reads the fields in one fixed order, so the Parcel
 * constructor and writeToParcel must change together.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.brand.BrandPreview;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class NewsFeed implements Parcelable, Serializable {

	@SerializedName("id")
	public String							id;

	@SerializedName("author")
	public Author							author;

	@SerializedName("object")
	public NewsFeedContent					content;

	@SerializedName("created_at")
	public DateTime							createdAt;

	@SerializedName("likes_count")
	public int								nbLikes;

	@SerializedName("like")
	public boolean							like;

	@SerializedName("comments_count")
	public int								nbComments;

	@SerializedName("comment")
	public NewsFeedComment	commentPreview;

	@SerializedName("can_comment")
	public boolean							canComment;

	@SerializedName("can_like")
	public boolean							canLike;

	@SerializedName("can_remove")
	private boolean							canRemove;

	@SerializedName("disable_comments")
	public boolean							disableComments;

	/**
	 * Has no JSON name and is not parceled, so a copy rebuilt from a Parcel starts as false.
	 */
	public boolean							isExpand;

	public NewsFeed() {
	}

	/**
	 * True when the author is a UserPreview with the logged user's id, or a ClubPreview that the
	 * user manages or coaches.
	 */
	public boolean isUserLoggedAuthor() {
		return (author != null && author instanceof UserPreview && author.id == User.getLoggedUser().id)
				|| isUserLoggedClubManagerOrCoach();
	}

	/**
	 * Covers the same two cases as isUserLoggedAuthor, but calls User.getLoggedUser() only for a
	 * user author. A null author, or any other kind of author, gives false.
	 */
	public boolean isUserLoggedPost() {
		if (author != null) {
			if (author instanceof UserPreview) {
				return ((UserPreview) author).id == User.getLoggedUser().id;
			} else if (author instanceof ClubPreview) {
				return isUserLoggedClubManagerOrCoach();
			}
		}

		return false;
	}

	public boolean canUpdate() {
		// Only blog content is excluded. Every other content type, and null content, gives true.
		return !(content instanceof NewsFeedContentBlog);
	}

	public boolean canDelete() {
		// True unless the content is a NewsFeedContentBlog that is not also a
		// NewsFeedContentCampaign.
		return !(content instanceof NewsFeedContentBlog) || content instanceof NewsFeedContentCampaign;
	}

	public boolean isBrandPost() {
		// Requires both a brand author and brand-ad content. A brand author with any other content
		// gives false.
		return author instanceof BrandPreview && content instanceof NewsFeedContentAdsBrand;
	}

	public boolean isNewsFeedUserPost() {
		return author instanceof UserPreview && content != null && content instanceof NewsFeedContentPost;
	}

	public boolean isNewsFeedClubPost() {
		return author instanceof ClubPreview;
	}

	public boolean isUserLoggedClubManagerOrCoach() {
		return (author instanceof ClubPreview)
				&& (((ClubPreview) author).isManager || ((ClubPreview) author).isCoach);
	}

	public boolean isUserNornetiaPost() {
		return author != null && author.isNornetia();
	}

	public boolean isUserLoggedClubMembership() {
		// Only a ClubPreview whose membership is exactly SUCCESS counts.
		return author instanceof ClubPreview && (((ClubPreview) author).membership == ClubMembership.SUCCESS);
	}

	public NewsFeed(Parcel dest) {
		id = dest.readString();
		author = dest.readParcelable(Author.class.getClassLoader());
		// The presence byte tells what follows: 1 means a millisecond value comes next, and 0
		// leaves createdAt null. Joda rebuilds the DateTime from those millis in the default time
		// zone.
		if (dest.readByte() == 1) {
			createdAt = new DateTime(dest.readLong());
		}
		nbLikes = dest.readInt();
		like = dest.readByte() == 1;
		nbComments = dest.readInt();
		// Content is restored through its runtime class's CREATOR, so each content subclass needs
		// its own Parcelable Creator.
		content = dest.readParcelable(NewsFeedContent.class.getClassLoader());
		commentPreview = dest.readParcelable(NewsFeedComment.class.getClassLoader());
		canComment = dest.readByte() == 1;
		canLike = dest.readByte() == 1;
		canRemove = dest.readByte() == 1;
		disableComments = dest.readByte() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(id);
		dest.writeParcelable(author, i);
		// Writes a presence byte so that a null createdAt survives the round trip. The constructor
		// reads that byte before deciding whether to read the long.
		if (createdAt != null) {
			dest.writeByte((byte) 1);
			dest.writeLong(createdAt.getMillis());
		} else {
			dest.writeByte((byte) 0);
		}
		dest.writeInt(nbLikes);
		dest.writeByte((byte) (like ? 1 : 0));
		dest.writeInt(nbComments);
		dest.writeParcelable(content, i);
		dest.writeParcelable(commentPreview, i);
		dest.writeByte((byte) (canComment ? 1 : 0));
		dest.writeByte((byte) (canLike ? 1 : 0));
		dest.writeByte((byte) (canRemove ? 1 : 0));
		dest.writeByte((byte) (disableComments ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
		public NewsFeed createFromParcel(Parcel source) {
			return new NewsFeed(source);
		}

		public NewsFeed[] newArray(int size) {
			return new NewsFeed[size];
		}
	};

}
