/*
 * A user subscription record that Gson fills from JSON. It adds display texts, a status code,
 * trial data, a payment method and start, cancel and end dates to the purchase subscription it
 * extends. Helpers derive the remaining trial days, the active state, and payment method checks
 * and labels. Instances can be deep-copied or sent through an Android Parcel. The parcel
 * constructor reads values in exactly the order writeToParcel writes them, after the superclass
 * part, so the two must always change together.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.purchase.PaymentMethod;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class Subscription extends com.nornetia.model.purchase.Subscription implements GenericItem {

    public static final int EXPIRES_ON_SOON = 15;

    public static final String ACTIVE_SUBSCRIPTION = "active";
    public static final String TRIALING_SUBSCRIPTION = "trialing";

    @SerializedName("indication")
    public String indication;
    @SerializedName("description")
    public String description;
    @SerializedName("button")
    public String button;
    @SerializedName("rights")
    public String rights;
    @SerializedName("amount")
    public String amount;
    @SerializedName("status")
    public int status;
    @SerializedName("stripe_status")
    public String stripeStatus;
    @SerializedName("can_cancel")
    public boolean canCancel;
    @SerializedName("is_trial")
    public boolean isTrial;
    @SerializedName("month")
    public int month;
    @SerializedName("trial_end")
    public long trialEnd;
    @SerializedName("trial_period_days")
    public int trialPeriodDays;
    @SerializedName("payment_method")
    public PaymentMethod paymentMethod;
    @SerializedName("started_at")
    public DateTime startedAt;
    @SerializedName("canceled_at")
    public DateTime cancelAt;
    @SerializedName("ended_at")
    public DateTime endedAt;

    /**
     * Gets the days between now and trial end.
     *
     * @return the remaining trial days, or 0 when there is no trial end.
     */
    public int getTrialRestDays() {
        if (trialEnd > 0) {
            // Joda counts whole elapsed days, so a trial ending 36 hours from now gives 1. A trial
            // end already in the past gives a negative count rather than 0.
            return Days.daysBetween(DateTime.now(), new DateTime(trialEnd * 1000)).getDays();
        } else {
            return 0;
        }
    }

    public boolean isActive() {
        return status == 1;
    }

    public boolean isWebPaymentMethod() {
        if(paymentMethod != null) {
            // Only the exact type "web" counts; a missing payment method is treated as not web.
            return StringUtils.equals(paymentMethod.type, "web");
        } else {
            return false;
        }
    }

    public boolean isValidPaymentMethod() {
        if(paymentMethod != null) {
            // Only Google Play and web payments pass; "app_store" is labelled by
            // paymentMethodTypeToString but fails this check.
            return StringUtils.equals(paymentMethod.type, "google_play")
                    || StringUtils.equals(paymentMethod.type, "web");
        } else {
            return false;
        }
    }

    /**
     * Converts the payment method type to a more legibility String
     * @return the payment method type in human readable String.
     */
    public String paymentMethodTypeToString() {
        if(paymentMethod == null) {
            return "";
        } else if(StringUtils.equals(paymentMethod.type, "google_play")) {
            return "Google Play";
        } else if(StringUtils.equals(paymentMethod.type, "web")) {
            return "Web";
        } else if(StringUtils.equals(paymentMethod.type, "app_store")) {
            return "Apple Store";
        } else {
            // Unknown types return the same empty string as a missing payment method, so callers
            // cannot tell the two apart.
            return "";
        }
    }

    /**
     * Basic constructor.
     */
    public Subscription() {
        super();
    }

    /**
     * Copy Constructor.
     */
    public Subscription(Subscription subscription) {
        super(subscription);

        indication = subscription.indication;
        button = subscription.button;
        rights = subscription.rights;
        amount = subscription.amount;
        status = subscription.status;
        stripeStatus = subscription.stripeStatus;
        canCancel = subscription.canCancel;
        isTrial = subscription.isTrial;
        month = subscription.month;
        trialEnd = subscription.trialEnd;
        trialPeriodDays = subscription.trialPeriodDays;
        // Nested objects and dates are rebuilt rather than shared, so changing the copy does not
        // reach the source; null stays null.
        if (subscription.paymentMethod != null) {
            paymentMethod = new PaymentMethod(subscription.paymentMethod);
        }

        if (subscription.startedAt != null) {
            startedAt = new DateTime(subscription.startedAt);
        }

        if (subscription.cancelAt != null) {
            cancelAt = new DateTime(subscription.cancelAt);
        }

        if (subscription.endedAt != null) {
            endedAt = new DateTime(subscription.endedAt);
        }
    }

    /**
     * Parcellable constructor.
     *
     * @param in the parcel to read from
     */
    public Subscription(Parcel in) {
        super(in);

        amount = in.readString();
        indication = in.readString();
        button = in.readString();
        rights = in.readString();
        stripeStatus = in.readString();
        // Booleans travel as single bytes, and only 1 reads back as true, matching the 1/0 written
        // in writeToParcel.
        canCancel = in.readByte() == 1;
        isTrial = in.readByte() == 1;
        status = in.readInt();
        month = in.readInt();
        trialEnd = in.readLong();

        // Reads the payment method with its own class loader, mirroring the writeParcelable call
        // in writeToParcel.
        paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());

        // Each date is preceded by an int presence marker. With 1, a millisecond long follows.
        // With 0, nothing follows and the field stays null.
        if (in.readInt() == 1) {
            startedAt = new DateTime(in.readLong());
        }

        if (in.readInt() == 1) {
            cancelAt = new DateTime(in.readLong());
        }

        if (in.readInt() == 1) {
            endedAt = new DateTime(in.readLong());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are placed in the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, matching super(in) being the first step of the
        // parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(amount);
        dest.writeString(indication);
        dest.writeString(button);
        dest.writeString(rights);
        dest.writeString(stripeStatus);
        dest.writeByte((byte) (canCancel ? 1 : 0));
        dest.writeByte((byte) (isTrial ? 1 : 0));
        dest.writeInt(status);
        dest.writeInt(month);
        dest.writeLong(trialEnd);

        dest.writeParcelable(paymentMethod, flags);

        // Writes 1 and the millis for a present date, or only 0 for a null one, so the reader
        // knows whether a long follows.
        if (startedAt != null) {
            dest.writeInt(1);
            dest.writeLong(startedAt.getMillis());
        } else {
            dest.writeInt(0);
        }

        if (cancelAt != null) {
            dest.writeInt(1);
            dest.writeLong(cancelAt.getMillis());
        } else {
            dest.writeInt(0);
        }

        if (endedAt != null) {
            dest.writeInt(1);
            dest.writeLong(endedAt.getMillis());
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel; it delegates
     * to the parcel constructor.
     */
    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {

        @Override
        public Subscription createFromParcel(final Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(final int size) {
            return new Subscription[size];
        }
    };
}
