/*
 * Builds one row per non-empty contact channel in a LinearLayout. Each public setter clears the
 * old rows, adds the new ones in a fixed order, and hides the slice when no row was added. A tap
 * on a row goes through openLink to the listener method for that row's ContactType.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.ContactType;
import com.nornetia.model.Contacts;
import com.nornetia.model.club.Club;

/**
 * Slice of the contacts of a profile or of a place: one row per channel (address, phone, email,
 * web site, social networks) with its icon; a click on a row tells the listener which link to
 * open. Without any channel the slice hides itself.
 */
public class SliceContacts extends SliceView {

    /**
     * Each callback receives the same string shown in the row, unchanged.
     */
    public interface OnClickLinkListener {

        void onClickAddressLink(String address);

        void onClickWebLink(String url);

        void onClickPhoneLink(String number);

        void onClickEmailLink(String email);

        void onClickFacebookLink(String url);

        void onClickTwitterLink(String url);

        void onClickInstagramLink(String url);

        void onClickSnapchatLink(String url);

        void onClickYoutubeLink(String url);

        void onClickTiktokLink(String url);

        void onClickPinterestLink(String url);
    }

    private final LinearLayout mContactsLayout;

    public SliceContacts(Context context) {
        this(context, null);
    }

    public SliceContacts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContactsLayout = findViewById(R.id.slice_items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_items_view;
    }

    public void setContacts(Club club, OnClickLinkListener listener) {
        // For a club, the formatted address is the first row and the club's other contacts follow;
        // club itself must not be null, since its fields are read directly.
        mContactsLayout.removeAllViews();
        addContact(club.formattedAddress, ContactType.ADDRESS, listener);
        addContacts(club.contacts, listener);
        setVisibility(mContactsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setContacts(Contacts contacts, OnClickLinkListener listener) {
        // Null contacts add no row, so the slice ends up GONE.
        mContactsLayout.removeAllViews();
        addContacts(contacts, listener);
        setVisibility(mContactsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a single contact.
     */
    public void setContact(String value, ContactType type, OnClickLinkListener listener) {
        // Replaces every earlier row with at most one; an empty value hides the slice.
        mContactsLayout.removeAllViews();
        addContact(value, type, listener);
        setVisibility(mContactsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addContacts(Contacts contacts, OnClickLinkListener listener) {
        if (contacts == null) {
            return;
        }
        // This call order fixes the on-screen order: phone, email, web, then the social networks.
        addContact(contacts.phone, ContactType.PHONE, listener);
        addContact(contacts.email, ContactType.EMAIL, listener);
        addContact(contacts.website, ContactType.WEB, listener);
        addContact(contacts.facebook, ContactType.FACEBOOK, listener);
        addContact(contacts.twitter, ContactType.TWITTER, listener);
        addContact(contacts.instagram, ContactType.INSTAGRAM, listener);
        addContact(contacts.snapchat, ContactType.SNAPCHAT, listener);
        addContact(contacts.youtube, ContactType.YOUTUBE, listener);
        addContact(contacts.tiktok, ContactType.TIKTOK, listener);
        addContact(contacts.pinterest, ContactType.PINTEREST, listener);
    }

    private void addContact(String value, ContactType type, OnClickLinkListener listener) {
        // Null and "" are skipped, so a channel with no value leaves no empty row.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        View row = LayoutInflater.from(getContext()).inflate(R.layout.slice_contact_item, mContactsLayout, false);
        ((AppCompatImageView) row.findViewById(R.id.icon)).setImageResource(type.getIconResId());
        ((AppCompatTextView) row.findViewById(R.id.title)).setText(value);
        // The listener is captured per row. With a null listener, rows still show but taps do
        // nothing.
        row.setOnClickListener(v -> {
            if (listener != null) {
                openLink(value, type, listener);
            }
        });
        mContactsLayout.addView(row);
    }

    private static void openLink(String value, ContactType type, OnClickLinkListener listener) {
        // Each channel maps to its own callback; for example, a PHONE row with a number calls
        // onClickPhoneLink with it.
        switch (type) {
            case ADDRESS:
                listener.onClickAddressLink(value);
                break;
            case PHONE:
                listener.onClickPhoneLink(value);
                break;
            case EMAIL:
                listener.onClickEmailLink(value);
                break;
            case FACEBOOK:
                listener.onClickFacebookLink(value);
                break;
            case TWITTER:
                listener.onClickTwitterLink(value);
                break;
            case INSTAGRAM:
                listener.onClickInstagramLink(value);
                break;
            case SNAPCHAT:
                listener.onClickSnapchatLink(value);
                break;
            case YOUTUBE:
                listener.onClickYoutubeLink(value);
                break;
            case TIKTOK:
                listener.onClickTiktokLink(value);
                break;
            case PINTEREST:
                listener.onClickPinterestLink(value);
                break;
            // WEB and any ContactType not listed above go to onClickWebLink.
            default:
                listener.onClickWebLink(value);
                break;
        }
    }
}
