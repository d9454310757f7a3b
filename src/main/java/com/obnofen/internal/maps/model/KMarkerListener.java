package com.obnofen.internal.maps.model;

/**
 * @cn 标记（Marker）覆盖物的监听器.
 * 
 */
public interface KMarkerListener extends KOverlayListener {
	
	/**
	 * @en Listening information window show status changed.
	 * @cn 监听标记覆盖物是否显示信息窗口状态的改变.
	 * @param id
	 *            The overlay id. 覆盖物ID
	 */
	public void InfoWindowShowStatusChanged(int id);

	
	/**
	 * @en Listening rotate angle changed.
	 * @cn 监听标记覆盖物自转角度的改变.
	 * @param id
	 *            The overlay id. 覆盖物ID
	 */
	public void RotateAngleChanged(int id);
	
	
	/**
	 * @en Listening the information window content changed.
	 * @cn 监听标记覆盖物信息窗口内容的改变.
	 * @param id
	 *            The overlay id. 覆盖物ID
	 */
	public void InfoWindowContentChanged(int id);
	
	/**
	 * @en Listening position changed.
	 * @cn 监听标记覆盖物位置的改变.
	 * @param id
	 *            The overlay id. 覆盖物ID
	 */
	public void PositionChanged(int id);
	
	
	/**
	 * @en Listening stop marker animation. 
	 * @cn 监听标记覆盖物停止动画.
	 * @param id
	 *            The overlay id. 覆盖物ID
	 */
	public void stopMarkerAnimates(int id);
}
