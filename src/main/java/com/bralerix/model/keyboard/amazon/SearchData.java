package com.bralerix.model.keyboard.amazon;

import java.util.List;

/** Shopping search results shown under the navigation bar. */
public class SearchData {

    /** A product: its texts (HTML), images and the link or app intent that opens it. */
    public static class Product {

        public String id;
        public String name;
        public String describeHtml;
        public String priceHtml;
        public String listPrice;
        public String imageURL;
        public String attributeImageURL;
        public String describeImageURL;
        public String sourceImageURL;
        public String labelImageURL;
        public String typeImageURL;
        public String buyURL;
        /** Parts of the intent that opens the product in its app, tried before buyURL. */
        public List<Intent> intent;
    }

    /**
     * One part of an app intent; key is "uri:", "action:", "category:" or "package:" for those
     * parts, anything else an extra.
     */
    public static class Intent {

        public String key;
        public String value;
    }
}
