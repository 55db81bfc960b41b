package com.bralerix.model.app;

/**
 * The dictionary installed on the device for a locale. usingLocale is the locale of the file,
 * which can differ from the one asked for; isABTestDict is 1 for an A/B test dictionary.
 */
public class DictLocalInfo {

    public int engineType;
    public int dictType;
    public String usingLocale;
    public int version;
    public int isABTestDict;
}
