package com.brivovia.gamecenter.model;

/**
 * A screenshot in the app-intro gallery: its URL, position in the gallery and whether a tap opens it.
 */
public class IntroImage {

    private String url;
    private int position;
    private boolean clickAble;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isClickAble() {
        return clickAble;
    }

    public void setClickAble(boolean clickAble) {
        this.clickAble = clickAble;
    }
}
