/*
 * Point whose two ints are written and read as consecutive 4-byte values. getSize reports those 8
 * bytes, and Derialize fills this object and returns it.
 */
package com.obnofen.internal.mapcore;

public class KPoint {
	public int iX = 0;
    public int iY = 0;
    int getSize(){
    	return 8;
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
    	ByteUlit.putLong4(pBuf, iX, iIndex);
    	ByteUlit.putLong4(pBuf, iY, iIndex);
    	return pBuf;
    }
	
    KPoint Derialize(byte[] pBuf, KInt iIndex) {
    	iX = (int)ByteUlit.getLong4(pBuf, iIndex);
    	iY = (int)ByteUlit.getLong4(pBuf, iIndex);			
		return this;
    }		
}
