package com.obnofen.api.maps.model;

/**
 * 实时路况图层的颜色（ARGB）：拥堵、严重拥堵、缓行、畅通
 */
public class MyTrafficStyle {

    private int congestedColor;
    private int seriousCongestedColor;
    private int slowColor;
    private int smoothColor;

    public int getCongestedColor() {
        return congestedColor;
    }

    public void setCongestedColor(int congestedColor) {
        this.congestedColor = congestedColor;
    }

    public int getSeriousCongestedColor() {
        return seriousCongestedColor;
    }

    public void setSeriousCongestedColor(int seriousCongestedColor) {
        this.seriousCongestedColor = seriousCongestedColor;
    }

    public int getSlowColor() {
        return slowColor;
    }

    public void setSlowColor(int slowColor) {
        this.slowColor = slowColor;
    }

    public int getSmoothColor() {
        return smoothColor;
    }

    public void setSmoothColor(int smoothColor) {
        this.smoothColor = smoothColor;
    }
}
