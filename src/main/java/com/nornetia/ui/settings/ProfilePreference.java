/*
 * A settings row showing the logged user's name as title, email as summary and picture in an extra
 * widget layout. Every constructor reads the logged user at creation. updateAccountIdentity
 * replaces that user later, after which the row is bound again and the picture is loaded again.
 */
package com.nornetia.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.ui.util.GlideUtils;

/**
 * Settings row of the account: the picture, the name and the email of the logged user.
 */
public class ProfilePreference extends Preference {

    private User mUser;

    public ProfilePreference(Context context) {
        super(context);
        init();
    }

    public ProfilePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfilePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWidgetLayoutResource(R.layout.preference_profile_avatar);
        updateAccountIdentity(User.getLoggedUser());
    }

    public void updateAccountIdentity(User user) {
        mUser = user;
        // A null user keeps the previous title and summary but clears mUser, so the next bind
        // loads no picture.
        if (user != null) {
            setTitle(user.getAuthorFullName());
            setSummary(user.email);
        }
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView avatarView = view.findViewById(R.id.preference_avatar);
        if (avatarView != null && mUser != null) {
            GlideUtils.loadImage(getContext(), mUser.getThumbnailImageUrl(), mUser.getThumbnailPlaceHolderResId(), avatarView);
        }
    }
}
