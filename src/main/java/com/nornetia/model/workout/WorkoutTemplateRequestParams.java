/*
 * Gathers a template's name and description, plus the score types and timer when it is a
 * WorkoutTemplateWod, into a Gson-annotated object; for other template kinds those two fields stay
 * null.
 */
package com.nornetia.model.workout;

import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartTimer;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WorkoutTemplateRequestParams {
    public WorkoutTemplateRequestParams(WorkoutTemplate workoutTemplate) {
        name = workoutTemplate.getName();
        description = workoutTemplate.getDescription();

        if (workoutTemplate instanceof WorkoutTemplateWod) {
            WorkoutTemplateWod wod = (WorkoutTemplateWod) workoutTemplate;

            // The list and timer are shared by reference with the WOD, not copied.
            scoreTypes = wod.scoreTypes;
            timer = wod.timer;
        }
    }

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    @SerializedName("score_types")
    private ArrayList<TrainingPartScoreType> scoreTypes;

    @SerializedName("timer")
    private TrainingPartTimer timer;
}
