/*
 * Tile layer overlay whose overlay id, assigned at construction, also serves as the string key of
 * its tile provider. Options are stored as a copy, and their visibility and z-index are pushed to
 * the base overlay.
 */
package com.obnofen.internal.maps.model;

/**
 * @cn 瓦片图层覆盖物，瓦片由其TileProvider提供.
 */
public class KTileOverlay extends KShapeOverlay {

	/**
	 * Null until setTileOverlayOptions runs.
	 */
	public KTileOverlayOptions m_Options = null;

	public KTileOverlay() {
		super();
		setOverlayId(assignedId());
	}

	/**
	 * A copy of the options is stored. Visibility and z-index are then applied to the base
	 * overlay.
	 */
	public void setTileOverlayOptions(KTileOverlayOptions options) {
		m_Options = new KTileOverlayOptions(options);
		setVisible(options.isVisible());
		setZIndex(options.getZIndex());
	}

	/**
	 * The tile provider is registered and looked up under this id.
	 */
	public String getId() {
		return String.valueOf(getOverlayId());
	}

	public void clearTileCache() {
		clearCache();
	}
}
