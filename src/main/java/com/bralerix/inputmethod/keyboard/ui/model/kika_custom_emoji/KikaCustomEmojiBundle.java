package com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji;

import java.util.List;

/**
 * The custom emoji list as the server sends it (read with Gson). errorCode 0 means success.
 */
public class KikaCustomEmojiBundle {
    private int errorCode;
    private DataBean data;

    public int getErrorCode() {
        return errorCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * One emoji: its name (also the file name of its image) and the address of the image.
         */
        public static class InfoBean {
            private String name;
            private String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
