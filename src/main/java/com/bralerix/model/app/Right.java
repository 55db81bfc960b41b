/*
 * Immutable pair of an image resource id and a text label, set by the constructor and read through
 * getters.
 */
package com.bralerix.model.app;

public class Right {

    private int mRightImgRes;
    private String mRightTxt;

    public Right(int rightImgRes, String rightTxt) {
        this.mRightImgRes = rightImgRes;
        this.mRightTxt = rightTxt;
    }

    public int getRightImgRes() {
        return mRightImgRes;
    }

    public String getRightTxt() {
        return mRightTxt;
    }

}
