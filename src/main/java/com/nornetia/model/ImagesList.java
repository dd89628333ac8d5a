/*
 * An ArrayList of images, plus a helper that collects the images of one label across several such
 * lists.
 */
package com.nornetia.model;

import java.util.ArrayList;

/**
 * List of images
 */
@SuppressWarnings("serial")
public class ImagesList extends ArrayList<Image> {

    public static ArrayList<Image> getImagesFromLabel(ImageLabel type, ArrayList<ImagesList> images) {
        ArrayList<Image> ims = new ArrayList<Image>();
        if (images != null && images.size() > 0) {
            for (ImagesList list : images) {
                for (Image img : list) {
                    // The break keeps only the first match in each list; null or empty input
                    // yields an empty list.
                    if (img.label == type) {
                        ims.add(img);
                        break;
                    }
                }
            }
        }
        return ims;
    }
}
