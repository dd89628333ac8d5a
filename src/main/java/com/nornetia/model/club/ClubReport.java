/*
 * A report about a club: eleven yes/no problem flags plus free text, read by Gson under the JSON
 * names shown and parcelled field by field. writeToParcel writes each flag as one byte in
 * declaration order and then info. The Parcel constructor reads them back in that same order.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Жалоба на клуб
 */
public class ClubReport implements Parcelable {

    /**
     * Клуб закрыт
     */
    @SerializedName("closed")
    public boolean closed;

    /**
     * Не знаю клуб
     */
    @SerializedName("unknown")
    public boolean unknown;

    /**
     * Неверный адрес
     */
    @SerializedName("address")
    public boolean address;

    /**
     * Клуб - SPAM
     */
    @SerializedName("spam")
    public boolean spam;

    /**
     * Неверное название клуба
     */
    @SerializedName("name")
    public boolean name;

    /**
     * Неверный телефон
     */
    @SerializedName("phone")
    public boolean phone;

    /**
     * Неверный веб-сайт
     */
    @SerializedName("web")
    public boolean web;

    /**
     * Неверное расписание
     */
    @SerializedName("schedule")
    public boolean schedule;

    /**
     * Клуб переехал (переместился)
     */
    @SerializedName("moved")
    public boolean moved;

    /**
     * Дубликат
     */
    @SerializedName("duplicated")
    public boolean duplicated;

    /**
     * Это не клуб
     */
    @SerializedName("not_club")
    public boolean notClub;

    /**
     * Дополнительная информация
     */
    @SerializedName("info")
    public String info;

    /**
     * All flags start false and info starts null until the caller or Gson sets them.
     */
    public ClubReport() {
        super();
    }

    //------------------ Parcelable ---------------------------

    public static final Creator<ClubReport> CREATOR = new Creator<ClubReport>() {
        @Override
        public ClubReport createFromParcel(final Parcel source) {
            return new ClubReport(source);
        }

        @Override
        public ClubReport[] newArray(final int size) {
            return new ClubReport[size];
        }
    };

    /**
     * The order must match writeToParcel byte for byte; adding a flag to only one of the two
     * methods would shift every later read by one byte.
     */
    public ClubReport(final Parcel source) {
        // Any byte other than 1 reads as false; the writer only produces 0 or 1.
        this.closed = source.readByte() == 1;
        this.unknown = source.readByte() == 1;
        this.address = source.readByte() == 1;
        this.spam = source.readByte() == 1;
        this.name = source.readByte() == 1;
        this.phone = source.readByte() == 1;
        this.web = source.readByte() == 1;
        this.schedule = source.readByte() == 1;
        this.moved = source.readByte() == 1;
        this.duplicated = source.readByte() == 1;
        this.notClub = source.readByte() == 1;
        // info follows the eleven flag bytes and may be null.
        this.info = source.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // For example, with closed and spam set the bytes are 1, 0, 0, 1, then seven zeros, then
        // the info string.
        dest.writeByte((byte) (this.closed ? 1 : 0));
        dest.writeByte((byte) (this.unknown ? 1 : 0));
        dest.writeByte((byte) (this.address ? 1 : 0));
        dest.writeByte((byte) (this.spam ? 1 : 0));
        dest.writeByte((byte) (this.name ? 1 : 0));
        dest.writeByte((byte) (this.phone ? 1 : 0));
        dest.writeByte((byte) (this.web ? 1 : 0));
        dest.writeByte((byte) (this.schedule ? 1 : 0));
        dest.writeByte((byte) (this.moved ? 1 : 0));
        dest.writeByte((byte) (this.duplicated ? 1 : 0));
        dest.writeByte((byte) (this.notClub ? 1 : 0));
        dest.writeString(this.info);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
