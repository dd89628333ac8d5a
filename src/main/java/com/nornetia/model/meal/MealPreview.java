/*
 * A meal summary made of a name, an energy string, nutrients and images, layered on
 * DietPreviewItem, mapped from JSON by Gson and passed as a Parcelable. Meal extends this class
 * and reads this Parcel layout first, so adding or reordering a field here shifts everything Meal
 * reads after it.
 */
package com.nornetia.model.meal;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.nutrition.DietPreviewItem;
import com.nornetia.model.nutrition.Nutrients;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MealPreview extends DietPreviewItem
{
	public static final String TYPE = "meal";
	
	@SerializedName("name")
	public String name;
		
	@SerializedName("energy")
	private String energy;
	
	@SerializedName("nutrients")
	public Nutrients nutrients;

	@SerializedName("images")
	public ArrayList<Image> images;
	
    public MealPreview()
    {
    }
    
    @Override
    public boolean equals(final Object model)
    {
    	// Anything that is not a MealPreview, null included, is not equal.
    	if(!(model instanceof MealPreview)) return false;
    	final MealPreview other = (MealPreview)model;
    	
    	if(!super.equals(model)) return false;

    	// Only the name is compared beyond the parent; two null names are equal.
    	return this.name == null ? other.name == null : this.name.equals(other.name);
    }
    
    public MealPreview(MealPreview meal)
    {
    	// Nutrients and each Image are copied into new objects, so changes to the copy's images
    	// list leave the source's list untouched. Null nutrients or null images stay null.
    	super(meal);
    	
    	this.name = meal.name;
    	this.energy = meal.energy;
    	
    	if(meal.nutrients != null) this.nutrients = new Nutrients(meal.nutrients);
    	
    	if(meal.images != null)
    	{
    		this.images = new ArrayList<>();
    		for(Image image : meal.images) this.images.add(new Image(image));
    	}
    }
    
    public static final Parcelable.Creator<MealPreview> CREATOR = new Parcelable.Creator<MealPreview>()
    {
        @Override
        public MealPreview createFromParcel(Parcel in)
        {
            return new MealPreview(in);
        }

        @Override
        public MealPreview[] newArray(int size)
        {
            return new MealPreview[size];
        }
    };
    
    public MealPreview(Parcel in)
    {
        // The field order must mirror writeToParcel: parent data, name, energy, nutrients, then
        // images.
        super(in);
        
        this.name = in.readString();
        this.energy = in.readString();
        this.nutrients = (Nutrients) in.readParcelable(Nutrients.class.getClassLoader());
        
        // images is a new list after unparceling, so it is never null at this point.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	super.writeToParcel(dest, flags);
    	
        dest.writeString(this.name);
        dest.writeString(this.energy);
        
        dest.writeParcelable(this.nutrients, flags);
        dest.writeList(this.images);
    }
    
    @Override
	public int describeContents()
    {
    	return 0;
    }
}
