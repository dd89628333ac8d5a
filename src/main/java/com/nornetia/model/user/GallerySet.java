/*
 * Holds one dated set of progress photos keyed by GalleryImageTag, plus weight values, read from
 * JSON through Gson and passed between Android components as a Parcelable. Each edit method finds
 * its entry by a linear scan that compares tags by reference and changes only the first match.
 * addImage attaches a locally edited photo and points the entry's url at its output file, while
 * deleteImage drops that photo, flags the entry and clears its url. getDeletedImages and
 * getPhotosEditorList then read those flags and photos back out. addImage and deleteImage do
 * nothing for a tag with no entry, so the entry must first come from the initial-set constructor
 * or getImage.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GallerySet implements Parcelable, Serializable {
	
	/**
	 * Not written to the parcel or copied by the copy constructor, so it comes back false after
	 * either.
	 */
	public boolean isSelected;
	
	@SerializedName("images")
    public ArrayList<GalleryImage> images;
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("weight")
	public String weight;
	
	@SerializedName("min_weight")
	public String minWeight;
	
	@SerializedName("max_weight")
	public String maxWeight;
	
	@SerializedName("date")
	public String date;
	
	public String getMinWeight() {
		// TextUtils.isEmpty covers both null and empty, so either falls back to the WeightUnits
		// default.
		return !TextUtils.isEmpty(minWeight) ? minWeight : WeightUnits.getMin();
	}
	
	public String getMaxWeight() {
		return !TextUtils.isEmpty(maxWeight) ? maxWeight : WeightUnits.getMax();
	}
	
	/**
	 * Joins flagged entries' tag values with semicolons; with FRONT and SIDE flagged it gives
	 * FRONT's value, a semicolon, then SIDE's value, and an empty string when nothing is flagged
	 * or images is null.
	 */
	public String getDeletedImages() {
		String deletedImages = "";
		if (images != null) {
			for (GalleryImage image : images) {
				if (image.toDelete) {
					deletedImages += (TextUtils.isEmpty(deletedImages) ? "" : ";") + image.tag.getValue();
				}
			}
		}
		return deletedImages;
	}
	
	public ArrayList<PhotoEditor> getPhotosEditorList() {
		ArrayList<PhotoEditor> photoList = new ArrayList<PhotoEditor>();
		if (images != null) {
            for (GalleryImage image : images) {
                if (image.localImage != null) {
                    // Writes the index into the PhotoEditor object itself, which the entry still
                    // references.
                    image.localImage.index = image.getIndex();
                    photoList.add(image.localImage);
                }
            }
        }
		return photoList;
	}
	
	public void deleteImage(GalleryImageTag tag) {
		if (images != null) {
			for (GalleryImage image : images) {
				if (image.tag == tag) {
					if (image.localImage != null) {
						image.localImage.clearContext(true);
						image.localImage = null;
					}
					image.toDelete = true;
					if (image.image == null) {
						// Guarantees a non-null Image so the url can be cleared; a deleted entry
						// thus ends with toDelete true and a null url, which
						// isAtLeastOneAvailableImage still counts.
						image.image = new Image();
					}
					image.image.url = null;
					return;
				}
			}
		}
	}
	
	/**
	 * photo must not be null, since its outputFilePath is read right after; clearing toDelete
	 * undoes an earlier deleteImage on the same tag.
	 */
	public void addImage(GalleryImageTag tag, PhotoEditor photo) {
		if (images != null) {
			for (GalleryImage image : images) {
				if (image.tag == tag) {
					image.toDelete = false;
					image.localImage = photo;
					if (image.image == null) {
						image.image = new Image();
					}
					image.image.url = image.localImage.outputFilePath;
					return;
				}
			}
		}
	}
	
	/**
	 * Never returns null: a missing tag gets a new entry with an empty Image appended, creating
	 * the list if needed, which also changes the size that equals compares.
	 */
	public GalleryImage getImage(GalleryImageTag tag) {
		if (images != null) {
			for (GalleryImage image : images) {
				if (image.tag == tag) {
					return image;
				}
			}
		}
		GalleryImage newImage = new GalleryImage();
		newImage.tag = tag;
		newImage.image = new Image();
		if (images == null) {
			images = new ArrayList<GalleryImage>();
		}
		images.add(newImage);
		return newImage;
	}
	
	public boolean isImageAvailable(GalleryImageTag tag) {
		if (images != null) {
			for (GalleryImage image : images) {
				if (image.tag == tag && image.isImageAvailable()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public GallerySet(){
		super();
	}
	
	
	/**
	 * With true, stamps the current server date, copies the weight of User.getLoggedUser(), which
	 * must then be non-null, and adds empty FRONT, BACK and SIDE entries in that order.
	 */
	public GallerySet(boolean createInitialSet) {
		if (createInitialSet) {
			date = TimeUnits.getCurrentDateServer();
			weight = User.getLoggedUser().weight;
			
			images = new ArrayList<GalleryImage>();
			
			GalleryImage frontImage = new GalleryImage();
			frontImage.image = new Image();
			frontImage.tag = GalleryImageTag.FRONT;
			images.add(frontImage);
			
			GalleryImage backImage = new GalleryImage();
			backImage.image = new Image();
			backImage.tag = GalleryImageTag.BACK;
			images.add(backImage);
			
			GalleryImage sideImage = new GalleryImage();
			sideImage.image = new Image();
			sideImage.tag = GalleryImageTag.SIDE;
			images.add(sideImage);
		}
	}
	
	/**
	 * Builds a new list of GalleryImage copies, so adding or removing entries on the copy leaves
	 * the source's list as it is; a null source list stays null.
	 */
	public GallerySet(GallerySet gallerySet){
		super();
		
		if (gallerySet.images != null) {
			this.images = new ArrayList<GalleryImage>();
			for (GalleryImage image: gallerySet.images) {
				this.images.add(new GalleryImage(image));
			}
		}
		
		this.id = gallerySet.id;
		this.weight = gallerySet.weight;
		this.minWeight = gallerySet.minWeight;
		this.maxWeight = gallerySet.maxWeight;
		this.date = gallerySet.date;
	}
	
	/**
	 * Returns true as soon as any entry is flagged for deletion or has a non-empty url, and false
	 * for a null or empty list.
	 */
	public boolean isAtLeastOneAvailableImage() {
		if (images != null) {
			for(GalleryImage image: images) {
				// an image marked for deletion counts as well
				if (image.toDelete || (image.image != null && !TextUtils.isEmpty(image.image.url))) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
    public boolean equals(Object o){
		if (o == null) {
			return false;
		}
        if (!StringUtils.equals(weight, ((GallerySet) o).weight)) {
            return false;
        }
        if (!StringUtils.equals(date, ((GallerySet) o).date)) {
            return false;
        }
        if (images == null && ((GallerySet) o).images != null) {
        	return false;
        }
        if (images != null && ((GallerySet) o).images == null) {
        	return false;
        }
        if (images == null) {
        	return true;
        }
        
        if (images.size() != ((GallerySet) o).images.size()) {
        	return false;
        }
        
        // For each own entry, the first entry in o with the same tag is compared: null against
        // non-null Image fails, otherwise Image.equals decides.
        for(GalleryImage image: images) {
        	for(GalleryImage mirror: ((GallerySet) o).images) {
        		 if (image.tag == mirror.tag) {
        			 if (image.image == null && mirror.image != null) {
        	        	return false;
        	        }
        	        if (image.image != null && mirror.image == null) {
        	        	return false;
        	        }
        	        
        	        if (image.image != null && !image.image.equals(mirror.image)) {
        	        	return false;
        	        }
        	        break;
        		 }
        	}
        }
        
        return true;
     }

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: the image list, then id, weight, minWeight,
	 * maxWeight and date; images is non-null afterwards.
	 */
	public GallerySet(Parcel source) {
		images = new ArrayList<GalleryImage>();
		source.readList(images, GalleryImage.class.getClassLoader());
		
		this.id = source.readString();
		this.weight = source.readString();
		this.minWeight = source.readString();
		this.maxWeight = source.readString();
		this.date = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(images);
		
		dest.writeString(id);
		dest.writeString(weight);
		dest.writeString(minWeight);
		dest.writeString(maxWeight);
		dest.writeString(date);
	}
	
	public static final Parcelable.Creator<GallerySet> CREATOR = new Parcelable.Creator<GallerySet>() {
		public GallerySet createFromParcel(Parcel source) {
			return new GallerySet(source);
		}

		public GallerySet[] newArray(int size) {
			return new GallerySet[size];
		}
	};
}
