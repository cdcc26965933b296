/*
 * Holds shared constants used by the app's screens and network code. These include the feed
 * endpoints, the category sent with requests, intent-extra keys, Volley tags used to group and
 * cancel requests, request flags and the JSON field names read from responses. The nested final
 * classes only group names; everything is static and nothing is instantiated.
 */
package com.cynorio.lovestatus.config;

public class Constants {
    public static final String BASE_URL2 = "http://apps.statusvideos.example/VideoStatus/videos.php";
    public static final int REQUEST_MAX_COUNT = 30;
    public static final String TYPE = "Sad";
    //Intent keys
    public static final class INTENT_KEY {
        public static final String CAT_ID = "CAT_ID";
        public static final String CAT_TITLE = "CAT_TITLE";
        public static final String CAT_POSITION = "cat_position";
        public static final String POSITION = "position";
        public static final String FILE_SAVED_LIST = "FILE_SAVED_LIST";
        public static final String CACHE_LIST = "CACHE_LIST";
        public static final String VIDEO_LIST = "VIDEO_LIST";
    }

    /**
     * Pass these values as tags to ApplicationClass.addToRequestQueue so cancelPendingRequests can
     * cancel a related group of requests together.
     */
    public static final class REQUEST_QUEUE_TAG {
        public static final String VIDEO_LIST = "VIDEO_LIST";
        public static final String VIDEO_LIST2 = "VIDEO_LIST2";
        public static final String TOKEN_VALIDATE = "TOKEN_VALIDATE";
        public static final String DOWNLOAD = "DOWNLOAD";
        public static final String SHARE = "SHARE";
    }

    public static final class URL {

        private static String BASE_URL;

        /**
         * Assigns the static field on every call, so the field always matches the value this
         * method returns.
         */
        private static String getBaseUrl() {
            BASE_URL = "http://www.statusfeed.example/ftpmarcury/videostatus/";
            return BASE_URL;
        }

        /**
         * The video feed endpoint is the base path with the script name appended.
         */
        public static String getVideoUrl() {
            return getBaseUrl() + "sad_status.php";
        }

        /**
         * Exposes the second endpoint as a plain constant. It does not build on the base path used
         * by getVideoUrl.
         */
        public static String getBaseUrl2() {
            return BASE_URL2;
        }
    }

    public static final class API_REQUEST_FLAG {
        public static final String SYNC_UPDATE = "sync_update";
        public static final String LAST_UPDATE = "last_update";
        public static final String DATE_BETWEEN = "date_between";
    }

    /**
     * These strings must match the field names in the server's JSON responses exactly. "thum" and
     * "thumb" are kept as separate keys.
     */
    public static final class JSON_KEY {

        public static final String ERROR = "error";

        //category
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String SIZE = "size";
        public static final String THUM = "thum";
        public static final String THUMB = "thumb";
        public static final String URL = "url";
        public static final String NEXT = "next";
    }

}
