/*
 * Enumerates the three places a training can happen, each with a fixed integer code (0, 1, 2) and
 * a string used as its Gson name. Codes round-trip through getValue and fromInteger. toString
 * returns a localized label from the application's resources, so the application instance must
 * exist when it is called. toStringArray and getValues both walk values() in declaration order, so
 * position i in one list matches position i in the other.
 */
package com.nornetia.model.training;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum TrainingLocation implements BaseEnum
{
  @SerializedName( "home" )
  HOME( 0, "home" ),

  @SerializedName( "my_club" )
  MY_CLUB( 1, "my_club" ),

  @SerializedName( "outdoor" )
  OUTDOOR( 2, "outdoor" );

  // Value of MY_CLUB
  public final static int sDEFAULT = 1;

  private final int mValue;
  private final String mDefaultStringValue;

  private TrainingLocation( int value, String stringValue )
  {
    this.mValue = value;
    this.mDefaultStringValue = stringValue;
  }

  @Override
  public int getValue()
  {
    return mValue;
  }

  /**
   * Delegates to isAllValue, so it is false for every constant.
   */
  @Override
  public boolean isDefaultValue()
  {
    return isAllValue();
  }

  @Override
  public boolean isAllValue()
  {
    return false;
  }

  public String getDefaultStringValue()
  {
    return mDefaultStringValue;
  }

  @Override
  public String toString()
  {
    // The switch covers all three constants, so the trailing null is never reached by any of them.
    switch ( this )
    {
      case HOME:
        return MyApplication.getInstance().getResources().getString( R.string.training_location_home );
      case MY_CLUB:
        return MyApplication.getInstance().getResources().getString( R.string.training_location_my_club );
      case OUTDOOR:
        return MyApplication.getInstance().getResources().getString( R.string.training_location_outdoor );
    }
    return null;
  }

  @Override
  public int getImageResId( Gender forGender )
  {
    // Locations have no image; -1 is returned for any gender.
    return -1;
  }

  /**
   * Linear search over the codes. An unknown code such as 5 yields null, so callers must handle
   * that case.
   */
  public static TrainingLocation fromInteger( int x )
  {
    for ( TrainingLocation value : values() )
    {
      if ( value.getValue() == x )
      {
        return value;
      }
    }
    return null;
  }

  public static ArrayList<String> toStringArray()
  {
    ArrayList<String> locations = new ArrayList<String>();
    for ( TrainingLocation value : values() )
    {
      locations.add( value.toString() );
    }

    return locations;
  }

  public static ArrayList<Integer> getValues()
  {
    ArrayList<Integer> locations = new ArrayList<Integer>();
    for ( TrainingLocation value : values() )
    {
      locations.add( value.getValue() );
    }

    return locations;
  }
}
