/*
 * Describes a device or service connector: its kind, texts, logos, images, links and connection
 * flag. Gson reads it from JSON, and it is parcelled after the BaseModel part. Each type predicate
 * tests one ConnectorType and gives false for a null type, and isConnected uses them to choose
 * where the connection state comes from.
 */
package com.nornetia.model.generic;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.nornetia.util.connector.device.healthconnect.HealthConnect;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemConnector extends BaseModel implements GenericItem {

    public static final String TYPE = "connector";

    @SerializedName("type")
    public ConnectorType type;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    /**
     * Filled from the logos key, even though the field is named logo.
     */
    @SerializedName("logos")
    public ArrayList<Image> logo;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("url")
    public String url;

    @SerializedName("last_report")
    public String lastReportUrl;

    @SerializedName("is_external_link")
    public boolean isExternalLink;

    @SerializedName("connected")
    public boolean connected;

    public boolean ebiody() {
        return type != null && type == ConnectorType.EBIODY;
    }

    public boolean accuniq() {
        return type != null && type == ConnectorType.ACCUNIQ;
    }

    public boolean gfit() {
        return type != null && type == ConnectorType.GFIT;
    }

    public boolean strava() {
        return type != null && type == ConnectorType.STRAVA;
    }

    public boolean healthconnect() {
        return type != null && type == ConnectorType.HEALTH_CONNECT;
    }

    public boolean scaleChipSea() {
        return type != null && type == ConnectorType.SCALE_CHIPSEA;
    }

    /**
     * HEALTH_CONNECT asks HealthConnect with the given context, and SCALE_CHIPSEA and ACCUNIQ
     * always count as connected. Any other type, or a null type, returns the connected flag from
     * JSON; for example, a STRAVA connector with connected false gives false.
     */
    public boolean isConnected(Context context) {
        if (healthconnect()) {
            return HealthConnect.isConnected(context);
        }

        if (scaleChipSea() || accuniq()) {
            return true;
        }

        return connected;

    }

    public ItemConnector() {

    }

    public ItemConnector(Parcel in) {
        super(in);
        // The type is sent as a presence byte followed by its ordinal in one byte, which readByte
        // reads back and widens for fromInteger; the six ordinals fit in a byte.
        if (in.readByte() == 1) {
            this.type = ConnectorType.fromInteger(in.readByte());
        }
        this.name = in.readString();
        this.description = in.readString();
        // Both lists are created before readList fills them, so logo and images are non-null after
        // unparcelling.
        this.logo = new ArrayList<>();
        in.readList(this.logo, Image.class.getClassLoader());
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
        this.url = in.readString();
        this.lastReportUrl = in.readString();
        this.isExternalLink = in.readByte() == 1;
        this.connected = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (this.type != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) this.type.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeList(this.logo);
        dest.writeList(this.images);
        dest.writeString(this.url);
        dest.writeString(this.lastReportUrl);
        dest.writeByte((byte) (this.isExternalLink ? 1 : 0));
        dest.writeByte((byte) (this.connected ? 1 : 0));
    }

    public static final Parcelable.Creator<ItemConnector> CREATOR = new Parcelable.Creator<ItemConnector>() {
        @Override
        public ItemConnector createFromParcel(Parcel in) {
            return new ItemConnector(in);
        }

        @Override
        public ItemConnector[] newArray(int size) {
            return new ItemConnector[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
