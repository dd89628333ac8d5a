/*
 * Models a product preview with its name, kind, nested image lists, author, purchase and link. The
 * copy constructor rebuilds the image lists, the author and the purchase, so a copy can be changed
 * without touching the original's lists. The Parcel layout writes the product type behind a
 * presence byte, then the images as a count followed by one typed list per ImagesList. The Parcel
 * constructor reads everything back in that same order.
 */
package com.nornetia.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.nornetia.model.ImagesList;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.purchase.Purchase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Preview of a product sold by a coach or a club: its name, kind, pictures, seller and purchase.
 */
public class ProductPreview extends BaseModel implements GenericItem {

    public static final String TYPE = "product_simplified";

    @SerializedName("name")
    public String name;

    @SerializedName("product_type")
    public ProductType productType;

    @SerializedName("images")
    public ArrayList<ImagesList> images;

    @SerializedName("author")
    public Author author;

    @SerializedName("purchase_v2")
    public Purchase purchase;

    @SerializedName("url")
    public String url;

    @SerializedName("url_title")
    public String urlTitle;

    public ProductPreview() {
    }

    /**
     * Each inner ImagesList is recreated and every image is passed through Image's copy
     * constructor; the author is cloned, the purchase is copied through its constructor, and any
     * null stays null.
     */
    public ProductPreview(ProductPreview other) {
        super(other);
        name = other.name;
        productType = other.productType;
        if (other.images != null) {
            images = new ArrayList<>();
            for (ImagesList list : other.images) {
                ImagesList copy = new ImagesList();
                for (Image image : list) copy.add(new Image(image));
                images.add(copy);
            }
        }
        author = other.author != null ? other.author.clone() : null;
        purchase = other.purchase != null ? new Purchase(other.purchase) : null;
        url = other.url;
        urlTitle = other.urlTitle;
    }

    public ProductPreview(Parcel in) {
        super(in);
        name = in.readString();
        if (in.readByte() == 1) {
            // The type is stored by its ordinal, so reordering the ProductType constants changes
            // which kind a written ordinal maps back to; a presence byte of 0 leaves productType
            // null.
            productType = ProductType.values()[in.readInt()];
        }
        images = new ArrayList<>();
        // For example, when two lists were written the count is 2, followed by two typed lists, so
        // the loop reads and adds two; a null images field was written with a count of 0 and comes
        // back as an empty list.
        final int imagesCount = in.readInt();
        for (int i = 0; i < imagesCount; i++) {
            ImagesList list = new ImagesList();
            in.readTypedList(list, Image.CREATOR);
            images.add(list);
        }
        author = in.readParcelable(Author.class.getClassLoader());
        purchase = in.readParcelable(Purchase.class.getClassLoader());
        url = in.readString();
        urlTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        if (productType != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(productType.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        // The count goes first so that the reader knows how many typed lists follow.
        dest.writeInt(images != null ? images.size() : 0);
        if (images != null) {
            for (ImagesList list : images) {
                dest.writeTypedList(list);
            }
        }
        dest.writeParcelable(author, flags);
        dest.writeParcelable(purchase, flags);
        dest.writeString(url);
        dest.writeString(urlTitle);
    }

    public static final Parcelable.Creator<ProductPreview> CREATOR = new Parcelable.Creator<ProductPreview>() {
        public ProductPreview createFromParcel(Parcel in) {
            return new ProductPreview(in);
        }

        public ProductPreview[] newArray(int size) {
            return new ProductPreview[size];
        }
    };
}
