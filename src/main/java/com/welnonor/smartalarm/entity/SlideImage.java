package com.welnonor.smartalarm.entity;

import com.drasatia.frame.annotation.ImageUrl;
import com.welnonor.smartalarm.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SlideImage implements Serializable{
    /**
     * The JSON key "imageno" maps to this field. Note the accessors are spelled
     * getImageno/setImageno.
     */
    @SerializedName("imageno")
    private String imageNo;
    @ImageUrl
    private String image;
    private boolean enabled;
    private String format;
    private String url;

    /**
     * Fallback carousel with a single local entry. url and format stay null and enabled is false.
     */
    public static List<SlideImage> getDefaultSlideList(){
        List<SlideImage> list = new ArrayList<>();
        SlideImage image = new SlideImage();
        image.setImage("res://com.welnonor.smartalarm/" + R.drawable.slide1);
        list.add(image);
        return list;
    }

    /**
     * Three remote sample slides. The first two link to the same page, and none sets enabled, so
     * all three report false.
     */
    public static List<SlideImage> getTestSlideList(){
        List<SlideImage> list = new ArrayList<>();
        SlideImage image1 = new SlideImage();
        image1.setImage("http://img2.imgtn.bdimg.com/it/u=1623199316,3044920642&fm=27&gp=0.jpg");
        image1.setUrl("http://www.stdaily.com/rgzn/duihua/2017-10/15/content_583857.shtml");
        SlideImage image2 = new SlideImage();
        image2.setImage("http://img.damuzzz.com/file/upload/201405/27/16-41-27-39-1.jpg");
        image2.setUrl("http://www.stdaily.com/rgzn/duihua/2017-10/15/content_583857.shtml");
        SlideImage image3 = new SlideImage();
        image3.setImage("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=1802555014,204234422&fm=27&gp=0.jpg");
        image3.setUrl("https://baike.baidu.com/item/%E6%97%BA%E8%B4%A2/7483638?fr=aladdin");
        list.add(image1);
        list.add(image2);
        list.add(image3);
        return list;
    }

    public String getFormat() {
        return format;
    }

    public String getImage() {
        return image;
    }

    public String getImageno() {
        return imageNo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageno(String imageno) {
        this.imageNo = imageno;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists all five fields. null fields print as the text "null".
     */
    @Override
    public String toString() {
        return "SlideImage{" +
                "imageNo='" + imageNo + '\'' +
                ", image='" + image + '\'' +
                ", enabled=" + enabled +
                ", format='" + format + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
