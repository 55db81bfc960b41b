package com.bralerix.pushmsg;

/**
 * A push message as the server sends it: when and under which conditions to show it, the
 * notification's texts and images, and what a tap opens (targetType / targetValue).
 */
public class PushMessageEntity {

    public int pubId;
    public int msgType;
    /** The keyboard event that shows the message. */
    public int trigCondition;
    /** Comma-separated packages of the apps in which the message may show. */
    public String packageNames;
    public int kbActive;
    public int networkType;
    public String startTime;
    public String endTime;
    public int trigDelay;
    public int isPull;

    public String title;
    public String subTitle;
    public String icon;
    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String img5;
    public int remindShock;
    public int remindRing;
    public int force;
    public String newsType;
    public int newsId;

    public int targetType;
    public String targetValue;
    public String themeKey;
    public int targetCount;
    public String position;
    /** The intent a tap starts, as from Intent.toUri(0). */
    public String intentUri;

    /** The message's unread sticker count. */
    public int count;
    public int builtinType;
    public PushMessageUtils redDots;
}
