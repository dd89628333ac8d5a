/*
 * Builds a club's contact list and feeds it to the list bottom sheet. getItems turns each
 * non-empty contact field into a ContactItem in a fixed order, and the Builder hands that list to
 * the base builder. Each item reports its ContactType ordinal as its value, uses the type's icon,
 * and shows the raw contact value as its text through toString.
 */
package com.nornetia.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.ContactType;
import com.nornetia.model.Contacts;
import com.nornetia.model.club.Club;

import java.util.ArrayList;

/**
 * Lists the ways to contact a club (phone, email, social networks, web site), only those the club
 * filled in; the chosen contact type's position is reported.
 */
public class ContactsBottomSheetDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * One contact of the club: the type gives the icon and the value, the contact itself the text.
     */
    static class ContactItem implements BaseItemAction {
        private final ContactType mType;
        private final String mText;

        ContactItem(ContactType type, String text) {
            mType = type;
            mText = text;
        }

        @Override
        public int getValue() {
            // The value is the enum ordinal, so reordering or inserting ContactType constants
            // changes the numbers the receiver gets.
            return mType.ordinal();
        }

        @Override
        public int getIconResId() {
            return mType.getIconResId();
        }

        @Override
        public boolean isCheckBox() {
            // These are plain action rows: never a checkbox and never checked.
            return false;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * A null club or null contacts gives an empty list; the calls below fix the order of the
     * items.
     */
    static ArrayList<Object> getItems(Club club) {
        ArrayList<Object> items = new ArrayList<>();
        Contacts contacts = club != null ? club.contacts : null;

        if (contacts != null) {
            addItem(items, ContactType.PHONE, contacts.phone);
            addItem(items, ContactType.EMAIL, contacts.email);
            addItem(items, ContactType.WEB, contacts.website);
            addItem(items, ContactType.FACEBOOK, contacts.facebook);
            addItem(items, ContactType.INSTAGRAM, contacts.instagram);
            addItem(items, ContactType.TIKTOK, contacts.tiktok);
            addItem(items, ContactType.YOUTUBE, contacts.youtube);
        }

        return items;
    }

    private static void addItem(ArrayList<Object> items, ContactType type, String value) {
        // Null and empty values are skipped, so a club with only a phone and a website yields two
        // items, PHONE then WEB.
        if (!TextUtils.isEmpty(value)) {
            items.add(new ContactItem(type, value));
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        public Builder(FragmentActivity activity, Club club) {
            super(activity);

            // Items are set here, after super has created the dialog instance through
            // createDialogInstance.
            setItems(getItems(club));
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new ContactsBottomSheetDialogFragment();
        }
    }
}
