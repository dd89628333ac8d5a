/*
 * Turns a JSON notification object into the matching NotificationContent subclass by reading its
 * "type" string. The single deserialize method compares that string against a fixed set of names,
 * ignoring case. On the first match it hands the same JSON back to Gson's context with the
 * concrete class, so that class's own fields are filled. A non-empty name that matches none of
 * them still yields an object of class NotificationContentUnknown, while an empty name yields
 * null. No state is kept between calls.
 */
package com.nornetia.network.converter;

import android.text.TextUtils;

import com.nornetia.model.notification.NotificationContent;
import com.nornetia.model.notification.NotificationContentAlert;
import com.nornetia.model.notification.NotificationContentBadge;
import com.nornetia.model.notification.NotificationContentBody;
import com.nornetia.model.notification.NotificationContentBookingClassFinished;
import com.nornetia.model.notification.NotificationContentBookingUpdate;
import com.nornetia.model.notification.NotificationContentClubMembership;
import com.nornetia.model.notification.NotificationContentClubMessagePush;
import com.nornetia.model.notification.NotificationContentClubUpdateLive;
import com.nornetia.model.notification.NotificationContentCoachUpdateLive;
import com.nornetia.model.notification.NotificationContentCommentPost;
import com.nornetia.model.notification.NotificationContentFollower;
import com.nornetia.model.notification.NotificationContentFollowerRelation;
import com.nornetia.model.notification.NotificationContentGallery;
import com.nornetia.model.notification.NotificationContentJoinTeam;
import com.nornetia.model.notification.NotificationContentLikeComment;
import com.nornetia.model.notification.NotificationContentLikePost;
import com.nornetia.model.notification.NotificationContentMentionComment;
import com.nornetia.model.notification.NotificationContentMentionPost;
import com.nornetia.model.notification.NotificationContentNewForm;
import com.nornetia.model.notification.NotificationContentNewMemberTeam;
import com.nornetia.model.notification.NotificationContentNewNote;
import com.nornetia.model.notification.NotificationContentNewNutritionPlan;
import com.nornetia.model.notification.NotificationContentNewPost;
import com.nornetia.model.notification.NotificationContentNewProgram;
import com.nornetia.model.notification.NotificationContentNewWorkout;
import com.nornetia.model.notification.NotificationContentPartner;
import com.nornetia.model.notification.NotificationContentPost;
import com.nornetia.model.notification.NotificationContentProgramFinished;
import com.nornetia.model.notification.NotificationContentUnknown;
import com.nornetia.model.notification.NotificationContentUpdateNote;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * As a JsonDeserializer it receives the parsed tree rather than a stream, which lets it look at
 * "type" before choosing which class to build.
 */
public class NotificationContentConverter implements JsonDeserializer<NotificationContent> {

	/**
	 * Type handle for the abstract NotificationContent, captured through Gson's anonymous
	 * TypeToken subclass so it can be passed wherever a java.lang.reflect.Type is expected.
	 */
	public static final Type TYPE = new TypeToken<NotificationContent>() {}.getType();

	@Override
	public NotificationContent deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		// Gson's getAsJsonObject throws IllegalStateException when the element is an array or a
		// primitive, so only JSON objects get past this line.
		final JsonObject node = json.getAsJsonObject();

