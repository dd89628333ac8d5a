/*
 * Models an exercise suggestion for a mention-style text input, read from JSON via Gson and passed
 * as a Parcelable. Its CustomMentionable methods derive display text and suggestion ids from the
 * mention string; getFullName extracts the name from it with a regular expression. The selected
 * flag and selection time are local state, kept across parcelling and copying. Tag chips are built
 * from tagsv2 only.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.BaseModel;
import com.nornetia.ui.widget.chip.Tag;
import com.nornetia.ui.widget.mention.CustomMentionable;
import com.google.gson.annotations.SerializedName;
import com.linkedin.android.spyglass.mentions.Mentionable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExerciseAutoComplete extends BaseModel implements CustomMentionable {
	
	@SerializedName("name") public String name;
	
	/**
	 * Encoded mention text; getFullName extracts the display name from it, so every display method
	 * needs it to be non-null.
	 */
	@SerializedName("mention") private String mention;
	
	@SerializedName("image") public String image;
	
	/**
	 * Defaults to -1 and has no JSON mapping; it is carried through parcelling.
	 */
	public long uniqueId = -1L;
	
	@SerializedName("video") public String video;
	
	@SerializedName("video_orientation") public VideoOrientation videoOrientation;
	
	@SerializedName("equipments_v2") public ArrayList<Equipment> equipmentsv2;
	
	@SerializedName("tags_v2") public ArrayList<ExerciseTag> tagsv2;

	@SerializedName("tags") public ArrayList<ExerciseTag> tags;
	
	/**
	 * Local selection state with no JSON mapping, changed through setSelected.
	 */
	private boolean isSelected;
	
	public long selectedDateTime;
	
	@SerializedName("is_premium") public boolean isPremium;
	
	@SerializedName("need_subscription") public boolean needSubscription;
	
	@SerializedName("subscriptions_caption") public String subscriptionsCaption;
	
	@SerializedName("subscriptions_info") public String subscriptionsInfo;
	
	public boolean isPortraitMode() {
		// A null orientation counts as not portrait.
		return videoOrientation != null && videoOrientation == VideoOrientation.PORTRAIT;
	}
	
	/**
	 * The tags list is ignored here. A new list is returned on each call, so callers may add to it
	 * without touching tagsv2.
	 */
	public ArrayList<Tag> getTags() {
		ArrayList<Tag> tags = new ArrayList<>();

		if (this.tagsv2 != null) {
			tags.addAll(this.tagsv2);
		}

		return tags;
	}
	
	// =============================================================================================
    /**
     * Constructors
     */

    ExerciseAutoComplete() {
    }

    /**
     * Sets only id and mention; name stays null, and display text comes from the mention alone.
     */
    ExerciseAutoComplete(long id, String mention) {
        this.id = id;
        this.mention = mention;
    }
	
	// =============================================================================================
    /**
     * Parcelable
     */

    public ExerciseAutoComplete(Parcel in) {
        // Field order must match writeToParcel exactly; videoOrientation is read only when the
        // preceding marker byte is 1, so null survives the round trip.
        super(in);
        this.name = in.readString();
        this.mention = in.readString();
        this.image = in.readString();
        this.uniqueId = in.readLong();
        this.video = in.readString();
        if (in.readByte() == 1) {
            this.videoOrientation = VideoOrientation.fromInteger(in.readInt());
        }
        this.equipmentsv2 = new ArrayList<>();
        in.readList(this.equipmentsv2, Equipment.class.getClassLoader());
        this.tagsv2 = new ArrayList<>();
        in.readList(this.tagsv2, ExerciseTag.class.getClassLoader());
        this.tags = new ArrayList<>();
        in.readList(this.tags, ExerciseTag.class.getClassLoader());
        this.isSelected = in.readByte() == 1;
        this.selectedDateTime = in.readLong();
        this.isPremium = in.readByte() == 1;
        this.needSubscription = in.readByte() == 1;
        this.subscriptionsCaption = in.readString();
        this.subscriptionsInfo = in.readString();
    }

    ExerciseAutoComplete(ExerciseAutoComplete autocomplete) {
        // The equipment list is a new list holding the same elements, while each tag goes through
        // ExerciseTag's copy constructor, so the copy's lists can be edited independently. Null
        // lists stay null here, unlike after parcelling, where they become empty.
        super(autocomplete);
        this.isPremium = autocomplete.isPremium;
        this.needSubscription = autocomplete.needSubscription;
        this.subscriptionsCaption = autocomplete.subscriptionsCaption;
        this.subscriptionsInfo = autocomplete.subscriptionsInfo;
        this.isSelected = autocomplete.isSelected;
        this.selectedDateTime = autocomplete.selectedDateTime;
        this.name = autocomplete.name;
        this.mention = autocomplete.mention;
        this.image = autocomplete.image;
        this.video = autocomplete.video;
        this.videoOrientation = autocomplete.videoOrientation;
        if (autocomplete.equipmentsv2 != null) {
            this.equipmentsv2 = new ArrayList<>();
            this.equipmentsv2.addAll(autocomplete.equipmentsv2);
        }
        if (autocomplete.tagsv2 != null) {
            this.tagsv2 = new ArrayList<>();
            for (ExerciseTag tag : autocomplete.tagsv2) {
                this.tagsv2.add(new ExerciseTag(tag));
            }
        }
        if (autocomplete.tags != null) {
            this.tags = new ArrayList<>();
            for (ExerciseTag tag : autocomplete.tags) {
                this.tags.add(new ExerciseTag(tag));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.mention);
        dest.writeString(this.image);
        dest.writeLong(this.uniqueId);
        dest.writeString(this.video);
        // A marker byte comes before the orientation so null can be written; the orientation
        // itself is stored as its ordinal.
        if (this.videoOrientation != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.videoOrientation.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeList(this.equipmentsv2);
        dest.writeList(this.tagsv2);
        dest.writeList(this.tags);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeLong(this.selectedDateTime);
        dest.writeByte((byte) (this.isPremium ? 1 : 0));
        dest.writeByte((byte) (this.needSubscription ? 1 : 0));
        dest.writeString(this.subscriptionsCaption);
        dest.writeString(this.subscriptionsInfo);
    }

    public static final Parcelable.Creator<ExerciseAutoComplete> CREATOR = new Parcelable.Creator<ExerciseAutoComplete>() {
        @Override
        public ExerciseAutoComplete createFromParcel(Parcel source) {
            return new ExerciseAutoComplete(source);
        }

        @Override
        public ExerciseAutoComplete[] newArray(int size) {
            return new ExerciseAutoComplete[size];
        }
    };
	
	public boolean canPlayVideo() {
		// A null or empty video means there is nothing to play.
		return !TextUtils.isEmpty(video);
	}
	
	// =============================================================================================
    /**
     * CustomMentionable
     */

	@Override
	public boolean isClosable() {
		return true;
	}

	@Override
	public String getMention() {
        return this.mention;
	}

	@Override
	public boolean isSelected() {
        return this.isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
	}

	@Override
	public String getId() {
        // The numeric id is returned as a decimal string.
        return Long.toString(this.id);
	}

	@Override
	public String getOriginalFullName() {
        return this.name;
	}

	@Override
	public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
        // The display mode is ignored; the name with the prefix is always used.
        return this.getFullName(true);
	}

	@Override
	public String getTextForDisplayModeInCustomFormat(boolean shouldPrefixWithSymbol) {
        return this.getFullName(shouldPrefixWithSymbol);
	}

	@Override
	public Mentionable.MentionDeleteStyle getDeleteStyle() {
		return Mentionable.MentionDeleteStyle.FULL_DELETE;
	}

	@Override
	public int getSuggestibleId() {
        // Derived from the prefixed display name, so two suggestions with the same name share an
        // id.
        return this.getFullName(true).hashCode();
	}

	@Override
	public String getSuggestiblePrimaryText() {
        return this.getFullName(true);
	}

	@Override
	public String getFullName(boolean shouldPrefixWithSymbol) {
		// Finds the first token shaped as "<@E", digits, "|", a name and ">"; group 3 is the name.
		// For the mention "<@E42|Squat>" this gives "#Squat" with the prefix and "Squat" without.
		// No match gives an empty string, and mention must not be null here.
		Pattern p = Pattern.compile("<@(E)(\\d+)\\|(.+?)>");
		Matcher m = p.matcher(this.mention);
		String name = "";

		boolean ismatches = m.find();
		if (ismatches) {
			name = (shouldPrefixWithSymbol ? "#" : "") + m.group(3);
		}

		return name;
	}

	// =============================================================================================
    /**
     * Others
     */

	public boolean isPremium() {
		return this.isPremium;
	}
}
