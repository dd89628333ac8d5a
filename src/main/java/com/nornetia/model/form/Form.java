/*
 * Extends the form preview with a description and an ordered list of steps, and answers questions
 * about those steps: whether a welcome step exists, how many steps there are with or without the
 * welcome and ending steps, the type at a position, and the images of the welcome step. Gson fills
 * the steps from JSON. The copy and parcel constructors shown here carry only the preview fields
 * and the description.
 */
package com.nornetia.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Form extends FormPreview {

    public static final String TYPE = "form";

    @SerializedName("description")
    public String description;

    @SerializedName("steps")
    public ArrayList<FormStep> steps;

    /**
     * Returns true as soon as any step has type WELCOME, and false when steps is null or empty.
     */
    public boolean withWelcomeStep() {
        if (steps != null) {
            for (FormStep step : steps) {
                if (step.type == FormStepType.WELCOME) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getNbSteps() {
        return getNbSteps(true);
    }

    /**
     * With true, WELCOME and ENDING steps are left out of the count: for steps [WELCOME, SINGLE,
     * DATE, ENDING] it returns 2, and 4 with false. A null steps list gives 0 either way.
     */
    public int getNbSteps(boolean exceptWelcomeAndEnding) {
        if (!exceptWelcomeAndEnding) {
            return steps != null ? steps.size() : 0;
        }

        int nbSteps = 0;
        if (steps != null) {
            for (FormStep step : steps) {
                if (step.type == FormStepType.WELCOME || step.type == FormStepType.ENDING) {
                    continue;
                }
                nbSteps++;
            }
        }
        return nbSteps;
    }

    /**
     * Only the upper bound is checked, so position must not be negative; a position at or past the
     * end, or a null list, gives UNKNOWN.
     */
    public FormStepType getStepType(int position) {
        return steps != null && steps.size() > position ? steps.get(position).type : FormStepType.UNKNOWN;
    }

    /**
     * Returns the images list of the first WELCOME step itself, not a copy, so changes to it reach
     * that step. It returns null when steps is null, when no step is WELCOME, or when that step
     * has no images.
     */
    public ArrayList<Image> getBackgroundImage() {
        if (steps != null) {
            for (FormStep step : steps) {
                if (step.type == FormStepType.WELCOME) {
                    return step.images;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object newForm) {
        // A null or non-Form argument is never equal, so only a Form reaches the superclass
        // comparison.
        if (!(newForm instanceof Form)) {
            return false;
        }
        // FormPreview declares no equals, so this falls back to Object's reference comparison.
        return super.equals(newForm);
    }

    public Form() {
    }

    /**
     * steps is not copied and stays null in the new object.
     */
    public Form(Form form) {
        super(form);
        this.description = form.description;
    }

    public Form(FormPreview formPreview) {
        super(formPreview);
    }

    public Form(Parcel in) {
        super(in);
        // Reads description after the FormPreview fields, matching the order writeToParcel uses.
        this.description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel in) {
            return new Form(in);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
