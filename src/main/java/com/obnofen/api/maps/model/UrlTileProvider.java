/*
 * Builds tiles from images fetched over HTTP. A subclass supplies only getTileUrl, and the width
 * and height fixed at construction are reused for every request and every tile. getTile gives null
 * when the fetch throws or returns no bytes.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.driver.base.HttpTool;

import java.net.URL;

public abstract class  UrlTileProvider  implements TileProvider{
	private final int m_width;
	private final int m_height;

	public UrlTileProvider(int width, int height) {
		m_width = width;
		m_height = height;

	}

	/**
	 *   获取瓦片URL地址
	 */
	public abstract URL getTileUrl(int x, int y, int zoom);

	@Override
	public Tile getTile(int x, int y, int zoom) {
		// A null URL from the subclass makes url.toString() throw inside the try, so the tile
		// comes back null.
		URL url = getTileUrl(x, y, zoom);
		Tile tile = null;
		
		byte[] b_body = new byte[0];
		byte[] b_data = null;
		HttpTool tool = new HttpTool();

		try {
			b_data = tool.executeHttpGet(url.toString(), m_width, m_height, b_body);
			if (b_data != null && b_data.length != 0) {
			  tile = new Tile(m_width, m_height, b_data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tile;
	}

	@Override
	public int getTileWidth() {
		return m_width;
	}

	@Override
	public int getTileHeight() {
		return m_height;
	}

	
}
