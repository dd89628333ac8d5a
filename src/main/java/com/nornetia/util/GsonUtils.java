/*
 * Builds Gson instances for the server's JSON and offers two small conversions with a plain Gson.
 * createGsonBuilder always binds DateTimeConverter to its TYPE. Only when asked for deserializers
 * does it also bind each of the other converters to the TYPE it exposes, so the same call gives
 * either a light Gson for writing or a full one for reading answers.
 */
package com.nornetia.util;

import com.nornetia.network.converter.AbstractListConverter;
import com.nornetia.network.converter.AuthorConverter;
import com.nornetia.network.converter.AuthorsListConverter;
import com.nornetia.network.converter.BodyPartTypeConverter;
import com.nornetia.network.converter.ClubAccountTypeConverter;
import com.nornetia.network.converter.ColorConverter;
import com.nornetia.network.converter.ContentShareTypeConverter;
import com.nornetia.network.converter.DateConverter;
import com.nornetia.network.converter.DateTimeConverter;
import com.nornetia.network.converter.DiaryTrainingContentConverter;
import com.nornetia.network.converter.DietItemContentConverter;
import com.nornetia.network.converter.DietLogsListConverter;
import com.nornetia.network.converter.DietTypeConverter;
import com.nornetia.network.converter.DistanceUnitsConverter;
import com.nornetia.network.converter.EnergyUnitsConverter;
import com.nornetia.network.converter.ExerciseTagTypeConverter;
import com.nornetia.network.converter.ExerciseValueTypeConverter;
import com.nornetia.network.converter.FilterTypeConverter;
import com.nornetia.network.converter.GenderConverter;
import com.nornetia.network.converter.GenericItemConverter;
import com.nornetia.network.converter.GenericItemsListConverter;
import com.nornetia.network.converter.GenericListTypeConverter;
import com.nornetia.network.converter.GoalConverter;
import com.nornetia.network.converter.GraphTypeConverter;
import com.nornetia.network.converter.HeightUnitsConverter;
import com.nornetia.network.converter.ImageLabelConverter;
import com.nornetia.network.converter.MealTypeConverter;
import com.nornetia.network.converter.MuscleConverter;
import com.nornetia.network.converter.NewsFeedContentConverter;
import com.nornetia.network.converter.NotificationContentConverter;
import com.nornetia.network.converter.PermissionConverter;
import com.nornetia.network.converter.PhysicalLevelConverter;
import com.nornetia.network.converter.ProductTypeConverter;
import com.nornetia.network.converter.ProgramCalendarsListConverter;
import com.nornetia.network.converter.ProgramTagTypeConverter;
import com.nornetia.network.converter.RecurrenceFrequencyConverter;
import com.nornetia.network.converter.SectionTypeConverter;
import com.nornetia.network.converter.SetTrainingContentConverter;
import com.nornetia.network.converter.SetTypeConverter;
import com.nornetia.network.converter.TimerStateConverter;
import com.nornetia.network.converter.TrainingPartTypeConverter;
import com.nornetia.network.converter.TrainingStateConverter;
import com.nornetia.network.converter.UserAccountTypeConverter;
import com.nornetia.network.converter.VolumeUnitsConverter;
import com.nornetia.network.converter.WeightUnitsConverter;
import com.nornetia.network.converter.WodTimerTypeConverter;
import com.nornetia.network.converter.WorkoutTagTypeConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Gson instances set up with the project's converters, and a few JSON conversions.
 */
public class GsonUtils {

    /**
     * The anonymous TypeToken subclass keeps the generic argument String, which erasure would
     * otherwise drop. It is built once and reused by every toStringList call.
     */
    private static final Type STRING_LIST_TYPE = new TypeToken<List<String>>() {
    }.getType();

    private GsonUtils() {
    }

