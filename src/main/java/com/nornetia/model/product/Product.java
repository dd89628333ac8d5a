package com.nornetia.model.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.Tag;
import com.nornetia.model.generic.Section;
import com.nornetia.model.purchase.Purchase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A whole product: its preview with the description, tags and the sections of contents it gives
 * access to.
 */
public class Product extends ProductPreview {

    public static final String TYPE = "product";

    @SerializedName("description")
    public String description;

    @SerializedName("tags")
    public ArrayList<Tag> tags;

    @SerializedName("items")
    public ArrayList<Section> items;

    public Product() {
    }

    /**
     * Only the preview's fields are filled; description, tags and items stay null.
     */
    public Product(ProductPreview preview) {
        super(preview);
    }

    /**
     * The sections are not parcelled; the product screen gets them again from the server.
     */
    public Product(Parcel in) {
        super(in);
        description = in.readString();
        tags = new ArrayList<>();
        in.readList(tags, Tag.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeList(tags);
    }

    public String getDescription() {
        return description;
    }

    public Author getAuthor() {
        return author;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * False when the type is null.
     */
    public boolean isSubscription() {
        return productType == ProductType.SUBSCRIPTION;
    }

    public void setPurchaseSuccessful() {
        if (purchase != null) {
            purchase.isPurchased = true;
        }
    }

    /**
     * The store title of the purchase when there is one, else the given label.
     */
    public String getPurchaseLabel(String defaultLabel) {
        // With credits enabled the given label is used, even when a store title exists. Example:
        // urlTitle "Buy" with credits off gives "Buy"; an empty urlTitle gives defaultLabel.
        return purchase != null && !purchase.isCreditsEnabled() && !TextUtils.isEmpty(purchase.urlTitle)
                ? purchase.urlTitle : defaultLabel;
    }

    /**
     * A new list on every call, empty when there are no tags.
     */
    public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
        // Model tags are chip tags, so the list holds the same objects.
        final ArrayList<com.nornetia.ui.widget.chip.Tag> list = new ArrayList<>();
        if (tags != null) {
            list.addAll(tags);
        }
        return list;
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
