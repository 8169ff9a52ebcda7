/*
 * Read-only item with a name, a begin time, an optional video link, one image and a list of
 * images, exposed through getters only.
 */
package cn.bralavia.stepearn.model;

import java.util.List;

/**
 * Row of the test list screen.
 */
public class NewsBean {
    private String name;
    /**
     * The begin time is kept as a String, so no date parsing happens here.
     */
    private String begintime;
    private String video;
    private String image;
    private List<String> images;

    public String getName() {
        return name;
    }

    public String getBegintime() {
        return begintime;
    }

    public String getVideo() {
        return video;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }
}