		// The name is read once and reused by every branch below; its letter case does not matter
		// because each test uses equalsIgnoreCase, so "LIKE_POST" and "like_post" both reach
		// NotificationContentLikePost.
		final String s = node.get("type").getAsString();
		// All names in this chain are distinct, so the branch order never changes which class is
		// chosen; a new kind needs both a branch here and its own NotificationContent subclass.
		if (s.equalsIgnoreCase("club_membership")) {
			return context.deserialize(json, NotificationContentClubMembership.class);
		} else if (s.equalsIgnoreCase("update_booking")) {
			return context.deserialize(json, NotificationContentBookingUpdate.class);
		} else if (s.equalsIgnoreCase("join_team")) {
			return context.deserialize(json, NotificationContentJoinTeam.class);
		} else if (s.equalsIgnoreCase("new_member_team")) {
			return context.deserialize(json, NotificationContentNewMemberTeam.class);
		} else if (s.equalsIgnoreCase("comment_post")) {
			return context.deserialize(json, NotificationContentCommentPost.class);
		} else if (s.equalsIgnoreCase("like_comment")) {
			return context.deserialize(json, NotificationContentLikeComment.class);
		} else if (s.equalsIgnoreCase("new_post")) {
			return context.deserialize(json, NotificationContentNewPost.class);
		} else if (s.equalsIgnoreCase("like_post")) {
			return context.deserialize(json, NotificationContentLikePost.class);
		} else if (s.equalsIgnoreCase("mention_post")) {
			return context.deserialize(json, NotificationContentMentionPost.class);
		} else if (s.equalsIgnoreCase("mention_comment")) {
			return context.deserialize(json, NotificationContentMentionComment.class);
		} else if (s.equalsIgnoreCase("follower")) {
			return context.deserialize(json, NotificationContentFollower.class);
		} else if (s.equalsIgnoreCase("follower_relation")) {
			return context.deserialize(json, NotificationContentFollowerRelation.class);
		} else if (s.equalsIgnoreCase("partner")) {
			return context.deserialize(json, NotificationContentPartner.class);
		} else if (s.equalsIgnoreCase("type")) {
			return context.deserialize(json, NotificationContentPost.class);
		} else if (s.equalsIgnoreCase("new_program")) {
			return context.deserialize(json, NotificationContentNewProgram.class);
		} else if (s.equalsIgnoreCase("booking_class_finished_temp")) {
			return context.deserialize(json, NotificationContentBookingClassFinished.class);
		} else if (s.equalsIgnoreCase("new_form")) {
			return context.deserialize(json, NotificationContentNewForm.class);
		} else if (s.equalsIgnoreCase("new_note")) {
			return context.deserialize(json, NotificationContentNewNote.class);
		} else if (s.equalsIgnoreCase("update_note")) {
			return context.deserialize(json, NotificationContentUpdateNote.class);
		} else if (s.equalsIgnoreCase("new_nutrition_plan")) {
			return context.deserialize(json, NotificationContentNewNutritionPlan.class);
		} else if (s.equalsIgnoreCase("program_finished")) {
			return context.deserialize(json, NotificationContentProgramFinished.class);
		} else if (s.equalsIgnoreCase("new_workout")) {
			return context.deserialize(json, NotificationContentNewWorkout.class);
		} else if (s.equalsIgnoreCase("club_message_notification")) {
			return context.deserialize(json, NotificationContentClubMessagePush.class);
		} else if (s.equalsIgnoreCase("body")) {
			return context.deserialize(json, NotificationContentBody.class);
		} else if (s.equalsIgnoreCase("gallery_temp")) {
			return context.deserialize(json, NotificationContentGallery.class);
		} else if (s.equalsIgnoreCase("badge")) {
			return context.deserialize(json, NotificationContentBadge.class);
		} else if (s.equalsIgnoreCase("alert")) {
			return context.deserialize(json, NotificationContentAlert.class);
		} else if (s.equalsIgnoreCase("club_update_live")) {
			return context.deserialize(json, NotificationContentClubUpdateLive.class);
		} else if (s.equalsIgnoreCase("coach_update_live")) {
			// Any other non-empty name, for example "some_new_kind", reaches
			// NotificationContentUnknown in the next branch, so an unlisted kind still produces an
			// object.
			return context.deserialize(json, NotificationContentCoachUpdateLive.class);
		} else if (!TextUtils.isEmpty(s)) {
			// unknown, but has type
			return context.deserialize(json, NotificationContentUnknown.class);
		} else {
			// Reached only when the name is the empty string, as in {"type": ""}, and the caller
			// then receives null instead of a NotificationContent.
			return null;
		}
	}
}
