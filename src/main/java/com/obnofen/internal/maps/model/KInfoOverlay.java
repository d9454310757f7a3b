package com.obnofen.internal.maps.model;

/**
 * 带信息窗的覆盖物（标注）的基类
 */
public abstract class KInfoOverlay extends KShapeOverlay {
}
