package com.obnofen.internal.maps;

/**
 * 地图的可见区域
 */
public class KVisibleRegion {
}
