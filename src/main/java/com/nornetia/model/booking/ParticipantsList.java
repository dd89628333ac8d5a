/*
 * Attendee data for a booking, made of the attendee groups and a count that Gson fills from
 * attendees and attendees_count. The two converters wrap the following list or the full attendee
 * list as a DataList for list screens. The parcel methods pass the groups and then the count in a
 * fixed order.
 */
package com.nornetia.model.booking;

import android.os.Parcel;

import com.nornetia.model.BaseModel;
import com.nornetia.model.DataList;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParticipantsList extends BaseModel {

    public DataList<UserPreview> toFollowingParticipantsDataList() {
        DataList<UserPreview> dataList = new DataList<>();
        dataList.items = new ArrayList<>();

        // items is always a new non-null list; when participants or following is missing, it stays
        // empty and total is left unassigned.
        if (participants != null && participants.following != null) {
            // Copying the elements keeps later edits to the DataList out of the Participants
            // lists.
            dataList.items.addAll(participants.following);
            dataList.total = dataList.items.size();
        }
        return dataList;
    }

    public DataList<UserPreview> toAllParticipantsDataList() {
        DataList<UserPreview> dataList = new DataList<>();
        dataList.items = new ArrayList<>();

        // Same as the following converter, but using the full attendee list.
        if (participants != null && participants.all != null) {
            dataList.items.addAll(participants.all);
            dataList.total = dataList.items.size();
        }
        return dataList;
    }

    @SerializedName("attendees")
    private final Participants participants;

    @SerializedName("attendees_count")
    private final int nbParticipants;

    //******************************************************************************************
    // Parcelable
    //******************************************************************************************


    public ParticipantsList(Parcel in) {
        super(in);
        // Reads participants before the count, matching the write order in writeToParcel.
        this.participants = in.readParcelable(Participants.class.getClassLoader());
        this.nbParticipants = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.participants, flags);
        dest.writeInt(this.nbParticipants);
    }

    public static final Creator<ParticipantsList> CREATOR = new Creator<ParticipantsList>() {
        @Override
        public ParticipantsList createFromParcel(Parcel source) {
            return new ParticipantsList(source);
        }

        @Override
        public ParticipantsList[] newArray(int size) {
            return new ParticipantsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
