/*
 * Turns one news feed JSON object into the NewsFeedContent subtype named by its "type" string,
 * then lets the Gson context fill that concrete class from the same element. Names are compared
 * ignoring case in a fixed if/else chain, and any name not listed becomes NewsFeedContentUnknown.
 * Unlike the generic item converter, there is no "object" key and no null result, so a usable
 * "type" value is required.
 */
package com.nornetia.network.converter;

import com.nornetia.model.newsfeed.NewsFeedContent;
import com.nornetia.model.newsfeed.NewsFeedContentAdsAthletes;
import com.nornetia.model.newsfeed.NewsFeedContentAdsBrand;
import com.nornetia.model.newsfeed.NewsFeedContentAdsClubSponsorship;
import com.nornetia.model.newsfeed.NewsFeedContentBadge;
import com.nornetia.model.newsfeed.NewsFeedContentBlog;
import com.nornetia.model.newsfeed.NewsFeedContentCampaign;
import com.nornetia.model.newsfeed.NewsFeedContentNewNutritionPlan;
import com.nornetia.model.newsfeed.NewsFeedContentNewProgram;
import com.nornetia.model.newsfeed.NewsFeedContentNewWorkout;
import com.nornetia.model.newsfeed.NewsFeedContentNoFriends;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.model.newsfeed.NewsFeedContentPremium;
import com.nornetia.model.newsfeed.NewsFeedContentRanking;
import com.nornetia.model.newsfeed.NewsFeedContentReminderTraining;
import com.nornetia.model.newsfeed.NewsFeedContentStartOnApp;
import com.nornetia.model.newsfeed.NewsFeedContentTraining;
import com.nornetia.model.newsfeed.NewsFeedContentUnknown;
import com.nornetia.model.newsfeed.NewsFeedContentUserProgram;
import com.nornetia.model.newsfeed.NewsFeedContentWod;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class NewsFeedContentConverter implements JsonDeserializer<NewsFeedContent> {
    public final static Type TYPE = new TypeToken<NewsFeedContent>() {
    }.getType();

    @Override
    public NewsFeedContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException for arrays, primitives or JSON null, so each feed entry
        // must be a JSON object.
        final JsonObject jsonElement = json.getAsJsonObject();

        // There is no guard here. A missing "type" key makes get return null and the call throws
        // NullPointerException. A "type": null value throws UnsupportedOperationException from
        // JsonNull. Neither is wrapped in JsonParseException.
        final String type = jsonElement.get("type").getAsString();
        // The first match wins and case is ignored, so "Premium_V2" reaches the premium_v2 branch
        // and yields NewsFeedContentPremium.
        if (type.equalsIgnoreCase("post")) {
            return context.deserialize(json, NewsFeedContentPost.class);
        } else if (type.equalsIgnoreCase("training")) {
            return context.deserialize(json, NewsFeedContentTraining.class);
        } else if (type.equalsIgnoreCase("no_friends")) {
            return context.deserialize(json, NewsFeedContentNoFriends.class);
        } else if (type.equalsIgnoreCase("reminder_training")) {
            return context.deserialize(json, NewsFeedContentReminderTraining.class);
        } else if (type.equalsIgnoreCase("beginning_temp")) {
            return context.deserialize(json, NewsFeedContentStartOnApp.class);
        } else if (type.equalsIgnoreCase("premium_v2")) {
            return context.deserialize(json, NewsFeedContentPremium.class);
        } else if (type.equalsIgnoreCase("ranking")) {
            return context.deserialize(json, NewsFeedContentRanking.class);
        } else if (type.equalsIgnoreCase("user_program")) {
            return context.deserialize(json, NewsFeedContentUserProgram.class);
        } else if (type.equalsIgnoreCase("new_program")) {
            return context.deserialize(json, NewsFeedContentNewProgram.class);
        } else if (type.equalsIgnoreCase("new_nutrition_plan")) {
            return context.deserialize(json, NewsFeedContentNewNutritionPlan.class);
        } else if (type.equalsIgnoreCase("new_workout")) {
            return context.deserialize(json, NewsFeedContentNewWorkout.class);
        } else if (type.equalsIgnoreCase("wod")) {
            return context.deserialize(json, NewsFeedContentWod.class);
        } else if (type.equalsIgnoreCase("ads_sponsorship_club")) {
            return context.deserialize(json, NewsFeedContentAdsClubSponsorship.class);
        } else if (type.equalsIgnoreCase("badge")) {
            return context.deserialize(json, NewsFeedContentBadge.class);
        } else if (type.equalsIgnoreCase("users")) {
            // "users" selects the athletes ads class and "advertising" the brand one. Unlike the
            // club sponsorship branch, neither name carries an "ads_" prefix.
            return context.deserialize(json, NewsFeedContentAdsAthletes.class);
        } else if (type.equalsIgnoreCase("advertising")) {
            return context.deserialize(json, NewsFeedContentAdsBrand.class);
        } else if (type.equalsIgnoreCase("blog")) {
            return context.deserialize(json, NewsFeedContentBlog.class);
        } else if (type.equalsIgnoreCase("campaign")) {
            return context.deserialize(json, NewsFeedContentCampaign.class);
        } else {
            // Any other string, an empty one included, lands here, so an unlisted feed type is
            // read as NewsFeedContentUnknown instead of throwing.
            return context.deserialize(json, NewsFeedContentUnknown.class);
        }
    }
}
