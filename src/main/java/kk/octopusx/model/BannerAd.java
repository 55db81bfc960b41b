package kk.octopusx.model;

public class BannerAd extends Ad {
    /** Size from the response, 0 when it gives none. */
    public int width;
    public int height;
    /** The banner's markup. */
    public String content;
}
