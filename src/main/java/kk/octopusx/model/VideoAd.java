package kk.octopusx.model;

public class VideoAd extends Ad {
    /** The video ad's markup. */
    public String content;
}
