/*
 * Bundles what a leaderboard summary needs for one part and carries it across Android components
 * as a Parcel. That is the part id, the workout name, the score, whether the part comes from a
 * training, the leaderboard parameters and a level. The nested board and score are written as
 * parcelables, so each type must be Parcelable with its own creator.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrainingLeaderBoardResume implements Parcelable, Serializable
{
  public String wodName;
  public String partId;
  public boolean isTraining;

  public TrainingLeaderBoard board;
  public TrainingPartScore score;
  public String level;

  /**
   * Parameter order differs from field order: partId comes before wodName, and score comes before
   * isTraining.
   */
  public TrainingLeaderBoardResume( String partId, String wodName, TrainingPartScore score, boolean isTraining, TrainingLeaderBoard board, String level )
  {
    this.wodName = wodName;
    this.partId = partId;
    this.isTraining = isTraining;
    this.board = board;
    this.level = level;
    this.score = score;
  }

  public TrainingLeaderBoardResume( Parcel in )
  {
    // Must mirror writeToParcel: partId, wodName, board, score, level, then the boolean as a byte
    // where 1 means true and any other value means false.
    this.partId = in.readString();
    this.wodName = in.readString();
    this.board = in.readParcelable( TrainingLeaderBoard.class.getClassLoader() );
    this.score = in.readParcelable( TrainingPartScore.class.getClassLoader() );
    this.level = in.readString();
    this.isTraining = in.readByte() == 1;
  }

  @Override
  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( partId );
    dest.writeString( wodName );
    dest.writeParcelable( this.board, flags );
    dest.writeParcelable( this.score, flags );
    dest.writeString( this.level );
    dest.writeByte( isTraining == true ? ( byte ) 1 : 0 );
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public static final Creator<TrainingLeaderBoardResume> CREATOR = new Creator<TrainingLeaderBoardResume>()
  {
    @Override
    public TrainingLeaderBoardResume createFromParcel( Parcel in )
    {
      return new TrainingLeaderBoardResume( in );
    }

    @Override
    public TrainingLeaderBoardResume[] newArray( int size )
    {
      return new TrainingLeaderBoardResume[size];
    }
  };
}
