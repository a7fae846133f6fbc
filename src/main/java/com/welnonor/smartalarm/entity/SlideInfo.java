/*
 * Holds a map of slide images and turns it into a list. It also builds two fixed lists: a default
 * one with a single bundled drawable, and a test one with three remote images, each paired with a
 * link. The object is Serializable, and the map stays until the setter replaces it.
 */
package com.welnonor.smartalarm.entity;

import com.welnonor.smartalarm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlideInfo implements Serializable {
    private Map<String, SlideImage> slideshow_dataset;

    /**
     * Builds the image reference from a scheme prefix, the app package and the generated drawable
     * id, so it follows whatever id the resource gets at build time.
     */
    public static List<SlideImage> getDefaultSlideList() {
		List<SlideImage> list = new ArrayList<>();
    	SlideImage image = new SlideImage();
    	image.setImage("res://com.welnonor.smartalarm/" + R.drawable.slide1);
    	list.add(image);
    	return list;
	}

	public static List<SlideImage> getTestSlideList() {
		List<SlideImage> list = new ArrayList<>();
		SlideImage image = new SlideImage();
		image.setImage("http://img2.imgtn.bdimg.com/it/u=1623199316,3044920642&fm=27&gp=0.jpg");
		image.setUrl("http://www.stdaily.com/rgzn/duihua/2017-10/15/content_583857.shtml");
		SlideImage image1 = new SlideImage();
		image1.setImage("http://img.damuzzz.com/file/upload/201405/27/16-41-27-39-1.jpg");
		image1.setUrl("http://www.stdaily.com/rgzn/duihua/2017-10/15/content_583857.shtml");
		SlideImage image2 = new SlideImage();
		image2.setImage("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=1802555014,204234422&fm=27&gp=0.jpg");
		image2.setUrl("https://baike.baidu.com/item/%E6%97%BA%E8%B4%A2/7483638?fr=aladdin");
		list.add(image);
		list.add(image1);
		list.add(image2);
		return list;
	}

	/**
	 * Returns a new list on each call. A null map gives an empty list, and the order follows the
	 * map's key iteration, which depends on the map implementation.
	 */
	public List<SlideImage> getSlideImageList() {
		List<SlideImage> list = new ArrayList<>();
		Map<String, SlideImage> slideshow = getSlideshow_dataset();
		if (slideshow != null) {
			for (String key : slideshow.keySet()) {
				list.add(slideshow.get(key));
			}
		}
		return list;
	}

	public Map<String, SlideImage> getSlideshow_dataset() {
		return slideshow_dataset;
	}

	public void setSlideshow_dataset(Map<String, SlideImage> slideshow_dataset) {
		this.slideshow_dataset = slideshow_dataset;
	}
}
