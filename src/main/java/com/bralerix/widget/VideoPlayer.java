package com.bralerix.widget;

public class VideoPlayer {
}
