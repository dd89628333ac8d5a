/*
 * A full meal model that adds a meal type, a food list and a nutrient ratio to the preview fields.
 * Gson fills it from the JSON keys shown, and it travels between Android components as a
 * Parcelable. The copy constructor builds new FoodPreview and NutrientsRatio objects. The Parcel
 * constructor and writeToParcel must keep the same field order. foodsToBaseModel hands the foods
 * out as a list of BaseModel.
 */
package com.nornetia.model.meal;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.nutrition.NutrientsRatio;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Meal extends MealPreview
{
	@SerializedName("url")
	private String url;
	
	@SerializedName("meal_type")
	public MealType type;
		
	@SerializedName("foods")
	public ArrayList<FoodPreview> foods;

	@SerializedName("nutrients_ratio")
	public NutrientsRatio nutrientsRatio;
	
    public Meal()
    {
    }
    
    @Override
    public boolean equals(final Object model)
    {
    	// Anything that is not a Meal, null included, is not equal.
    	if(!(model instanceof Meal)) return false;
    	final Meal other = (Meal)model;
    	
    	// Past the parent's checks, only type and the foods, by order and contents, are compared
    	// here; url and nutrientsRatio take no part in equality.
    	if(!super.equals(model)) return false;

    	if(this.type != other.type) return false;
    	
    	if(this.foods == null && other.foods != null) return false;
    	if(this.foods != null && other.foods == null) return false;
    	// Lists of different lengths are unequal, and this check keeps other.foods.get(i) in range
    	// in the loop below. Order counts: [a, b] and [b, a] are unequal.
    	if(this.foods != null && this.foods.size() != other.foods.size()) return false;
    	if(this.foods != null && other.foods != null)
    	{
    		final int size = this.foods.size();
    		for(int i = 0; i < size; ++i)
    			if(this.foods.get(i).equals(other.foods.get(i)) == false) return false;
    	}
    	
    	return true;
    }
    
    public Meal(Meal meal)
    {
    	super(meal);
    	
    	this.type = meal.type;
    	
    	if(meal.foods != null)
    	{
    		this.foods = new ArrayList<>();
    		for(FoodPreview food : meal.foods) this.foods.add(new FoodPreview(food));
    	}
    	
    	if(meal.nutrientsRatio != null) this.nutrientsRatio = new NutrientsRatio(meal.nutrientsRatio);
    }
    
    /**
     * Promotes a preview: only the inherited fields are copied, so type, foods and nutrientsRatio
     * stay null.
     */
    public Meal(MealPreview meal)
    {
    	super(meal);
    }
    
    public static final Parcelable.Creator<Meal> CREATOR = new Parcelable.Creator<Meal>()
    {
        @Override
        public Meal createFromParcel(Parcel in)
        {
            return new Meal(in);
        }

        @Override
        public Meal[] newArray(int size)
        {
            return new Meal[size];
        }
    };
    
    public Meal(Parcel in)
    {
        // Reads in the exact order writeToParcel writes: parent fields, url, a presence byte then
        // the type value, the food list, then the ratio.
        super(in);
        
        this.url = in.readString();
        
        // A byte of 1 means a type value follows, and 0 leaves type null. fromInteger also yields
        // null for a value that no constant carries.
        if(in.readByte() == 1) this.type = MealType.fromInteger(in.readInt());
        
        // A fresh list is filled here, so foods is non-null after unparceling.
        this.foods = new ArrayList<>();
        in.readList(this.foods, FoodPreview.class.getClassLoader());
      
        this.nutrientsRatio = (NutrientsRatio) in.readParcelable(NutrientsRatio.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	super.writeToParcel(dest, flags);
        
    	dest.writeString(this.url);
    	
    	if(this.type != null)
    	{
    		dest.writeByte((byte) 1);
    		dest.writeInt(this.type.getValue());
    	}
    	else dest.writeByte((byte) 0);
    	
        dest.writeList(this.foods);
        
        dest.writeParcelable(this.nutrientsRatio, flags);
    }
    
    @Override
	public int describeContents()
    {
    	return 0;
    }
    
    public ArrayList<BaseModel> foodsToBaseModel()
	{
    	ArrayList<BaseModel> list = new ArrayList<>();
    	
    	// Null foods give an empty list rather than null.
    	if(this.foods != null) list.addAll(this.foods);
    	    	
    	return list;
	}
}
