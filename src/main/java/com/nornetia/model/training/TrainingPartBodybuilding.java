/*
 * Models a bodybuilding part of a training: a list of exercises, the sets performed with them,
 * totals for distance, weight, energy and records, notes, and a rest timer with its state. The
 * exercise count drives every caption: one exercise gives plain sets, two a superset, three a
 * triset and more a circuit. build hands this part to each set, and consolidate takes the id and
 * totals from another copy. The parcel layout appends these fields after the base fields in a
 * fixed order. The description hooks are empty and equipment is reported as null, so the exercise
 * list carries the content.
 */
package com.nornetia.model.training;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.TimerState;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainingPartBodybuilding extends TrainingPart
{
  @SerializedName( "rest_time" )
  public String restTime;
  /**
   * Starts at 60 unless deserialized data or a parcel supplies another value.
   */
  @SerializedName( "default_rest_timer" )
  public int defaultRestTimer = 60;
  /**
   * Written to the parcel through its integer value, so it must be non-null whenever the part is
   * parcelled.
   */
  @SerializedName( "rest_timer_state" )
  public TimerState restTimerState = TimerState.IDLE;
  @SerializedName( "rest_timer_remaining_duration" )
  public String restTimerRemainingDuration;
  @SerializedName( "rest_timer_started_at" )
  public long restTimerStartedAt;
  @SerializedName( "total_distance" )
  public String distance;
  @SerializedName( "total_weight" )
  public String weight;
  @SerializedName( "total_energy" )
  public String energy;
  @SerializedName( "total_exercises" )
  private int nbExercises;
  @SerializedName( "total_records" )
  public String nbRecords;
  @SerializedName( "sets" )
  public ArrayList<TrainingSet> sets;
  @SerializedName( "notes" )
  private String notes;
  @SerializedName( "is_meters" )
  private String isMeters;
  @SerializedName( "exercises" )
  public ArrayList<ExercisePreview> exercises;

  public TrainingPartBodybuilding()
  {
    super();
  }

  public TrainingPartBodybuilding( TrainingPartBodybuilding source )
  {
    super( source );

    this.restTime = source.restTime;
    this.distance = source.distance;
    this.weight = source.weight;
    this.energy = source.energy;
    this.nbExercises = source.nbExercises;
    this.nbRecords = source.nbRecords;
    this.notes = source.notes;
    this.isMeters = source.isMeters;

    this.exercises = new ArrayList<ExercisePreview>();
    for ( ExercisePreview exercisePreview : source.exercises )
    {
      this.exercises.add( new ExercisePreview( exercisePreview ) );
    }
  }

  /**
   * Reads in exactly writeToParcel's order after the base fields. sets and exercises are read into
   * freshly created lists, so both are non-null after unparcelling, even when empty.
   */
  public TrainingPartBodybuilding( Parcel in )
  {
    super( in );

    restTime = in.readString();
    distance = in.readString();
    weight = in.readString();
    energy = in.readString();
    nbExercises = in.readInt();
    nbRecords = in.readString();
    in.readList( sets = new ArrayList<TrainingSet>(), TrainingSet.class.getClassLoader() );
    notes = in.readString();
    isMeters = in.readString();
    in.readList( exercises = new ArrayList<ExercisePreview>(), ExercisePreview.class.getClassLoader() );
    this.defaultRestTimer = in.readInt();
    this.restTimerRemainingDuration = in.readString();
    this.restTimerState = TimerState.fromInteger( in.readInt() );
    this.restTimerStartedAt = in.readLong();
  }

  /**
   * Does nothing when given itself. Otherwise it takes the id through the base class and, when
   * source is also bodybuilding, its distance, weight, energy and record totals. Sets, exercises,
   * notes and timer fields stay as they are.
   */
  @Override
  public void consolidate( TrainingPart source )
  {
    if ( source == this )
    {
      return;
    }

    super.consolidate( source );

    if ( source instanceof TrainingPartBodybuilding )
    {
      TrainingPartBodybuilding bodybuilding = ( TrainingPartBodybuilding ) source;
      distance = bodybuilding.distance;
      weight = bodybuilding.weight;
      energy = bodybuilding.energy;
      nbRecords = bodybuilding.nbRecords;
    }
  }

  /**
   * Creates the list on first access, so callers always get a non-null list. The returned list is
   * this part's own list, so adding to it changes the part.
   */
  @Override
  public ArrayList<ExercisePreview> getExercises()
  {
    if ( exercises == null )
    {
      exercises = new ArrayList<ExercisePreview>();
    }

    return exercises;
  }

  /**
   * Looks up by id and returns this part's own instance, not the argument. Returns null when
   * either list or argument is missing or no id matches.
   */
  @Override
  public ExercisePreview getExercise( ExercisePreview exercisePreview )
  {
    if ( exercises == null || exercisePreview == null )
    {
      return null;
    }

    for ( ExercisePreview currentExercise : exercises )
    {
      if ( currentExercise.id == exercisePreview.id )
      {
        return currentExercise;
      }
    }

    return null;
  }

  @Override
  public ArrayList<Equipment> getEquipments()
  {
    return null;
  }

  @Override
  public boolean isEditable( boolean forCreate )
  {
    return true;
  }

  @Override
  public boolean isStartEnable( Training training )
  {
    // Starting needs at least one exercise. Of the other checks, finish and delete are always
    // allowed, while resume and score are never allowed.
    return this.exercises != null && this.exercises.size() > 0;
  }

  @Override
  public boolean isFinishEnable( Training training )
  {
    return true;
  }

  @Override
  public boolean isResumeEnable( Training training )
  {
    return false;
  }

  @Override
  public boolean isDeleteEnable( Training training )
  {
    return true;
  }

  @Override
  public boolean isSetScoreEnable( Training training )
  {
    return false;
  }

  @Override
  public boolean isSetScoreDone( Training training )
  {
    return false;
  }

  /**
   * Compares the base fields plus distance, weight, energy, notes and isMeters; sets, exercises,
   * the record count and timer fields do not affect equality.
   */
  @Override
  public boolean equals( Object o )
  {
    if ( ! super.equals( o ) )
    {
      return false;
    }

    TrainingPartBodybuilding trainingPart = ( TrainingPartBodybuilding ) o;

    if ( ! StringUtils.equals( distance, trainingPart.distance ) )
    {
      return false;
    }

    if ( ! StringUtils.equals( weight, trainingPart.weight ) )
    {
      return false;
    }

    if ( ! StringUtils.equals( energy, trainingPart.energy ) )
    {
      return false;
    }

    if ( ! StringUtils.equals( notes, trainingPart.notes ) )
    {
      return false;
    }

    if ( ! StringUtils.equals( isMeters, trainingPart.isMeters ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public String getDescription( boolean more )
  {
    return null;
  }

  @Override
  public void setDescription( String description )
  {

  }

  @Override
  public TrainingPart clone()
  {
    return new TrainingPartBodybuilding( this );
  }

  @Override
  public void build()
  {
    // Gives each set this part to build against; does nothing when sets is null.
    if ( sets != null )
    {
      for ( TrainingSet set : sets )
      {
        set.build( this );
      }
    }
  }

  /**
   * Caption for set number setNumero, chosen by exercise count: one gives a numbered set, two a
   * superset, three a triset, four or more a circuit. An empty exercise list gives an empty
   * string.
   */
  public String getSetCaption( int setNumero )
  {
    if ( this.exercises.size() == 1 )
    {
      return MyApplication.getInstance().getString( R.string.training_set_num, setNumero );
    }
    else if ( exercises.size() == 2 )
    {
      return TrainingPartBodybuildingType.SUPERSET.toString( setNumero );
    }
    else if ( exercises.size() == 3 )
    {
      return TrainingPartBodybuildingType.TRISET.toString( setNumero );
    }
    else if ( exercises.size() > 3 )
    {
      return TrainingPartBodybuildingType.CIRCUIT_TRAINING.toString( setNumero );
    }

    return "";
  }

  /**
   * Plural label picked by the same exercise-count rule. The quantity is the number of sets, or 1
   * when sets is null; for example, 3 sets of a two-exercise part use the superset plural for 3.
   */
  public String getNbSetsCaption()
  {
    if ( this.exercises.size() == 1 )
    {
      return MyApplication.getInstance().getResources().getQuantityString( R.plurals.training_sets, sets != null ? sets.size() : 1 );
    }
    else if ( exercises.size() == 2 )
    {
      return MyApplication.getInstance().getResources().getQuantityString( R.plurals.training_supersets, sets != null ? sets.size() : 1 );
    }
    else if ( exercises.size() == 3 )
    {
      return MyApplication.getInstance().getResources().getQuantityString( R.plurals.training_trisets, sets != null ? sets.size() : 1 );
    }
    else if ( exercises.size() > 3 )
    {
      return MyApplication.getInstance().getResources().getQuantityString( R.plurals.training_circuits_training, sets != null ? sets.size() : 1 );
    }

    return "";
  }

  /**
   * A single exercise has no part caption. With four or more exercises, one set gives the plain
   * circuit label and several sets give the circuit-with-repetition label carrying the set count.
   * When sets is null, the result falls through to an empty string.
   */
  public String getPartCaption()
  {
    if ( this.exercises.size() == 1 )
    {
      return "";
    }
    else if ( exercises.size() == 2 )
    {
      return TrainingPartBodybuildingType.SUPERSET.toString();
    }
    else if ( exercises.size() == 3 )
    {
      return TrainingPartBodybuildingType.TRISET.toString();
    }
    else if ( exercises.size() > 3 )
    {
      if ( sets != null )
      {
        return sets.size() == 1 ? TrainingPartBodybuildingType.CIRCUIT_TRAINING.toString() : TrainingPartBodybuildingType.CIRCUIT_TRAINING_WITH_REPETITION.circuitWithRepetitionToString( sets.size() );
      }
    }

    return "";
  }


  // exerciseId == -1 matches any exercise; a given result must match reps and weight of a rep/weight content
  public TrainingSetContentExercise getSetContentExercise( int setsPosition, long exerciseId, SetTrainingExerciseResult result )
  {
    // Only the contents of the set at setsPosition are searched; an index at or past the end gives
    // null.
    if ( sets != null && setsPosition < sets.size() )
    {
      for ( TrainingSetContent setContent : sets.get( setsPosition ).sets )
      {
        if ( setContent instanceof TrainingSetContentExercise && ( exerciseId == -1 || ( ( TrainingSetContentExercise ) setContent ).exerciseId == exerciseId ) )
        {
          // When a result is given and the first content for the exercise is rep/weight/band
          // content, that content alone decides the outcome. It is returned only when its reps and
          // weight are non-empty and equal the result's, for example reps "10" and weight "50" on
          // both sides. Otherwise null is returned without looking at later contents.
          if ( result != null && setContent instanceof TrainingSetContentDurationRepWeightBand )
          {
            TrainingSetContentDurationRepWeightBand trainingSetContentExercise = ( TrainingSetContentDurationRepWeightBand ) setContent;

            if ( ! TextUtils.isEmpty( trainingSetContentExercise.getNbReps() ) && ! TextUtils.isEmpty( trainingSetContentExercise.getWeight() ) &&
                    trainingSetContentExercise.getNbReps().equals( result.nbReps ) && trainingSetContentExercise.getWeight().equals( result.weight ) )
            {
              return ( TrainingSetContentExercise ) setContent;
            }

            return null;
          }

          // Without a result, or for any other content type, the first content for the exercise is
          // returned as is.
          return ( TrainingSetContentExercise ) setContent;
        }
      }
    }

    return null;
  }

  @Override
  public void writeToParcel( Parcel dest, int flags )
  {
    // The order here must match the Parcel constructor exactly, after the base fields.
    super.writeToParcel( dest, flags );

    dest.writeString( restTime );
    dest.writeString( distance );
    dest.writeString( weight );
    dest.writeString( energy );
    dest.writeInt( nbExercises );
    dest.writeString( nbRecords );
    dest.writeList( sets );
    dest.writeString( notes );
    dest.writeString( isMeters );
    dest.writeList( exercises );
    dest.writeInt( defaultRestTimer );
    dest.writeString( restTimerRemainingDuration );
    dest.writeInt( restTimerState.getValue() );
    dest.writeLong( restTimerStartedAt );
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Recreates the part through the Parcel constructor, which reads the base fields first.
   */
  public static final Parcelable.Creator<TrainingPartBodybuilding> CREATOR = new Parcelable.Creator<TrainingPartBodybuilding>()
  {
    public TrainingPartBodybuilding createFromParcel( Parcel source )
    {
      return new TrainingPartBodybuilding( source );
    }

    public TrainingPartBodybuilding[] newArray( int size )
    {
      return new TrainingPartBodybuilding[size];
    }
  };
}
