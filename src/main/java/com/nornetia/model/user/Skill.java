/*
 * A selectable skill tag with a name, a selection flag and images, shown through
 * CustomTagGroup.Tag and parceled after its BaseModel data. Its tag-interface methods keep no
 * state: checked does nothing and isChecked always returns false, so selection lives only in
 * isSelected.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Skill extends BaseModel implements CustomTagGroup.Tag {
	
	/**
	 * Private and read through getText; Gson fills it from the JSON key name.
	 */
	@SerializedName("name")
	private String text;
	
	@SerializedName("is_checked")
	public boolean isSelected;
	
	@SerializedName("images")
	public ArrayList<Image> picture;
	
	@Override
	public String getText() {
		return text;
	}
	
	public Skill() { 
		super();
	}
	
	public Skill(Skill skill) {
		super(skill);
		text = skill.text;
		// Each Image is copied through its copy constructor; a null picture list stays null.
		if (skill.picture != null) {
			picture = new ArrayList<Image>();
			for(Image image: skill.picture) {
				this.picture.add(new Image(image));
			}
		}
		isSelected = skill.isSelected;
	}
	
	public Skill(Parcel source) {
		super(source);
		text = source.readString();
		// Mirrors the 1-or-0 byte written in writeToParcel, so any other value reads as false.
		isSelected = source.readByte() == 1;
		// picture is non-null after unparceling, even where the copy constructor would leave it
		// null.
		picture = new ArrayList<Image>();
		source.readList(picture, Image.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(text);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeList(picture);
	}
	
	public static final Parcelable.Creator<Skill> CREATOR = new Parcelable.Creator<Skill>() {
		public Skill createFromParcel(Parcel source) {
			return new Skill(source);
		}

		public Skill[] newArray(int size) {
			return new Skill[size];
		}
	};
	
	@Override
	public int getCustomBackgroundColor() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getCustomTextColor() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getCustomPressedBackgroundColor() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getCustomPressedTextColor() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void checked(boolean checked) {
		
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	
}
