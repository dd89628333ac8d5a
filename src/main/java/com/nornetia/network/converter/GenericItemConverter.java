/*
 * Turns one JSON object into the matching GenericItem subtype by reading a name string and passing
 * the whole element back to the Gson context with a concrete class. The name comes from the
 * "object" key, or from "type" when "object" is absent. It is compared, ignoring case, against a
 * fixed chain of names, then against the sets that ItemUserHealth and ItemUserData accept. An
 * unrecognised name yields an ItemUnknown, and an element with no usable name yields null. The
 * class keeps no instance state, so one instance can serve any number of calls.
 */
package com.nornetia.network.converter;

import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.club.Club;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.ItemCallToAction;
import com.nornetia.model.generic.ItemClub;
import com.nornetia.model.generic.ItemCodeAttachment;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.model.generic.ItemDiaryBooking;
import com.nornetia.model.generic.ItemExternalProduct;
import com.nornetia.model.generic.ItemFilter;
import com.nornetia.model.generic.ItemFreeTrainingAction;
import com.nornetia.model.generic.ItemIdentification;
import com.nornetia.model.generic.ItemLink;
import com.nornetia.model.generic.ItemMeasurements;
import com.nornetia.model.generic.ItemNoTraining;
import com.nornetia.model.generic.ItemPremium;
import com.nornetia.model.generic.ItemQuiz;
import com.nornetia.model.generic.ItemRequestContents;
import com.nornetia.model.generic.ItemTips;
import com.nornetia.model.generic.ItemUnknown;
import com.nornetia.model.generic.ItemUserData;
import com.nornetia.model.generic.ItemUserHealth;
import com.nornetia.model.generic.ItemWhiteLabel;
import com.nornetia.model.note.NotePreview;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.model.product.ProductPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.shop.ShopCategory;
import com.nornetia.model.shop.ShopItemPreview;
import com.nornetia.model.statistic.ActivityTrendList;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.workout.WorkoutPreview;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GenericItemConverter implements JsonDeserializer<GenericItem> {
    /**
     * Reflective Type for GenericItem, captured by an anonymous TypeToken subclass, so callers can
     * pass this converter's target as a Type value.
     */
    public static final Type TYPE = new TypeToken<GenericItem>() {
    }.getType();

    @Override
    public GenericItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException if the element is an array, a primitive or JSON null, so
        // only object-shaped items get past this line.
        final JsonObject jsonElement = json.getAsJsonObject();

        // The "object" key wins over "type", so when both are present "type" is never read. The
        // fallback runs only when "object" is missing entirely. An "object": null member comes
        // back as JsonNull, not Java null, so "type" is skipped and the null check below ends in a
        // null result.
        JsonElement objectElement = jsonElement.get("object");
        if (objectElement == null)
            objectElement = jsonElement.get("type");

        if (objectElement != null && !objectElement.isJsonNull()) {
            // getAsString fails on a nested object or array; a JSON null is treated like a missing key.
            final String type = objectElement.getAsString();

            // Branches are tried from top to bottom, names are compared ignoring case, and the
            // first match returns. For example, "Product_Simplified" and "PRODUCT" both give
            // ProductPreview. The whole original element is passed on, so the chosen class also
            // sees the name field.
            if (type.equalsIgnoreCase("product") || type.equalsIgnoreCase("product_simplified")) {
                return context.deserialize(json, ProductPreview.class);
            } else if (type.equalsIgnoreCase("program") || type.equalsIgnoreCase("program_simplified")
                    || type.equalsIgnoreCase("user_program_simplified")) {
                return context.deserialize(json, ProgramPreview.class);
            } else if (type.equalsIgnoreCase("workout") || type.equalsIgnoreCase("workout_simplified")) {
                return context.deserialize(json, WorkoutPreview.class);
            } else if (type.equalsIgnoreCase("shop_item") || type.equalsIgnoreCase("shop_item_simplified")) {
                return context.deserialize(json, ShopItemPreview.class);
            } else if (type.equalsIgnoreCase("shop_category")) {
                return context.deserialize(json, ShopCategory.class);
            } else if (type.equalsIgnoreCase("exercise") || type.equalsIgnoreCase("exercise_simplified")) {
                return context.deserialize(json, ExercisePreview.class);
            } else if (type.equalsIgnoreCase("training") || type.equalsIgnoreCase("training_simplified")) {
                return context.deserialize(json, TrainingPreview.class);
            } else if (type.equalsIgnoreCase("recipe") || type.equalsIgnoreCase("recipe_simplified")) {
                return context.deserialize(json, RecipePreview.class);
            } else if (type.equalsIgnoreCase("nutrition_plan") || type.equalsIgnoreCase("user_nutrition_plan")
                    || type.equalsIgnoreCase("nutrition_plan_simplified") || type.equalsIgnoreCase("user_nutrition_plan_simplified")) {
                return context.deserialize(json, NutritionPlanPreview.class);
            } else if (type.equalsIgnoreCase("form") || type.equalsIgnoreCase("form_simplified")) {
                return context.deserialize(json, FormPreview.class);
            } else if (type.equalsIgnoreCase("filter")) {
                return context.deserialize(json, ItemFilter.class);
            } else if (type.equalsIgnoreCase("links")) {
                // Only the plural "links" matches here. A singular "link" matches no literal and
                // falls through to the set checks near the end.
                return context.deserialize(json, ItemLink.class);
            } else if (type.equalsIgnoreCase("measurements")) {
                return context.deserialize(json, ItemMeasurements.class);
            } else if (type.equalsIgnoreCase("no_training")) {
                return context.deserialize(json, ItemNoTraining.class);
            } else if (type.equalsIgnoreCase("identification")) {
                return context.deserialize(json, ItemIdentification.class);
            } else if (type.equalsIgnoreCase("premium")) {
                return context.deserialize(json, ItemPremium.class);
            } else if (type.equalsIgnoreCase("tips")) {
                return context.deserialize(json, ItemTips.class);
            } else if (type.equalsIgnoreCase("request")) {
                return context.deserialize(json, ItemRequestContents.class);
            } else if (type.equalsIgnoreCase("whitelabel")) {
                return context.deserialize(json, ItemWhiteLabel.class);
            } else if (type.equalsIgnoreCase("contact")) {
                // A "contact" item is read as an ItemQuiz.
                return context.deserialize(json, ItemQuiz.class);
            } else if (type.equalsIgnoreCase("action")) {
                return context.deserialize(json, ItemCallToAction.class);
            } else if (type.equalsIgnoreCase("club_info")) {
                return context.deserialize(json, ItemClub.class);
            } else if (type.equalsIgnoreCase("free_training")) {
                return context.deserialize(json, ItemFreeTrainingAction.class);
            } else if (type.equalsIgnoreCase("connector")) {
                return context.deserialize(json, ItemConnector.class);
            } else if (type.equalsIgnoreCase("external_product")) {
                return context.deserialize(json, ItemExternalProduct.class);
            } else if (type.equalsIgnoreCase("code_attachment")) {
                return context.deserialize(json, ItemCodeAttachment.class);
            } else if (type.equalsIgnoreCase("club_simplified") || type.equalsIgnoreCase("club")) {
                // Both "club_simplified" and "club" produce the full Club model, and the "user"
                // pair below both give User, whereas the "team" pair gives TeamPreview.
                return context.deserialize(json, Club.class);
            } else if (type.equalsIgnoreCase("user_simplified") || type.equalsIgnoreCase("user")) {
                return context.deserialize(json, User.class);
            } else if (type.equalsIgnoreCase("booking_simplified")) {
                // "booking_simplified" gives BookingPreview and "bookings" gives ItemDiaryBooking,
                // so a singular "booking" matches neither literal.
                return context.deserialize(json, BookingPreview.class);
            } else if (type.equalsIgnoreCase("bookings")) {
                return context.deserialize(json, ItemDiaryBooking.class);
            } else if (type.equalsIgnoreCase("partner_offer")) {
                return context.deserialize(json, PartnerOfferPreview.class);
            } else if (type.equalsIgnoreCase("note_simplified")) {
                return context.deserialize(json, NotePreview.class);
            } else if (type.equalsIgnoreCase("team_simplified") || type.equalsIgnoreCase("team")) {
                return context.deserialize(json, TeamPreview.class);
            } else if (type.equalsIgnoreCase("recent_activity")) {
                return context.deserialize(json, ActivityTrendList.class);
            } else if (ItemUserHealth.contains(type)) {
                return context.deserialize(json, ItemUserHealth.class);
            } else if (ItemUserData.contains(type)) {
                return context.deserialize(json, ItemUserData.class);
            } else {
                // Any string not matched above becomes an ItemUnknown instead of an exception, so
                // an unrecognised entry does not stop the enclosing document from parsing.
                return context.deserialize(json, ItemUnknown.class);
            }
        }

        // Reached when neither key is present or the chosen key holds JSON null. The caller then
        // receives null in place of an item, for example as a null element in a list.
        return null;
    }
}
