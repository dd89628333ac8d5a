/*
 * Holds the exercise-selection state for one training part and passes it between Android
 * components as a Parcelable. It works in one of two modes. In replacement mode a slot position
 * and the exercise it replaces are set. In selection mode refreshExercise toggles entries in
 * newExercises, which keeps stamped copies. writeToParcel and the Parcel constructor must use the
 * same field order.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ExercisesContext implements Parcelable
{
    public final String     trainingId;
    public final String     trainingPartId;
    /**
     * The non-copy constructors other than the replacement one leave position at 0, not -1.
     * isToReplace stays false there only because originalExercise is null.
     */
    public       int        position;
    public       boolean    multiSelection;
    public       ExercisePreview originalExercise;
    /**
     * The field initializer gives every constructor an empty list. The copy constructor keeps it
     * when the source list is null, and the Parcel constructor replaces it.
     */
    public       ArrayList<ExercisePreview> newExercises = new ArrayList<>();

    /**
     * Builds a new list and new ExercisePreview objects through that class's copy constructor.
     * Adding or removing entries in one context leaves the other's list unchanged.
     */
    public ExercisesContext(ExercisesContext aExercisesContext)
    {
        this.position = aExercisesContext.position;
        this.trainingId = aExercisesContext.trainingId;
        this.trainingPartId = aExercisesContext.trainingPartId;
        this.multiSelection = aExercisesContext.multiSelection;
        if(aExercisesContext.originalExercise != null)
        {
            this.originalExercise = new ExercisePreview(aExercisesContext.originalExercise);
        }
        if(aExercisesContext.newExercises != null)
        {
            this.newExercises = new ArrayList<>();
            for (ExercisePreview exercisePreview : aExercisesContext.newExercises)
            {
                this.newExercises.add(new ExercisePreview(exercisePreview));
            }
        }
    }

    public ExercisesContext(String aTrainingId, String aTrainingPartId, boolean aMultiSelection)
    {
        this.trainingId = aTrainingId;
        this.trainingPartId = aTrainingPartId;
        this.multiSelection = aMultiSelection;
    }

    public ExercisesContext(String aTrainingId, String aTrainingPartId)
    {
        this(aTrainingId, aTrainingPartId, false);
    }

    /**
     * The replacement-mode constructor. multiSelection stays false, and isToReplace is true when
     * aPosition is not -1 and aOriginalExercise is not null.
     */
    public ExercisesContext(String aTrainingId, String aTrainingPartId, int aPosition, ExercisePreview aOriginalExercise)
    {
        this.trainingId = aTrainingId;
        this.position = aPosition;
        this.originalExercise = aOriginalExercise;
        this.trainingPartId = aTrainingPartId;
    }

    public boolean isToReplace()
    {
        // For example, position 3 with an original exercise gives true. Position -1 means there is
        // no slot to replace.
        return position != -1 && originalExercise != null;
    }

    /**
     * Toggles by id and returns the new selection state. An id already in newExercises is removed
     * and the method returns false. Otherwise a stamped copy is added and it returns true.
     */
    public boolean refreshExercise(ExercisePreview aExercise)
    {
        boolean selected;
        int index = indexOf(aExercise.id);

        if(index > -1)
        {
            removeExercise(index);
            selected = false;
        }
        else
        {
            addExercise(aExercise);
            selected = true;
        }
        return selected;
    }

    private void addExercise(ExercisePreview aExercise)
    {
        if (newExercises == null)
        {
            newExercises = new ArrayList<>();
        }

        int size = newExercises.size();
        for (int i = 0; i < size; i++)
        {
            // A match re-marks and re-stamps the existing entry instead of adding a duplicate id.
            // Through refreshExercise this branch is not reached, because indexOf has already
            // found no match.
            if (newExercises.get(i).id == aExercise.id)
            {
                newExercises.get(i).setSelected(true);
                newExercises.get(i).selectedDateTime = DateTime.now().getMillis();
                return;
            }
        }
        // The list holds a copy, so the selected flag and the timestamp are set on the copy, not
        // on the caller's object.
        ExercisePreview exerciseCopy = new ExercisePreview(aExercise);
        // The selection time is in epoch milliseconds, from Joda-Time.
        exerciseCopy.selectedDateTime = DateTime.now().getMillis();
        exerciseCopy.setSelected(true);
        newExercises.add(exerciseCopy);
    }

    private void removeExercise(int aIndex)
    {
        if (newExercises != null)
        {
            newExercises.remove(aIndex);
        }
    }

    /**
     * Returns the first index whose id equals aExerciseId. It returns -1 when nothing matches or
     * when the list is null.
     */
    public int indexOf(long aExerciseId)
    {
        if (newExercises != null)
        {
            int size = newExercises.size();

            for (int i = 0; i < size; i++)
            {
                if (newExercises.get(i).id == aExerciseId)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the stored selected flag onto aExercise from the first entry with the same id. With
     * no match, or a null list, aExercise is left unchanged.
     */
    public void consolidateExercise(ExercisePreview aExercise)
    {
        if (newExercises != null)
        {
            for (ExercisePreview exercise : newExercises)
            {
                if (exercise.id == aExercise.id)
                {
                    aExercise.setSelected(exercise.isSelected());
                    return;
                }
            }
        }
    }

    public int getNbNewExercises()
    {
        return newExercises != null ? newExercises.size() : 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags)
    {
        // The read order in the Parcel constructor is trainingId, trainingPartId, position,
        // originalExercise, newExercises, multiSelection. Any change here must be made there too.
        aDest.writeString(trainingId);
        aDest.writeString(trainingPartId);
        aDest.writeInt(position);
        aDest.writeParcelable(originalExercise, aFlags);
        aDest.writeList(newExercises);
        // The boolean travels as a byte, 1 or 0, and is read back as true only for 1.
        aDest.writeByte((byte)(multiSelection ? 1 : 0));
    }

    public static final Creator<ExercisesContext> CREATOR = new Creator<ExercisesContext>()
    {
        @Override
        public ExercisesContext createFromParcel(Parcel aSource)
        {
            return new ExercisesContext(aSource);
        }

        @Override
        public ExercisesContext[] newArray(int aSize)
        {
            return new ExercisesContext[aSize];
        }
    };

    @SuppressWarnings("unchecked")
    public ExercisesContext(Parcel aSource)
    {
        trainingId = aSource.readString();
        trainingPartId = aSource.readString();
        position = aSource.readInt();
        // The ExercisePreview class loader lets Android rebuild the stored exercise.
        originalExercise = aSource.readParcelable(ExercisePreview.class.getClassLoader());
        newExercises = new ArrayList<>();
        // readList fills the new list in place. The raw list API is why the constructor suppresses
        // unchecked warnings.
        aSource.readList(newExercises, ExercisePreview.class.getClassLoader());
        multiSelection = aSource.readByte() == 1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
