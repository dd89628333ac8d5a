/*
 * Shows an author's avatar and name, and can make the whole slice open that author's page.
 * setAuthor fills the views and installs or removes the click. showAuthor picks the screen by the
 * author's runtime type: a club form, a user form, or the app account's news feed. It starts that
 * screen with a fade through the fragment. A null author hides the slice.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.newsfeed.NewsFeedFragment;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Slice showing the author of a content (avatar and name); a click opens the author's profile.
 */
public class SliceCreatedBy extends SliceView {

    private final CircleImageView mAvatar;
    private final AppCompatTextView mNameTextView;

    public SliceCreatedBy(Context context) {
        this(context, null);
    }

    public SliceCreatedBy(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAvatar = findViewById(R.id.avatar);
        mNameTextView = findViewById(R.id.name);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_created_by_view;
    }

    public void setAuthor(Author author, Fragment fragment) {
        // Linking is on by default.
        setAuthor(author, fragment, true);
    }

    /**
     * @param withLink a click opens the author's profile
     */
    public void setAuthor(Author author, Fragment fragment, boolean withLink) {
        if (author == null) {
            // GONE removes the slice's space entirely, not just its content.
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        GlideUtils.loadImage(getContext(), author.getThumbnailImageUrl(), author.getThumbnailPlaceHolderResId(), mAvatar);
        mNameTextView.setText(author.getAuthorFullName());
        // Ghost and unknown authors never get a link, even when withLink is true.
        if (withLink && !author.isGhost && !author.isUnknown()) {
            setOnClickListener(v -> showAuthor(author, fragment));
        } else {
            // Clearing the listener does not reset clickability on Android, so setClickable(false)
            // is needed to stop an earlier link from leaving the slice clickable.
            setOnClickListener(null);
            setClickable(false);
        }
    }

    private static void showAuthor(Author author, Fragment fragment) {
        // Starting an activity needs a fragment that is attached, so a tap after the fragment is
        // gone does nothing.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        Intent intent = null;
        // Any Author that is neither a ClubPreview nor a UserPreview leaves intent null, so the
        // tap opens nothing.
        if (author instanceof ClubPreview) {
            intent = GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle((ClubPreview) author));
        } else if (author instanceof UserPreview) {
            UserPreview user = (UserPreview) author;
            // The account of the app has a news feed, not a profile
            intent = user.isNornetia(true) ?
                    GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, NewsFeedFragment.createBundle(user)) :
                    GenericActivity.newInstance(GenericActivity.GenericType.USER, UserForm.createBundle(user));
        }
        // Null here means no screen matched the author type.
        if (intent != null) {
            UIUtils.startActivityFade(fragment, intent);
        }
    }
}
