/*
 * Describes a tile overlay shape built from a copy of its options; getSize gives the byte count
 * that Serialize writes for it.
 */
package com.obnofen.internal.mapcore;

import com.obnofen.internal.maps.model.KTileOverlayOptions;

import java.io.UnsupportedEncodingException;

public class MapOverlayShapeTile extends MapOverLayShape {
	public KTileOverlayOptions m_opt = null;
	
	public MapOverlayShapeTile(int id, KTileOverlayOptions options) {
		
		m_shape_type = NE_MapOverLayShape_Type.MapOverlay_Shape_Tile;
		m_i_shapid = id;
		// Built from the passed options, so this shape keeps its own instance.
		m_opt = new KTileOverlayOptions(options); 
		   
	}

	int getSize() {
		int size = 0;
		byte[] diskBytes = null;
		try {
			// The directory string takes its UTF-8 bytes plus a four-byte length field; if the
			// encoding throws, 0 is returned.
			diskBytes = m_opt.getDiskCacheDir().getBytes("UTF-8");
			size +=diskBytes.length + 4;
			// shape header plus tile size and cache settings
			size += 35;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Each put call writes at iIndex and moves it on, so the order here fixes the byte layout a
	 * reader must follow; the same pBuf is returned.
	 */
	byte[] Serialize(byte[] pBuf, KInt iIndex) {
		ByteUlit.putboolean(pBuf, m_b_visible, iIndex);
		ByteUlit.putFloat(pBuf, m_i_zindex, iIndex);
		ByteUlit.putLong4(pBuf, m_i_shapid, iIndex);
		ByteUlit.putLong4(pBuf, m_shape_type.value(), iIndex);
		
		ByteUlit.putLong4(pBuf, m_opt.getTileProvider().getTileHeight(), iIndex);
		ByteUlit.putLong4(pBuf, m_opt.getTileProvider().getTileWidth(), iIndex);
		ByteUlit.SerializeString(pBuf, m_opt.getDiskCacheDir(), iIndex);
		ByteUlit.putboolean(pBuf, m_opt.getDiskCacheEnabled(), iIndex);
		ByteUlit.putLong4(pBuf, m_opt.getDiskCacheSize(), iIndex);
		ByteUlit.putLong4(pBuf, m_opt.getMemCacheSize(), iIndex);
		ByteUlit.putboolean(pBuf, m_opt.getMemoryCacheEnabled(), iIndex);
		
		return pBuf;
	}

}
