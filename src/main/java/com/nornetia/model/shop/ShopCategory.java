/*
 * Represents a shop category that holds its subcategories, on top of the shared id, name and
 * images fields. It can be deep-copied, passed through a Parcel, and turned into a list of tabs.
 * In the parcel the parent's fields come first and then the subcategory list.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.TabList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShopCategory extends ShopItemAbstract {

    public static final String TYPE = "shop_category";

    @SerializedName("sub_categories") public ArrayList<ShopSubCategory> subCategories;

    public ShopCategory() {
    }

    /**
     * Copies each subcategory through its own copy constructor, so changing the copy does not
     * touch the source; a null list stays null.
     */
    public ShopCategory(ShopCategory category) {
        super(category);

        if (category.subCategories != null) {
            subCategories = new ArrayList<>();
            for (ShopSubCategory sub : category.subCategories) {
                subCategories.add(new ShopSubCategory(sub));
            }
        }
    }

    // PARCELABLE

    public ShopCategory(Parcel in) {
        super(in);
        // The list is created before reading, so after passing through a parcel subCategories is a
        // list rather than null.
        subCategories = new ArrayList<>();
        in.readList(subCategories, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeList(subCategories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopCategory> CREATOR = new Parcelable.Creator<ShopCategory>() {
        @Override
        public ShopCategory createFromParcel(Parcel in) {
            return new ShopCategory(in);
        }

        @Override
        public ShopCategory[] newArray(int size) {
            return new ShopCategory[size];
        }
    };

    /**
     * Builds one tab per subcategory, in the same order, taking only the name and url; for
     * example, three subcategories give three tabs. It returns an empty list when there are no
     * subcategories.
     */
    public ArrayList<TabList> toTabList() {
        ArrayList<TabList> tabList = new ArrayList<>();

        if (subCategories != null) {
            for (ShopSubCategory subCategory : subCategories) {
                TabList tab = new TabList();
                tab.name = subCategory.name;
                tab.url = subCategory.url;
                tabList.add(tab);
            }
        }

        return tabList;
    }

}
