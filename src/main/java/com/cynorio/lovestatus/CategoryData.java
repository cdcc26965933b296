package com.cynorio.lovestatus;

import java.io.Serializable;

/**
 * Models of the web service's answers.
 */
public class CategoryData {

    /**
     * One entry of a video list, parsed by Gson from the keys of Constants.JSON_KEY. An entry that
     * carries only next is a paging marker, and one with error set ends paging.
     */
    public static class VideoData implements Serializable {
        private String title;
        private String thum;
        private String url;
        private String next;
        private boolean error;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThum() {
            return thum;
        }

        public String getUrl() {
            return url;
        }

        public String getNext() {
            return next;
        }

        public boolean isError() {
            return error;
        }
    }
}
