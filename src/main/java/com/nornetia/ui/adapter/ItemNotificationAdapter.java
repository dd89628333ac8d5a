/*
 * Binds notification records into rows of a list: each row gets an avatar, message text, relative
 * date, an optional follow toggle and an optional attached picture. The base adapter holds the
 * data list, the context and the listener. isUnknownType separates records whose content is the
 * unknown type; those rows get a fixed message and link to the Play Store. Every other row goes
 * through onBindDataItemViewHolder. That method tests the content type with one long instanceof
 * chain, sets the image and click handlers for the matched type, and records a few flags. The
 * shared tail of the method then applies those flags to the border, the layout, the visibility of
 * the right-hand widgets and the message rendering. The date reference set through
 * setDateTimeReference is read at bind time, so rows bound before it is set are not updated until
 * they are rebound.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.Badge;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.Reward;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.note.NotePreview;
import com.nornetia.model.notification.Notification;
import com.nornetia.model.notification.NotificationContentAlert;
import com.nornetia.model.notification.NotificationContentAthleteClub;
import com.nornetia.model.notification.NotificationContentBadge;
import com.nornetia.model.notification.NotificationContentBody;
import com.nornetia.model.notification.NotificationContentBookingClassFinished;
import com.nornetia.model.notification.NotificationContentBookingUpdate;
import com.nornetia.model.notification.NotificationContentClubHasManager;
import com.nornetia.model.notification.NotificationContentClubMembership;
import com.nornetia.model.notification.NotificationContentClubMessageData;
import com.nornetia.model.notification.NotificationContentClubMessagePush;
import com.nornetia.model.notification.NotificationContentClubSchedules;
import com.nornetia.model.notification.NotificationContentClubUpdateLive;
import com.nornetia.model.notification.NotificationContentCoachClub;
import com.nornetia.model.notification.NotificationContentCoachUpdateLive;
import com.nornetia.model.notification.NotificationContentComment;
import com.nornetia.model.notification.NotificationContentCustomerTraining;
import com.nornetia.model.notification.NotificationContentFollower;
import com.nornetia.model.notification.NotificationContentFollowerRelation;
import com.nornetia.model.notification.NotificationContentGallery;
import com.nornetia.model.notification.NotificationContentJoinTeam;
import com.nornetia.model.notification.NotificationContentNewForm;
import com.nornetia.model.notification.NotificationContentNewMemberTeam;
import com.nornetia.model.notification.NotificationContentNewNutritionPlan;
import com.nornetia.model.notification.NotificationContentNewPost;
import com.nornetia.model.notification.NotificationContentNewProgram;
import com.nornetia.model.notification.NotificationContentNewWorkout;
import com.nornetia.model.notification.NotificationContentNote;
import com.nornetia.model.notification.NotificationContentPartner;
import com.nornetia.model.notification.NotificationContentPost;
import com.nornetia.model.notification.NotificationContentProgramFinished;
import com.nornetia.model.notification.NotificationContentSponsorship;
import com.nornetia.model.notification.NotificationContentUnknown;
import com.nornetia.model.notification.NotificationContentUpdateLiveData;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.hashtaghelper.HashTagHelper;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.mention.AuthorMentionSpanFactory;
import com.nornetia.ui.widget.mention.MentionsEllipsizeTextView;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * The listener is stored by the base class and cast to OnNotificationActionListener at every use.
 * Every callback also null-checks it when the click happens, not when the row is bound, so a
 * listener that is replaced or cleared later is the one that is consulted.
 */
public class ItemNotificationAdapter extends HFRecyclerViewAdapter<Notification, ItemNotificationAdapter.NotificationViewHolder> {

    /**
     * Computed once per adapter, 1 dp converted to pixels. It is applied as the avatar border
     * width unless the matched content branch clears hasBorder.
     */
    private final int mDefaultImageViewBorderSize = UIUtils.getDpAsPixels(1);
    /**
     * Passed to TimeUnits.timeTagToString for every row, both known and unknown. It stays null
     * until setDateTimeReference is called.
     */
    private DateTime mDateTimeReference;

    /**
     * elapsedRealtime and context go straight to the base constructor. The data list and listener
     * are then handed to the base setters, in that order.
     */
    public ItemNotificationAdapter(long elapsedRealtime, Context context, ArrayList<Notification> dataList, OnNotificationActionListener listener) {
        super(elapsedRealtime, context);
        setData(dataList);
        setListener(listener);
    }

