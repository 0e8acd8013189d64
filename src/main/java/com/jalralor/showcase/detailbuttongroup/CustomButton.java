package com.jalralor.showcase.detailbuttongroup;

/**
 * One action of a detail screen's button grid: a picture (a drawable resource) and a label.
 */
public abstract class CustomButton {

    public abstract int getPicture();

    public abstract String getLabel();
}
