package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.ui.util.GlideUtils;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows who a new comment is published as, and knows who it can be published as on a club's
 * post: the logged user, or the club when the user manages it or coaches in it.
 */
public class ButtonNewsfeedPublisher extends LinearLayoutCompat {

    private CircleImageView mAvatarView;
    private AppCompatTextView mNameTextView;
    private IconView mArrowView;
    private View mDividerView;

    public ButtonNewsfeedPublisher(Context context) {
        super(context);
        init(context);
    }

    public ButtonNewsfeedPublisher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonNewsfeedPublisher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_newsfeed_publisher, this, true);

        mAvatarView = findViewById(R.id.avatar);
        mNameTextView = findViewById(R.id.name);
        mArrowView = findViewById(R.id.icon);
        mDividerView = findViewById(R.id.divider_1);
    }

    /**
     * @param withChoice whether the arrow telling that another publisher can be chosen shows
     */
    public void setPublisher(Author author, boolean withChoice) {
        // A null author leaves the previous publisher on screen.
        if (author == null) {
            return;
        }
        mNameTextView.setText(author.getAuthorFullName());
        GlideUtils.loadImage(getContext(), author.getThumbnailImageUrl(), author.getThumbnailPlaceHolderResId(), mAvatarView);
        mArrowView.setVisibility(withChoice ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the divider under the publisher row.
     */
    public void enableDividerBottom(boolean enable) {
        mDividerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * The logged user first, then the club when the user may publish as it.
     */
    private ArrayList<Author> getPublishers(long clubId) {
        // Empty when no user is logged in, so hasMultiplePublishers is then false.
        ArrayList<Author> publishers = new ArrayList<>();
        User user = User.getLoggedUser();
        if (user == null) {
            return publishers;
        }

        publishers.add(user);

        // A null club (none for that id) or a plain member role offers only the user.
        ClubPreview club = user.getClub(clubId);
        if (club != null && (club.isManager || club.isCoach)) {
            publishers.add(club);
        }
        return publishers;
    }

    /**
     * True only when the club was added, i.e. the user manages it or coaches in it.
     */
    public boolean hasMultiplePublishers(long clubId) {
        return getPublishers(clubId).size() > 1;
    }

    /**
     * Same order as getPublishersValue, so index i of both lists names the same publisher.
     */
    public ArrayList<String> getPublishersName(long clubId) {
        ArrayList<String> names = new ArrayList<>();
        for (Author author : getPublishers(clubId)) {
            names.add(author.getAuthorFullName());
        }
        return names;
    }

    /**
     * The publishers' ids, as list values.
     */
    public ArrayList<Integer> getPublishersValue(long clubId) {
        ArrayList<Integer> values = new ArrayList<>();
        for (Author author : getPublishers(clubId)) {
            // Ids are narrowed to int; getAuthorFromId narrows the same way, so any value from
            // this list finds its author again.
            values.add((int) author.id);
        }
        return values;
    }

    /**
     * The publisher of that id: the logged user, or one of the user's clubs.
     */
    public Author getAuthorFromId(int id) {
        // Looks in every club of the user, not only those getPublishers offers; the user is
        // checked first, so the user wins when a club has the same narrowed id.
        User user = User.getLoggedUser();
        if (user == null) {
            return null;
        }
        if ((int) user.id == id) {
            return user;
        }
        if (user.clubs != null) {
            for (ClubPreview club : user.clubs) {
                if ((int) club.id == id) {
                    return club;
                }
            }
        }
        return null;
    }
}
