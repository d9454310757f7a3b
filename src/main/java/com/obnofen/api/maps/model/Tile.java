package com.obnofen.api.maps.model;

/**
 * TileProvider提供的一张瓦片图
 */
public final class Tile {

    /**
     * 瓦片宽度（像素）
     */
    public final int width;
    /**
     * 瓦片高度（像素）
     */
    public final int height;
    /**
     * 瓦片图片数据，为空表示没有瓦片
     */
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
