/*
 * Holds the parameters for opening a leaderboard: a url, a default level and division, and the id
 * of either a training part or a workout part, read from JSON through Gson names. Instances are
 * copied field by field or passed between Android components as a Parcel. The part-id accessors
 * decide which of the two ids applies, and a non-empty training part id takes precedence.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrainingLeaderBoard implements Parcelable, Serializable
{
  /**
   * Equal to the serialized names of the division and level fields.
   */
  public static final String DIVISION = "division";
  public static final String LEVEL = "level";

  @SerializedName("url")
  private String url;
  @SerializedName("workout_part_id")
  public String workoutPartId;
  @SerializedName("training_part_id")
  public String trainingPartId;

  @SerializedName("level")
  public String level; // Default level to open in leaderboard
  @SerializedName("division")
  public String division; // Default division to open in leaderboard



  /**
   * True when trainingPartId is neither null nor empty; getPartId uses the same test, so the two
   * always agree on which id is in use.
   */
  public boolean isPartIdFromTrainingPart()
  {
    return ! TextUtils.isEmpty( trainingPartId );
  }

  // Training part id when set, workout part id otherwise
  public String getPartId()
  {
    return ! TextUtils.isEmpty( trainingPartId ) ? trainingPartId : workoutPartId ;
  }



  public TrainingLeaderBoard()
  {

  }

  public TrainingLeaderBoard( TrainingLeaderBoard source )
  {
    url = source.url;
    division = source.division;
    level = source.level;

    trainingPartId = source.trainingPartId;
    workoutPartId = source.workoutPartId;
  }


  public TrainingLeaderBoard( Parcel in )
  {
    // Reads in exactly the order writeToParcel writes: url, division, level, training part id,
    // then workout part id. Changing one side without the other shifts every later field.
    url = in.readString();
    division = in.readString();
    level = in.readString();

    trainingPartId = in.readString();
    workoutPartId = in.readString();
  }


  @Override
  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( url );
    dest.writeString( division );
    dest.writeString( level );

    dest.writeString( trainingPartId );
    dest.writeString( workoutPartId );
  }

  public static final Parcelable.Creator<TrainingLeaderBoard> CREATOR = new Parcelable.Creator<TrainingLeaderBoard>()
  {
    @Override
    public TrainingLeaderBoard createFromParcel( Parcel in )
    {
      return new TrainingLeaderBoard( in );
    }

    @Override
    public TrainingLeaderBoard[] newArray( int size )
    {
      return new TrainingLeaderBoard[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

}