    /**
     * A Gson that writes dates as the server expects them; with deserializers, it also registers
     * every converter that reads the server's answers (enums, polymorphic items and lists).
     */
    public static Gson createGsonBuilder(boolean deserializers) {
        // DateTimeConverter is registered in both modes, so that type is handled the same way
        // whether or not the deserializers are added.
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(DateTimeConverter.TYPE, new DateTimeConverter());
        // With false, every type other than DateTimeConverter's falls back to Gson's default
        // reflective handling.
        if (deserializers) {
            // Each converter is keyed by its own class's TYPE constant, so adding a converter
            // means importing it and adding one more registerTypeAdapter line here.
            builder
                    .registerTypeAdapter(AbstractListConverter.TYPE, new AbstractListConverter())
                    .registerTypeAdapter(AuthorConverter.TYPE, new AuthorConverter())
                    .registerTypeAdapter(AuthorsListConverter.TYPE, new AuthorsListConverter())
                    .registerTypeAdapter(BodyPartTypeConverter.TYPE, new BodyPartTypeConverter())
                    .registerTypeAdapter(ClubAccountTypeConverter.TYPE, new ClubAccountTypeConverter())
                    .registerTypeAdapter(ColorConverter.TYPE, new ColorConverter())
                    .registerTypeAdapter(ContentShareTypeConverter.TYPE, new ContentShareTypeConverter())
                    .registerTypeAdapter(DateConverter.TYPE, new DateConverter())
                    .registerTypeAdapter(DiaryTrainingContentConverter.TYPE, new DiaryTrainingContentConverter())
                    .registerTypeAdapter(DietItemContentConverter.TYPE, new DietItemContentConverter())
                    .registerTypeAdapter(DietLogsListConverter.TYPE, new DietLogsListConverter())
                    .registerTypeAdapter(DietTypeConverter.TYPE, new DietTypeConverter())
                    .registerTypeAdapter(DistanceUnitsConverter.TYPE, new DistanceUnitsConverter())
                    .registerTypeAdapter(EnergyUnitsConverter.TYPE, new EnergyUnitsConverter())
                    .registerTypeAdapter(ExerciseTagTypeConverter.TYPE, new ExerciseTagTypeConverter())
                    .registerTypeAdapter(ExerciseValueTypeConverter.TYPE, new ExerciseValueTypeConverter())
                    .registerTypeAdapter(FilterTypeConverter.TYPE, new FilterTypeConverter())
                    .registerTypeAdapter(GenderConverter.TYPE, new GenderConverter())
                    .registerTypeAdapter(GenericItemConverter.TYPE, new GenericItemConverter())
                    .registerTypeAdapter(GenericItemsListConverter.TYPE, new GenericItemsListConverter())
                    .registerTypeAdapter(GenericListTypeConverter.TYPE, new GenericListTypeConverter())
                    .registerTypeAdapter(GoalConverter.TYPE, new GoalConverter())
                    .registerTypeAdapter(GraphTypeConverter.TYPE, new GraphTypeConverter())
                    .registerTypeAdapter(HeightUnitsConverter.TYPE, new HeightUnitsConverter())
                    .registerTypeAdapter(ImageLabelConverter.TYPE, new ImageLabelConverter())
                    .registerTypeAdapter(MealTypeConverter.TYPE, new MealTypeConverter())
                    .registerTypeAdapter(MuscleConverter.TYPE, new MuscleConverter())
                    .registerTypeAdapter(NewsFeedContentConverter.TYPE, new NewsFeedContentConverter())
                    .registerTypeAdapter(NotificationContentConverter.TYPE, new NotificationContentConverter())
                    .registerTypeAdapter(PermissionConverter.TYPE, new PermissionConverter())
                    .registerTypeAdapter(PhysicalLevelConverter.TYPE, new PhysicalLevelConverter())
                    .registerTypeAdapter(ProductTypeConverter.TYPE, new ProductTypeConverter())
                    .registerTypeAdapter(ProgramCalendarsListConverter.TYPE, new ProgramCalendarsListConverter())
                    .registerTypeAdapter(ProgramTagTypeConverter.TYPE, new ProgramTagTypeConverter())
                    .registerTypeAdapter(RecurrenceFrequencyConverter.TYPE, new RecurrenceFrequencyConverter())
                    .registerTypeAdapter(SectionTypeConverter.TYPE, new SectionTypeConverter())
                    .registerTypeAdapter(SetTrainingContentConverter.TYPE, new SetTrainingContentConverter())
                    .registerTypeAdapter(SetTypeConverter.TYPE, new SetTypeConverter())
                    .registerTypeAdapter(TimerStateConverter.TYPE, new TimerStateConverter())
                    .registerTypeAdapter(TrainingPartTypeConverter.TYPE, new TrainingPartTypeConverter())
                    .registerTypeAdapter(TrainingStateConverter.TYPE, new TrainingStateConverter())
                    .registerTypeAdapter(UserAccountTypeConverter.TYPE, new UserAccountTypeConverter())
                    .registerTypeAdapter(VolumeUnitsConverter.TYPE, new VolumeUnitsConverter())
                    .registerTypeAdapter(WeightUnitsConverter.TYPE, new WeightUnitsConverter())
                    .registerTypeAdapter(WodTimerTypeConverter.TYPE, new WodTimerTypeConverter())
                    .registerTypeAdapter(WorkoutTagTypeConverter.TYPE, new WorkoutTagTypeConverter());
        }
        // Each call builds a new Gson with new converter instances; nothing is cached between
        // calls.
        return builder.create();
    }

    /**
     * A JSON list of strings, or null when the text is not one.
     */
    public static List<String> toStringList(String json) {
        // Gson reports malformed text or a wrong shape as JsonSyntaxException, a RuntimeException.
        // For example, "{\"a\":1}" is an object rather than an array and comes back as null.
        try {
            // Example: "[\"a\",\"b\"]" gives a two-element list of a and b. A null argument also
            // gives null, because Gson returns null for it.
            return new Gson().fromJson(json, STRING_LIST_TYPE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Uses a plain Gson with none of the project converters, so the map is written as a flat JSON
     * object of string keys and values, e.g. {"k":"v"}.
     */
    public static String convert(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
