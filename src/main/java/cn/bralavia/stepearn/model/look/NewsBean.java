/*
 * Read-only page of news articles: the outer bean holds the list, and each nested ElementsBean
 * carries title, source, publish date, link, a picture flag and picture fields.
 */
package cn.bralavia.stepearn.model.look;

import java.util.List;

/**
 * One page of a news channel.
 */
public class NewsBean {
    /**
     * Returned as stored by its getter; nothing here sets it, so it stays null unless filled from
     * outside.
     */
    private List<ElementsBean> elements;

    public List<ElementsBean> getElements() {
        return elements;
    }

    /**
     * One article; url is its page, img and imageurls its pictures.
     */
    public static class ElementsBean {
        private String title;
        private String source;
        private String pubDate;
        private String url;
        /**
         * A separate flag; nothing in this class ties it to img or imageurls being filled.
         */
        private boolean havePic;
        private String img;
        private List<String> imageurls;

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getPubDate() {
            return pubDate;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHavePic() {
            return havePic;
        }

        public String getImg() {
            return img;
        }

        public List<String> getImageurls() {
            return imageurls;
        }
    }
}
