package com.bralerix.widget;

public class RatioImageView {
}
