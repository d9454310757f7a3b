/*
 * Geographic coordinate held as two long values. It converts in place between two integer scales
 * and has a fixed 8-byte form made of two 4-byte values.
 */
package com.obnofen.internal.mapcore;

public class KGEOCOORD {
    public long lLongitude;				/* 经度 */
    public long lLatitude;					/* 纬度 */
	public KGEOCOORD()
	{
		lLongitude = 0;
		lLatitude = 0;
	}
	public KGEOCOORD(long lLon, long lLat) {
		lLongitude = lLon;
		lLatitude = lLat;
	}
	
	/**
	 * Adds an offset to the longitude, then divides both values by 4, truncating. ChangeTo1024
	 * reverses this exactly only when the sums divide evenly. For example, longitude 0 becomes
	 * 36864000 and converts back to 0.
	 */
	public void ChangeTo256()
	{
		lLongitude = (lLongitude + 147456000l) / 4l;
		lLatitude = lLatitude / 4l;
	}
	
	public void ChangeTo1024()
	{
		lLongitude = lLongitude * 4l - 147456000l;
		lLatitude = lLatitude * 4l;
	}
    int getSize(){
    	return 8;
    }

    
    byte[] Serialize(byte[] pBuf, KInt iIndex) {
    	ByteUlit.putLong4(pBuf, lLongitude, iIndex);
    	ByteUlit.putLong4(pBuf, lLatitude, iIndex);
    	return pBuf;
    }
	
    KGEOCOORD Derialize(byte[] pBuf, KInt iIndex) {
    	lLongitude = ByteUlit.getLong4(pBuf, iIndex);
    	lLatitude = ByteUlit.getLong4(pBuf, iIndex);			
		return this;
    }
    
    @Override
    public boolean equals(Object o) {
    	if(o == null || !(o instanceof KGEOCOORD)) return false;
    	
    	KGEOCOORD crd = (KGEOCOORD)o;
    	if(lLatitude != crd.lLatitude)
    		return false;
    	if(lLongitude != crd.lLongitude)
    		return false;
    	   	
        return true;
    }  	

	
}
