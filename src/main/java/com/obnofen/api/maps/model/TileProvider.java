package com.obnofen.api.maps.model;

/**
 * 瓦片图层.
 * 
 * 该接口用于定义地图元素要显示的地图瓦片数据提供者.
 * 
 */
public interface TileProvider {

	
	/**
	 * UrlTileProvider returns null when no tile could be fetched.
	 */
	Tile getTile(int x, int y, int zoom);
	 
	/**
	 *获得瓦片的宽度 单位像素
	 */
	int getTileWidth();
	/**
	 *获得瓦片的高度 单位像素
	 */

	int getTileHeight();
}
