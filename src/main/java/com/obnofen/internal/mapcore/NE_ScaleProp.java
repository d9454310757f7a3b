/*
 * Plain holder for one map scale entry: size, level, value, distance and name.
 */
package com.obnofen.internal.mapcore;

public class NE_ScaleProp  {	
	public int     iSize;
	public int     m_scale_level;
	public int     m_scale_value;
	public int     m_scale_distance;
	public String m_scale_Name;
	
}