    /**
     * Routes a position to the unknown-type path only when its content object is a
     * NotificationContentUnknown. A null content yields false, because instanceof is false for
     * null. An out-of-range position throws from the list get.
     */
    @Override
    protected boolean isUnknownType(int position) {
        return getData().get(position).content instanceof NotificationContentUnknown;
    }

    /**
     * Only affects rows bound after the call. Visible rows keep their old date text until the list
     * rebinds them.
     */
    public void setDateTimeReference(DateTime dateTimeReference) {
        mDateTimeReference = dateTimeReference;
    }

    /**
     * viewType is ignored, and the unknown-row creator below inflates the same layout. Both kinds
     * of row therefore share one holder class and the same field set.
     */
    @Override
    public NotificationViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_view, parent, false);
        return new NotificationViewHolder(rootView);
    }

    @Override
    public NotificationViewHolder onCreateUnknownViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_view, parent, false);
        return new NotificationViewHolder(rootView);
    }

    /**
     * The unknown-type row shows a fixed message and the company icon. Its cell opens the app's
     * Play Store page, with false passed through as given. It never reads the read flag or any
     * content field; only the timestamp comes from the record.
     */
    @Override
    public void onBindUnknownDataItemViewHolder(NotificationViewHolder viewHolder, int position) {
        Notification notification = getData().get(position);
        // The string resource goes through CompatUtils.fromHtml, so any markup in it is rendered
        // rather than shown as text.
        viewHolder.mMessageTextView.setText(CompatUtils.fromHtml(getContext().getString(R.string.notification_item_unknown)));
        viewHolder.mDateTextView.setText(TimeUnits.timeTagToString(notification.timetag, mDateTimeReference));
        // Always uses the not-read color, whatever notification.read says.
        viewHolder.mRootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_cell_not_read));
        GlideUtils.loadImage(getContext(), R.drawable.ic_company, viewHolder.mImageView);
        viewHolder.mCellLayout.setOnClickListener(view -> HelpUtils.openAppOnGooglePlay(false));
        // A recycled holder may still show the picture or the follow toggle from a data row it
        // displayed earlier, so both are hidden explicitly.
        viewHolder.mPictureView.setVisibility(View.GONE);
        viewHolder.mActionButton.setVisibility(View.GONE);
    }

    /**
     * Binds every known content type. Date and background are set first. The if/else chain then
     * sets the avatar, the avatar tap and the cell tap for the matched type and flips the flags it
     * needs. The code after the chain applies those flags, so a branch only describes its
     * differences from the defaults.
     */
    @Override
    public void onBindDataItemViewHolder(NotificationViewHolder viewHolder, int position) {
        Notification notification = getData().get(position);
        viewHolder.mDateTextView.setText(TimeUnits.timeTagToString(notification.timetag, mDateTimeReference));
        // Set on every bind because holders are recycled. A read notification gets background_4
        // and an unread one gets background_cell_not_read.
        viewHolder.mRootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), notification.read ? R.color.background_4 : R.color.background_cell_not_read));

        // Flag defaults. hasBorder is cleared only by the badge, team and booking-update branches.
        // hasAction is set only in the user branch. hasImage and isClickableTag are set only in
        // the post branch. isHashTagTranslated is set only for post contents that are not new
        // posts. Every branch in the chain sets hasUrl, so it stays false only when the content
        // matches none of them.
        boolean hasBorder = true;
        boolean hasImage = false;
        boolean hasAction = false;
        boolean isClickableTag = false;
        boolean isHashTagTranslated = false;
        boolean hasUrl = false;

        // Contents about a single user. For a team-member notification the user comes from the
        // content's user field; every other type here casts the content author to UserPreview.
        if (notification.content instanceof NotificationContentCoachClub
                || notification.content instanceof NotificationContentAthleteClub
                || notification.content instanceof NotificationContentCustomerTraining
                || notification.content instanceof NotificationContentFollower
                || notification.content instanceof NotificationContentFollowerRelation
                || notification.content instanceof NotificationContentPartner
                || notification.content instanceof NotificationContentNewMemberTeam
                || notification.content instanceof NotificationContentCoachUpdateLive) {

            UserPreview userPreview;
            if (notification.content instanceof NotificationContentNewMemberTeam) {
                userPreview = ((NotificationContentNewMemberTeam) notification.content).user;
            } else {
                userPreview = (UserPreview) notification.content.author;
            }

            // With no user, the URL is null and the generic default thumbnail is used as
            // placeholder. Otherwise the user's own placeholder resource is used.
            GlideUtils.loadImage(getContext(),
                    userPreview != null ? UIUtils.getThumbnailImageUrl(userPreview.picture) : null,
                    userPreview != null ? userPreview.getThumbnailPlaceHolderResId() : R.drawable.default_background_thumbnail,
                    viewHolder.mImageView);
            // The avatar tap passes fromCell false, while the cell tap further down passes true,
            // so the listener can tell the two apart. With no user, the tap handler is cleared.
            viewHolder.mImageView.setOnClickListener(userPreview != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, userPreview, false);
                }
            } : null);

            if (userPreview != null) {

                // Customer-training and coach update-live notifications get no follow toggle. For
                // them hasAction stays false and the toggle's listener is not set here.
                if (!(notification.content instanceof NotificationContentCustomerTraining)
                        && !(notification.content instanceof NotificationContentCoachUpdateLive)) {
                    // The text for the selected state depends on the attachment state. PENDING
                    // reads as waiting; any other state, including null, reads as unsubscribe.
                    viewHolder.mActionButton.setSelectedText(getContext().getString(
                            userPreview.coachAttachmentState == CoachMembership.PENDING
                                    ? R.string.waiting
                                    : R.string.unsubscribe));
                    // Selected when the attachment is pending or the user is already followed. A
                    // user who is merely followed with a null state is therefore shown selected
                    // with the unsubscribe text.
                    viewHolder.mActionButton.setSelected(userPreview.coachAttachmentState == CoachMembership.PENDING || userPreview.following);
                    // The toggle is shown for every attachment state except SUCCESS, null
                    // included. For example, state PENDING shows it selected and reading waiting;
                    // SUCCESS hides it through hasAction false at the end of the method.
                    hasAction = userPreview.coachAttachmentState == null || userPreview.coachAttachmentState != CoachMembership.SUCCESS;
                    // Reports the row position and the toggle's new checked state. The adapter
                    // does not change userPreview itself, so the listener has to update the model
                    // if the new state should survive a rebind.
                    viewHolder.mActionButton.setOnClickToggleListener((v, checked) -> {
                        if (getListener() != null) {
                            ((OnNotificationActionListener) getListener()).setFollowUser(position, checked, userPreview);
                        }
                    });
                }

                // The cell tap depends on the subtype. Customer training uses the coach overload
                // of showTraining, with the author as coach. Coach update-live opens the author
                // message with the update-live data, message and timetag. Every other user type
                // opens the profile with fromCell true.
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        if (notification.content instanceof NotificationContentCustomerTraining) {
                            ((OnNotificationActionListener) getListener()).showTraining(notification.id, position, (UserPreview) notification.content.author,
                                    ((NotificationContentCustomerTraining) notification.content).training, true);
                        } else if (notification.content instanceof NotificationContentCoachUpdateLive) {
                            ((OnNotificationActionListener) getListener()).showAuthorMessage(
                                    notification.id,
                                    position,
                                    userPreview,
                                    notification.message,
                                    ((NotificationContentCoachUpdateLive) notification.content).data,
                                    notification.timetag,
                                    true);
                        } else {
                            ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, userPreview, true);
                        }
                    }
                });
            } else {
                // Cleared so that a recycled holder does not keep the previous row's handler when
                // this row has no user.
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentBody
                || notification.content instanceof NotificationContentGallery
                || notification.content instanceof NotificationContentSponsorship) {

            // Body, gallery and sponsorship notifications concern the logged-in user, so the
            // avatar shows that user's THUMBNAIL-labelled picture and placeholder.
            // User.getLoggedUser() is read again when the avatar is tapped.
            GlideUtils.loadImage(getContext(),
                    UIUtils.getImageUrlAccordingLabel(User.getLoggedUser().picture, ImageLabel.THUMBNAIL),
                    User.getLoggedUser().getThumbnailPlaceHolderResId(),
                    viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, User.getLoggedUser(), false);
                }
            });

            // Only three types reach this branch, so the final else handles gallery notifications.
            viewHolder.mCellLayout.setOnClickListener(view -> {
                if (getListener() != null) {
                    if (notification.content instanceof NotificationContentSponsorship) {
                        ((OnNotificationActionListener) getListener()).showSponsorship(notification.id, position);
                    } else if (notification.content instanceof NotificationContentBody) {
                        ((OnNotificationActionListener) getListener()).showUserBody(notification.id, position);
                    } else {
                        ((OnNotificationActionListener) getListener()).showUserGallery(notification.id, position);
                    }
                }
            });

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentClubSchedules
                || notification.content instanceof NotificationContentClubHasManager
                || notification.content instanceof NotificationContentClubMessagePush
                || notification.content instanceof NotificationContentClubMembership
                || notification.content instanceof NotificationContentClubUpdateLive) {

            // Club contents treat the author as a ClubPreview. A null author leaves both taps
            // cleared below.
            ClubPreview clubPreview = (ClubPreview) notification.content.author;

            // The placeholder here is always the default thumbnail, unlike the user branch, which
            // uses the entity's own placeholder.
            GlideUtils.loadImage(getContext(),
                    clubPreview != null ? UIUtils.getThumbnailImageUrl(clubPreview.picture) : null,
                    R.drawable.default_background_thumbnail,
                    viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(clubPreview != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, clubPreview, false);
                }
            } : null);

            // Message pushes and update-live notifications both call showAuthorMessage. The
            // overload is chosen at compile time by the static type of each content's data field,
            // club-message data or update-live data. The other club types open the club profile
            // from the cell.
            viewHolder.mCellLayout.setOnClickListener(clubPreview != null ? view -> {
                if (getListener() != null) {
                    if (notification.content instanceof NotificationContentClubMessagePush) {
                        ((OnNotificationActionListener) getListener()).showAuthorMessage(
                                notification.id,
                                position,
                                clubPreview,
                                notification.message,
                                ((NotificationContentClubMessagePush) notification.content).data,
                                notification.timetag,
                                true);
                    } else if (notification.content instanceof NotificationContentClubUpdateLive) {
                        ((OnNotificationActionListener) getListener()).showAuthorMessage(
                                notification.id,
                                position,
                                clubPreview,
                                notification.message,
                                ((NotificationContentClubUpdateLive) notification.content).data,
                                notification.timetag,
                                true);
                    } else {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, clubPreview, true);
                    }
                }
            } : null);

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentNewNutritionPlan) {

            // The plan branch and the booking-class, program, workout, form and note branches
            // below all share one pattern. The avatar comes from the author's own thumbnail URL
            // and placeholder, and the avatar tap depends on the author's runtime type.
            NotificationContentNewNutritionPlan notificationContent = (NotificationContentNewNutritionPlan) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? notificationContent.author.getThumbnailImageUrl() : null,
                    notificationContent.author != null ? notificationContent.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            // A club author opens the club profile and a user author opens the user profile, both
            // with fromCell false. Any other author type, or null, clears the avatar tap.
            if (notificationContent.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContent.author, false);
                    }
                });
            } else if (notificationContent.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContent.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            // The cell tap builds a fresh NutritionPlanPreview from the plan's id, name and images
            // at click time. It is attached only when the plan is present.
            if (notificationContent.plan != null) {
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showNutritionPlan(
                                notification.id,
                                position,
                                new NutritionPlanPreview(notificationContent.plan.id, notificationContent.plan.name, notificationContent.plan.images),
                                true);
                    }
                });
            } else {
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentBookingClassFinished) {

            // Class-finished bookings open the training: the cell builds a TrainingPreview from
            // the training's id, name and images, using the four-argument showTraining rather than
            // the coach overload.
            NotificationContentBookingClassFinished notificationContent = (NotificationContentBookingClassFinished) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? notificationContent.author.getThumbnailImageUrl() : null,
                    notificationContent.author != null ? notificationContent.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            if (notificationContent.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContent.author, false);
                    }
                });
            } else if (notificationContent.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContent.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            // Without a training the cell tap is cleared, but the avatar tap set above still
            // depends only on the author.
            if (notificationContent.training != null) {
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showTraining(
                                notification.id,
                                position,
                                new TrainingPreview(notificationContent.training.id, notificationContent.training.name, notificationContent.training.images),
                                true);
                    }
                });
            } else {
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentNewProgram) {

            // New-program notifications follow the same author pattern; the cell opens a
            // ProgramPreview copied from the program's id, name and images.
            NotificationContentNewProgram notificationContent = (NotificationContentNewProgram) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? notificationContent.author.getThumbnailImageUrl() : null,
                    notificationContent.author != null ? notificationContent.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            if (notificationContent.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContent.author, false);
                    }
                });
            } else if (notificationContent.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContent.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            if (notificationContent.program != null) {
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showProgram(
                                notification.id,
                                position,
                                new ProgramPreview(notificationContent.program.id, notificationContent.program.name, notificationContent.program.images),
                                true);
                    }
                });
            } else {
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentProgramFinished) {

            // Finished-program notifications show the program's own image, resolved for the
            // logged-in user through getImageUri, rather than an author thumbnail.
            NotificationContentProgramFinished notificationContent = (NotificationContentProgramFinished) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.program != null ? notificationContent.program.getImageUri(User.getLoggedUser()) : null,
                    R.drawable.default_background_thumbnail,
                    viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showProgramFinished(notification.id, position, notificationContent.program, true);
                }
            });

            // The cell tap passes the program object itself rather than a rebuilt preview, and is
            // attached only when the program is present.
            viewHolder.mCellLayout.setOnClickListener(notificationContent.program != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showProgramFinished(notification.id, position, notificationContent.program, true);
                }
            } : null);

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentNewWorkout) {

            // New-workout notifications use the same author pattern; the cell opens a
            // WorkoutPreview built from the workout's id, name and images.
            NotificationContentNewWorkout notificationContent = (NotificationContentNewWorkout) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? notificationContent.author.getThumbnailImageUrl() : null,
                    notificationContent.author != null ? notificationContent.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            if (notificationContent.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContent.author, false);
                    }
                });
            } else if (notificationContent.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContent.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            if (notificationContent.workout != null) {
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showWorkout(
                                notification.id,
                                position,
                                new WorkoutPreview(notificationContent.workout.id, notificationContent.workout.name, notificationContent.workout.images),
                                true);
                    }
                });
            } else {
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentNewForm) {

            // New-form notifications use the same author pattern; the cell opens a FormPreview
            // built from the form's id, name and images.
            NotificationContentNewForm notificationContent = (NotificationContentNewForm) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? notificationContent.author.getThumbnailImageUrl() : null,
                    notificationContent.author != null ? notificationContent.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            if (notificationContent.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContent.author, false);
                    }
                });
            } else if (notificationContent.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContent.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            if (notificationContent.form != null) {
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showForm(
                                notification.id,
                                position,
                                new FormPreview(notificationContent.form.id, notificationContent.form.name, notificationContent.form.images),
                                true);
                    }
                });
            } else {
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentNote) {

            // Note notifications use the same author pattern for the avatar.
            NotificationContentNote notificationContent = (NotificationContentNote) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? notificationContent.author.getThumbnailImageUrl() : null,
                    notificationContent.author != null ? notificationContent.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            if (notificationContent.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContent.author, false);
                    }
                });
            } else if (notificationContent.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContent.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            // Unlike the sibling branches, this cell tap is attached without a null check on the
            // content. The NotePreview id is the data id converted through HelpUtils.toLong when
            // the tap happens.
            viewHolder.mCellLayout.setOnClickListener(view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showNote(
                            notification.id,
                            position,
                            new NotePreview(HelpUtils.toLong(notificationContent.data.id)),
                            true);
                }
            });

            hasUrl = true;

        } else if (notification.content instanceof NotificationContentPost) {

            // Post contents, including new posts and comments, which are tested further down with
            // instanceof. This is the only branch that can show an attached picture and make
            // mentions in the message tappable.
            NotificationContentPost notificationContentPost = (NotificationContentPost) notification.content;

            // Hashtag translation is turned off for new posts and on for every other post content.
            // The flag is passed to setHashTagHelper at the end of the method.
            isHashTagTranslated = !(notification.content instanceof NotificationContentNewPost);
            GlideUtils.loadImage(getContext(),
                    notificationContentPost.author != null ? notificationContentPost.author.getThumbnailImageUrl() : null,
                    notificationContentPost.author != null ? notificationContentPost.author.getThumbnailPlaceHolderResId() : null,
                    viewHolder.mImageView);
            if (notificationContentPost.author instanceof ClubPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showClubProfil(notification.id, position, (ClubPreview) notificationContentPost.author, false);
                    }
                });
            } else if (notificationContentPost.author instanceof UserPreview) {
                viewHolder.mImageView.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(notification.id, position, (UserPreview) notificationContentPost.author, false);
                    }
                });
            } else {
                viewHolder.mImageView.setOnClickListener(null);
            }

            // The picture is loaded only when the post data carries a non-empty image list. For
            // example, a post with one image gets its thumbnail URL into mPictureView and sets
            // hasImage, which later makes the picture visible.
            if (notificationContentPost.data != null && notificationContentPost.data.image != null && notificationContentPost.data.image.size() > 0) {
                viewHolder.mImageView.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getContext(),
                        UIUtils.getThumbnailImageUrl(notificationContentPost.data.image),
                        R.drawable.default_background_thumbnail,
                        viewHolder.mPictureView);
                hasImage = true;
            }

            if (notificationContentPost.data != null) {
                // Comment notifications pass their comment id to the details call; other post
                // contents pass an empty string.
                String commentId = notification.content instanceof NotificationContentComment
                        ? ((NotificationContentComment) notification.content).data.commentId
                        : "";
                // The picture tap and the cell tap open the same news-feed details. The picture
                // tap is attached only when an image was loaded for this row.
                viewHolder.mPictureView.setOnClickListener(hasImage ? view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showNewsFeedDetails(notification.id, position, notificationContentPost.data.newsFeedId, commentId);
                    }
                } : null);
                viewHolder.mCellLayout.setOnClickListener(view -> {
                    if (getListener() != null) {
                        ((OnNotificationActionListener) getListener()).showNewsFeedDetails(notification.id, position, notificationContentPost.data.newsFeedId, commentId);
                    }
                });
            } else {
                viewHolder.mCellLayout.setOnClickListener(null);
            }

            // Enables the mention listener set after the chain.
            isClickableTag = true;
            hasUrl = true;

        } else if (notification.content instanceof NotificationContentBadge) {

            // Badge notifications show the badge's thumbnail with no border. Both taps hand the
            // badge to showBadge, but the cell tap is attached only when the badge is present.
            NotificationContentBadge notificationContent = (NotificationContentBadge) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.badge != null ? UIUtils.getThumbnailImageUrl(notificationContent.badge.images) : null,
                    R.drawable.default_background_thumbnail,
                    viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showBadge(notification.id, position, notificationContent.badge);
                }
            });

            viewHolder.mCellLayout.setOnClickListener(notificationContent.badge != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showBadge(notification.id, position, notificationContent.badge);
                }
            } : null);

            hasBorder = false;
            hasUrl = true;

        } else if (notification.content instanceof NotificationContentJoinTeam) {

            // Team-join notifications show the team thumbnail with no border. Both taps pass the
            // team preview unchanged to showTeam.
            NotificationContentJoinTeam notificationContent = (NotificationContentJoinTeam) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.team != null ? UIUtils.getThumbnailImageUrl(notificationContent.team.images) : null,
                    R.drawable.default_background_thumbnail,
                    viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showTeam(notification.id, position, notificationContent.team);
                }
            });

            viewHolder.mCellLayout.setOnClickListener(notificationContent.team != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showTeam(notification.id, position, notificationContent.team);
                }
            } : null);

            hasBorder = false;
            hasUrl = true;

        } else if (notification.content instanceof NotificationContentBookingUpdate) {

            // Booking updates take the avatar from the author's pictures. Both taps build the same
            // BookingPreview from the booking id in data and the author id, with an empty string
            // and null for the remaining arguments.
            NotificationContentBookingUpdate notificationContent = (NotificationContentBookingUpdate) notification.content;

            GlideUtils.loadImage(getContext(),
                    notificationContent.author != null ? UIUtils.getThumbnailImageUrl(notificationContent.author.getPictures()) : null,
                    R.drawable.default_background_thumbnail,
                    viewHolder.mImageView);
            // Both taps read data and author, so they are attached only when both are non-null;
            // otherwise both are cleared.
            viewHolder.mImageView.setOnClickListener(notificationContent.data != null && notificationContent.author != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showBooking(
                            notification.id,
                            position,
                            new BookingPreview(
                                    notificationContent.data.booking_id,
                                    notificationContent.author.id,
                                    "",
                                    null));
                }
            } : null);

            viewHolder.mCellLayout.setOnClickListener(notificationContent.data != null && notificationContent.author != null ? view -> {
                if (getListener() != null) {
                    ((OnNotificationActionListener) getListener()).showBooking(
                            notification.id,
                            position,
                            new BookingPreview(
                                    notificationContent.data.booking_id,
                                    notificationContent.author.id,
                                    "",
                                    null));
                }
            } : null);

            hasBorder = false;
            hasUrl = true;

        } else if (notification.content instanceof NotificationContentAlert) {

            // Alerts show the fixed company icon, and the avatar tap is cleared.
            NotificationContentAlert notificationContentAlert = (NotificationContentAlert) notification.content;

            GlideUtils.loadImage(getContext(),
                    R.drawable.ic_company,
                    viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(null);

            hasUrl = true;

            // TextUtils.isEmpty treats null and empty alike: any non-empty url goes to showLink,
            // anything else to showPremium.
            viewHolder.mCellLayout.setOnClickListener(view -> {
                if (getListener() != null) {
                    if (!TextUtils.isEmpty(notificationContentAlert.url)) {
                        ((OnNotificationActionListener) getListener()).showLink(notification.id, position, notificationContentAlert.url);
                    } else {
                        ((OnNotificationActionListener) getListener()).showPremium(notification.id, position);
                    }
                }
            });
        }

        // A width of 0 removes the border for badge, team and booking rows. Every other row gets
        // the 1 dp width from mDefaultImageViewBorderSize.
        viewHolder.mImageView.setBorderWidth(hasBorder ? mDefaultImageViewBorderSize : 0);

        // right actions are centred vertically when the action button shows, else aligned to the top
        if (hasAction || hasImage) {
            // Both rules are removed before one is added, so a recycled holder never carries the
            // previous row's rule alongside the new one. When neither flag is set, the params are
            // left untouched and keep whatever rule the holder last had. hasAction wins when both
            // are true, although no branch above sets both.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mRightActions.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(hasAction ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.ALIGN_PARENT_TOP);
            // Setting the params back on the view is what makes the changed rules apply.
            viewHolder.mRightActions.setLayoutParams(layoutParams);
        }

        // Both visibilities are written on every bind, so a recycled holder never shows a toggle
        // or picture left from another row.
        viewHolder.mActionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
        viewHolder.mPictureView.setVisibility(hasImage ? View.VISIBLE : View.GONE);

        String message = notification.message;
        // Non-post rows clear the mention listener, so a recycled holder cannot fire the previous
        // post row's handler.
        if (!isClickableTag) {
            viewHolder.mMessageTextView.setListener(null);
        } else {
            // A tapped mention that is a UserPreview opens the profile; any other mention is cast
            // to ClubPreview. Both calls pass -1 instead of notification.id, and fromCell is
            // false.
            viewHolder.mMessageTextView.setListener(mentionable -> {
                if (mentionable != null && getListener() != null) {
                    if (mentionable instanceof UserPreview) {
                        ((OnNotificationActionListener) getListener()).showUserProfile(-1, position, (UserPreview) mentionable, false);
                    } else {
                        ((OnNotificationActionListener) getListener()).showClubProfil(-1, position, (ClubPreview) mentionable, false);
                    }
                }
            });
        }

        // hasUrl is the third argument. It is true for every content type matched by the chain and
        // false for a content that matched none.
        viewHolder.mMessageTextView.setTagsText(message, false, hasUrl);

        // The hashtag setup is delegated to the static helper shared with the news-feed adapter,
        // with the translation flag, message, context and the listener cast to this interface.
        // onClearHolder later expects any HashTagHelper to be stored as the message view's tag.
        ItemNewsFeedAdapter.setHashTagHelper(isHashTagTranslated, viewHolder.mMessageTextView, message, getContext(), (OnNotificationActionListener) getListener());
    }

    /**
     * Callbacks raised by the rows. The bind code passes the notification id and row position to
     * most of them, and passes -1 as the id for mention taps. fromCell is true for cell taps;
     * avatar taps pass false, except in the finished-program branch.
     */
    public interface OnNotificationActionListener extends ItemNewsFeedAdapter.ItemCommonListener {

        /**
         * position is the adapter row and isFollowed the toggle's new checked state.
         */
        void setFollowUser(int position, boolean isFollowed, UserPreview userPreview);

        void showExercise(long notificationId, int idex, ExercisePreview exercisePreview, boolean fromCell);

        void showWorkout(long notificationId, int position, WorkoutPreview workoutPreview, boolean fromCell);

        void showProgram(long notificationId, int idex, ProgramPreview programPreview, boolean fromCell);

        void showProgramFinished(long notificationId, int idex, ProgramPreview programPreview, boolean fromCell);

        void showForm(long notificationId, int idex, FormPreview formPreview, boolean fromCell);

        void showTraining(long notificationId, int idex, TrainingPreview trainingPreview, boolean fromCell);

        void showNutritionPlan(long notificationId, int idex, NutritionPlanPreview nutritionPlanPreview, boolean fromCell);

        void showTeam(long notificationId, int idex, TeamPreview teamPreview);

        void showNote(long notificationId, int idex, NotePreview notePreview, boolean fromCell);

        void showUserProfile(long notificationId, int idex, UserPreview userPreview, boolean fromCell);

        void showClubProfil(long notificationId, int idex, ClubPreview clubPreview, boolean fromCell);

        /**
         * Club message pushes use this overload.
         */
        void showAuthorMessage(long notificationId, int idex, Author authorPreview, String message, NotificationContentClubMessageData data, DateTime timetag, boolean fromCell);

        /**
         * Update-live notifications from coaches and clubs use this overload; the call site's data
         * type selects it.
         */
        void showAuthorMessage(long notificationId, int idex, Author authorPreview, String message, NotificationContentUpdateLiveData data, DateTime timetag, boolean fromCell);

        /**
         * commentId is an empty string for post contents that are not comments.
         */
        void showNewsFeedDetails(long notificationId, int idex, String newsFeedId, String commentId);

        void showReward(long notificationId, int idex, Reward reward);

        void showBadge(long notificationId, int idex, Badge badge);

        void showUserGallery(long notificationId, int idex);

        void showUserBody(long notificationId, int idex);

        void showSponsorship(long notificationId, int idex);

        /**
         * Used by customer-training notifications, with the notification author passed as
         * coachPreview.
         */
        void showTraining(long notificationId, int idex, UserPreview coachPreview, TrainingPreview trainingPreview, boolean fromCell);

        void showBooking(long notificationId, int idex, BookingPreview bookingPreview);

        /**
         * Called by alert rows only when the alert URL is non-empty.
         */
        void showLink(long notificationId, int idex, String ullString);

        /**
         * Alert rows fall back to this when their URL is null or empty.
         */
        void showPremium(long notificationId, int idex);
    }

    /**
     * Looks up every row view once per inflated layout and configures the message view. Both kinds
     * of row use this holder.
     */
    public static class NotificationViewHolder extends BaseRecyclerViewHolder {

        public View mRootLayout;
        public View mCellLayout;
        public CircleImageView mImageView;
        public View mBodyLayout;

        public MentionsEllipsizeTextView mMessageTextView;
        public AppCompatTextView mDateTextView;

        public FrameLayout mRightActions;
        public ToggleButtonView mActionButton;
        public AppCompatImageView mPictureView;

        NotificationViewHolder(View rootView) {
            super(rootView);

            mRootLayout = rootView.findViewById(R.id.root_layout);
            mCellLayout = rootView.findViewById(R.id.cell_layout);
            mImageView = rootView.findViewById(R.id.avatar);
            mBodyLayout = rootView.findViewById(R.id.body_layout);
            mMessageTextView = rootView.findViewById(R.id.message);
            mDateTextView = rootView.findViewById(R.id.date);
            mRightActions = rootView.findViewById(R.id.right_actions);
            mActionButton = rootView.findViewById(R.id.action_button);
            mPictureView = rootView.findViewById(R.id.picture);

            // Clearing the movement method and key listener leaves the message view without its
            // own scrolling or key input. Taps on mentions go through the listener that binding
            // sets.
            mMessageTextView.setMovementMethod(null);
            mMessageTextView.setKeyListener(null);
            // The mention span factory and the two limits are set once per holder because they do
            // not depend on the row.
            mMessageTextView.setSpanFactory(new AuthorMentionSpanFactory());
            mMessageTextView.setMaxCharacters(350);
            mMessageTextView.setMaxCrDetection(1);
        }

        /**
         * Reads the HashTagHelper stored as the message view's tag, calls unhandle on it and
         * clears the tag, so a reused view does not keep the previous row's helper. A null tag is
         * skipped; a tag of any other type would fail the cast.
         */
        @Override
        public void onClearHolder(Context context) {
            HashTagHelper hashTagHelper = (HashTagHelper) mMessageTextView.getTag();
            if (hashTagHelper != null) {
                hashTagHelper.unhandle();
                mMessageTextView.setTag(null);
            }
        }
    }
}
