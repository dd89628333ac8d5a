/*
 * Carries a list of mentionable items through a Parcel and marks matching entries of a DataList as
 * selected. Writing uses writeList, and reading builds a fresh ArrayList filled by readList with
 * CustomMentionable's class loader, so the elements must be values that writeList can write.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.ui.widget.mention.CustomMentionable;

import java.util.ArrayList;

public  class MentionsContext<T extends CustomMentionable> implements Parcelable {

    public ArrayList<? extends CustomMentionable>  mentions;

    public MentionsContext(ArrayList<? extends CustomMentionable> mentions) {

        this.mentions = mentions;
    }

    public static final Parcelable.Creator<MentionsContext> CREATOR = new Parcelable.Creator<MentionsContext>() {
        @Override
        public MentionsContext createFromParcel(Parcel in) {
            return new MentionsContext(in);
        }

        @Override
        public MentionsContext[] newArray(int size) {
            return new MentionsContext[size];
        }
    };

    /**
     * Compares each item's id with every mention id using equals, so cost grows as items times
     * mentions. Matches are set selected, non-matches are left as they were rather than cleared,
     * and a null list or null items does nothing.
     */
    public void consolidateListWithMentions(DataList<T> datas) {
        if(mentions != null && datas != null && datas.items != null) {
            for(T data: datas.items) {
                int size = mentions.size();

                for(int i = 0; i<size; i++) {
                    if(data.getId().equals(mentions.get(i).getId())) {
                        data.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    public MentionsContext(Parcel source) {

        mentions = new ArrayList<CustomMentionable>();
        source.readList(mentions, CustomMentionable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeList(mentions);
    }

}
