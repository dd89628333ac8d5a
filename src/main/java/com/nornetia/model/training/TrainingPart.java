/*
 * Base model for one part of a training. It holds the type, caption, temporary and server ids,
 * position, content state, duration, start time and a generated unique id. Description, exercises,
 * equipment and the enable checks for start, finish, resume, score and delete are left to
 * subclasses. Subclasses extend the parcel layout by calling this class's Parcel constructor and
 * writeToParcel first, so the base fields always come first. The static addExercises turns a
 * description's exercise markup into an ordered list of distinct exercises plus a sorted,
 * deduplicated equipment list.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.text.TextUtils;

import com.nornetia.model.BaseModel;
import com.nornetia.model.ContentState;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public abstract class TrainingPart extends BaseModel
{
  public static final String TYPE = "type";

  @SerializedName( "type" )
  public TrainingPartType type;

  @SerializedName( "caption" )
  public String caption;

  @SerializedName( "temp_id" )
  public String tempId;

  @SerializedName( "position" )
  public int position;

  @SerializedName( "is_add" )
  public boolean isAdd;

  @SerializedName( "state" )
  public ContentState state;

  @SerializedName( "duration" )
  public String duration;

  @SerializedName( "started_at" )
  public DateTime startedAt;

  @SerializedName( "unique_id" )
  private long uniqueId;

  @SerializedName( "can_be_finished" )
  public boolean canBeFinished;

  /**
   * Every new part gets a fresh id from HelpUtils.generateUniqueInteger and is finishable by
   * default.
   */
  public TrainingPart()
  {
    canBeFinished = true;
    uniqueId = HelpUtils.generateUniqueInteger();
  }

  public TrainingPart( TrainingPart source )
  {
    super( source );
    canBeFinished = true;

    type = source.type;
    caption = source.caption;
    tempId = source.tempId;
    position = source.position;
    isAdd = source.isAdd;
    state = source.state;
    duration = source.duration;
    startedAt = source.startedAt;
  }

  public TrainingPart( Parcel in )
  {
    super( in );

    canBeFinished = true;
    // A leading flag byte says whether a type code follows; when the flag is 0, no int is read and
    // type stays null. The state below uses the same scheme.
    if ( in.readByte() == 1 )
    {
      type = TrainingPartType.fromInteger( in.readInt() );
    }
    caption = in.readString();
    tempId = in.readString();
    position = in.readInt();
    isAdd = in.readByte() == 1;
    if ( in.readByte() == 1 )
    {
      state = ContentState.fromInteger( in.readInt() );
    }
    duration = in.readString();
    startedAt = new DateTime( in.readLong() );
    uniqueId = in.readLong();
    // The parcelled value overrides the true set above.
    canBeFinished = in.readByte() == 1;
  }

  /**
   * Only the server id is taken from source; subclasses add their own fields on top of it.
   */
  public void consolidate( TrainingPart source )
  {
    id = source.id;
  }

  /**
   * Beyond the base check, only duration is compared; caption, position, state and the other
   * fields do not affect equality.
   */
  @Override
  public boolean equals( Object o )
  {
    if ( ! super.equals( o ) )
    {
      return false;
    }

    TrainingPart trainingPart = ( TrainingPart ) o;

    if ( ! StringUtils.equals( duration, trainingPart.duration ) )
    {
      return false;
    }
    return true;
  }

  public abstract String getDescription( boolean more );

  public void build()
  {
  }

  public String getName()
  {
    if ( type != null )
    {
      return type.toString();
    }
    else
    {
      return "";
    }
  }

  public ContentState getState()
  {
    if ( state == null )
    {
      return ContentState.TODO;
    }

    return state;
  }

  public abstract boolean isResumeEnable( Training training );

  public abstract boolean isStartEnable( Training training );

  public abstract boolean isFinishEnable( Training training );

  public abstract boolean isSetScoreEnable( Training training );

  public abstract boolean isSetScoreDone( Training type );

  public abstract boolean isDeleteEnable( Training training );


  public abstract ArrayList<ExercisePreview> getExercises();

  public abstract ExercisePreview getExercise( ExercisePreview exercise );

  public abstract ArrayList<Equipment> getEquipments();

  public void addExercises( ArrayList<ExercisePreview> distinctExercises, ArrayList<Equipment> distinctEquipments )
  {
    TrainingPart.addExercises( getExercises(), distinctExercises, getDescription( false ), distinctEquipments );
  }

  public abstract void setDescription( String description );

  @Override
  public abstract TrainingPart clone();

  // Fills distinctExercises with the exercises referenced in the description markup, in order, and collects their equipments sorted by name
  public static void addExercises( ArrayList<ExercisePreview> distinctExercises, ArrayList<ExercisePreview> exercises, String description, ArrayList<Equipment> distinctEquipments )
  {
    // Both output lists are cleared first, so with null or empty exercises or an empty description
    // the caller gets two empty lists.
    distinctExercises.clear();
    distinctEquipments.clear();
    if ( exercises == null || exercises.size() <= 0 || TextUtils.isEmpty( description ) )
    {
      return;
    }

    // Working copy of the input: each matched exercise is removed from it, so an id referenced
    // twice in the description is added only once, and the caller's list is not modified.
    ArrayList<ExercisePreview> otherExercises = new ArrayList<>( exercises );

    if ( exercises != null && ! TextUtils.isEmpty( description ) )
    {
      // Matches markup such as <@E12|Bench press>, where group 2 is the numeric exercise id. For a
      // description referencing E12 and then E7, the output holds copies of exercise 12 and then
      // 7, in that order.
      Pattern pattern = Pattern.compile( "<@(E)(\\d+)\\|(.+?)>" );
      Matcher matcher = pattern.matcher( description );
      while ( matcher.find() )
      {
        if ( matcher.groupCount() >= 2 )
        {
          long exerciseId = HelpUtils.toLong( matcher.group( 2 ) );

          final int size = otherExercises.size();
          for ( int i = 0; i < size; ++i )
          {
            ExercisePreview exerciseCopy = otherExercises.get( i );
            if ( exerciseCopy.id == exerciseId )
            {
              distinctExercises.add( new ExercisePreview( exerciseCopy ) );
              otherExercises.remove( i );
              break;
            }
          }
        }
      }
    }

    for ( ExercisePreview exercisePreview : distinctExercises )
    {
      if ( exercisePreview.equipmentsv2 == null )
      {
        continue;
      }

      // Equipment is deduplicated by id across all matched exercises, keeping a copy of the first
      // one seen. Exercises without an equipment list are skipped.
      for ( Equipment equipment : exercisePreview.equipmentsv2 )
      {
        boolean add = true;
        for ( Equipment distinctEquipment : distinctEquipments )
        {
          if ( ( distinctEquipment.id == equipment.id ) )
          {
            add = false;
            break;
          }
        }

        if ( add )
        {
          distinctEquipments.add( new Equipment( equipment ) );
        }
      }
    }

    if ( distinctEquipments.size() > 0 )
    {
      // A Collator at PRIMARY strength in the app's locale sorts by name while treating case and
      // accent differences as equal.
      Collections.sort( distinctEquipments, ( lhs, rhs ) -> {
        Collator collator = Collator.getInstance( CompatUtils.getLocale( false ) );
        collator.setStrength( Collator.PRIMARY );
        return collator.compare( lhs.name, rhs.name );
      } );
    }
  }


  /**
   * Unlike getName, which returns an empty string for a null type, this falls back to the type
   * enum's default label.
   */
  public String typeToString()
  {
    if ( type != null )
    {
      return type.toString();
    }
    else
    {
      return TrainingPartType.getDefaultString();
    }
  }

  public String getId()
  {
    return getId( false );
  }

  /**
   * With serverId true, the server id is returned as text. Otherwise the temp id is used when it
   * is not empty; for example, tempId null and id 42 gives "42".
   */
  public String getId( boolean serverId )
  {
    String id = serverId ? Long.toString( this.id ) : this.tempId;
    if ( ( ! TextUtils.isEmpty( id ) && ! serverId ) || serverId )
    {
      return id;
    }

    // No temp id: fall back to the server id
    id = Long.toString( this.id );

    return id;
  }

  public abstract boolean isEditable( boolean forCreate );

  @Override
  public void writeToParcel( Parcel dest, int flags )
  {
    // Base fields go first, matching the read order of the Parcel constructor.
    super.writeToParcel( dest, flags );

    if ( type != null )
    {
      dest.writeByte( ( byte ) 1 );
      dest.writeInt( type.getValue() );
    }
    else
    {
      dest.writeByte( ( byte ) 0 );
    }
    dest.writeString( caption );
    dest.writeString( tempId );
    dest.writeInt( position );
    dest.writeByte( ( byte ) ( isAdd ? 1 : 0 ) );
    if ( state != null )
    {
      dest.writeByte( ( byte ) 1 );
      dest.writeInt( state.getValue() );
    }
    else
    {
      dest.writeByte( ( byte ) 0 );
    }
    dest.writeString( duration );
    // A null start time is written as 0.
    dest.writeLong( this.startedAt != null ? this.startedAt.getMillis() : 0l );
    dest.writeLong( this.uniqueId );
    dest.writeByte( ( byte ) ( canBeFinished ? 1 : 0 ) );
  }

  @Override
  public int describeContents()
  {
    return 0;
  }
}
