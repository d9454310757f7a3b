/*
 * Gives callers a handle to a tile layer held by the internal overlay manager, tied to it by a
 * numeric id assigned at creation. The first call resolves the internal tile overlay by the id's
 * string form and caches it. Later calls forward cache clearing, zIndex and visibility to it,
 * doing nothing or returning 0 or false while unresolved. remove() also unregisters the layer's
 * tile provider before detaching the layer and clearing the cache.
 */
package com.obnofen.api.maps.model;

import com.obnofen.internal.maps.model.KOverlayManager;
import com.obnofen.internal.maps.model.KTileOverlay;

public final class TileOverlay {

    /**
     * Cached internal tile overlay; null until found and again after remove().
     */
    KTileOverlay mkTileOverlay = null;

    /**
     * Assigned once per instance; the string form is the key used for lookup and equality.
     */
    Integer mId = KOverlayManager.assignId();

    TileOverlay() {
        super();
    }

    /**
     * Consults the manager only while the cache is null, so an unresolved layer is retried on each
     * call, while a resolved one is reused.
     */
    private boolean findTileOverlay() {
        if (mkTileOverlay == null) {
            mkTileOverlay = (KTileOverlay) KOverlayManager.getInstance()
                .findOverlay(getId());
        }
        if (mkTileOverlay != null) {
            return true;
        }
        return false;
    }

    /**
     * 通知底层清除瓦片图缓存
     */
    public void clearTileCache() {
        // Does nothing when the layer is not found.
        if (findTileOverlay()) {
            mkTileOverlay.clearTileCache();
        }
    }

    /**
     * 得到覆盖物的ZIndex信息
     *
     * @return zIndex
     */
    public float getZIndex() {
        if (findTileOverlay()) {
            return mkTileOverlay.getZIndex();
        }
        // 0 also results from a found layer whose zIndex is 0.
        return 0;
    }

    /**
     * 设置ZIndex值
     *
     * @param zIndex zIndex值
     */
    public void setZIndex(float zIndex) {
        if (findTileOverlay()) {
            mkTileOverlay.setZIndex(zIndex);
        }
    }

    /**
     * 获取可见属性
     *
     * @return 可见属性
     */
    public boolean isVisible() {
        if (findTileOverlay()) {
            return mkTileOverlay.isVisible();
        }
        return false;
    }

    /**
     * 设置可见属性
     *
     * @param visible 可见性
     */
    public void setVisible(boolean visible) {
        if (findTileOverlay()) {
            mkTileOverlay.setVisible(visible);
        }
    }

    /**
     * 获取瓦片图图层的Id
     *
     * @return 瓦片图图层的Id
     */
    public String getId() {

        return mId.toString();
    }

    /**
     * 移除Overlay
     */
    public void remove() {
        if (findTileOverlay()) {
            // The tile provider is registered under the internal overlay's id.
            KOverlayManager.getInstance().removeTileProvider(mkTileOverlay.getId());
            // Runs after the provider removal, which reads its key from this same cached object.
            mkTileOverlay.remove();
        }
        // Both overlay entries are removed even if the overlay was never found.
        KOverlayManager.getInstance().removeOverlay(getId());
        KOverlayManager.getInstance().removeOverlay(this);
        // Clearing the cache makes any later call perform a fresh lookup.
        mkTileOverlay = null;
    }

    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // Seed 17 and prime 37 give 629 + id, e.g. id 8 gives 637.
        result = prime * result + mId;
        return result;
    }

    /**
     * 判断两个瓦片图图层是否相等
     *
     * @param overlay 将要对比的覆盖物
     * @return 是否相等
     */
    public boolean equals(Object overlay) {
        if (overlay == null) {
            return false;
        }
        if (overlay instanceof TileOverlay) {
            TileOverlay other = (TileOverlay) overlay;
            // Equality compares id strings only, matching hashCode.
            return other.getId().equals(getId());
        }
        return false;
    }

}
