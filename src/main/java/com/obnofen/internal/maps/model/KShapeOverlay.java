package com.obnofen.internal.maps.model;

/**
 * 由渲染器绘制、由触摸层做点击检测的矢量覆盖物的基类
 */
public abstract class KShapeOverlay extends KOverlay {
}
