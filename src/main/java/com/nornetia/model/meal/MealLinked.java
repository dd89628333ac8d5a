/*
 * A small meal reference that adds a name and a url to the BaseModel fields, passed between
 * components as a Parcelable. The copy constructor copies both strings. The Parcel constructor
 * reads the parent's data, then name, then url, which is the order writeToParcel writes them. A
 * field added to one of these methods must be added to the other at the same position.
 */
package com.nornetia.model.meal;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class MealLinked extends BaseModel
{
	@SerializedName("name")
	public String name;
		
	@SerializedName("url")
	private String url;
	
    public MealLinked()
    {
    }
    
    public MealLinked(MealLinked meal)
    {
    	super(meal);
    	
    	this.name = meal.name;
    	this.url = meal.url;
    }
    
    public static final Parcelable.Creator<MealLinked> CREATOR = new Parcelable.Creator<MealLinked>()
    {
        @Override
        public MealLinked createFromParcel(Parcel in)
        {
            return new MealLinked(in);
        }

        @Override
        public MealLinked[] newArray(int size)
        {
            return new MealLinked[size];
        }
    };
    
    public MealLinked(Parcel in)
    {
        super(in);
        
        this.name = in.readString();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	super.writeToParcel(dest, flags);
    	
    	dest.writeString(this.name);
    	dest.writeString(this.url);
    }
    
    @Override
	public int describeContents()
    {
    	return 0;
    }
}
