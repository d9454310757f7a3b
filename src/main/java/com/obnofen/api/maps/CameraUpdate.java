/*
 * Wraps a KCameraUpdate as an opaque value built by package code.
 */
package com.obnofen.api.maps;

import com.obnofen.internal.maps.KCameraUpdate;

public final class CameraUpdate {
	KCameraUpdate mKCameraUpdate;

	CameraUpdate() {
	}

	CameraUpdate(KCameraUpdate kCameraUpdate) {
		mKCameraUpdate = kCameraUpdate;
		}	
}
