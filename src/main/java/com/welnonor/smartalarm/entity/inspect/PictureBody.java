package com.welnonor.smartalarm.entity.inspect;

/**
 * The pictures of a work order or application (/acm/image-query): images is a JSON string of [{PSId}].
 */
public class PictureBody {
    private String images;

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
