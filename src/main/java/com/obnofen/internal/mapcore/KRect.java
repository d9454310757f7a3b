/*
 * Rectangle of four long edges that serializes to 16 bytes as 4-byte values in top, left, bottom,
 * right order. Only the low 32 bits of each edge are written and reads sign-extend, so edges
 * outside the int range do not round-trip.
 */
package com.obnofen.internal.mapcore;

public class KRect implements java.io.Serializable {

    public long iTop = 0;        //矩形的最上边缘坐标;
    public long iLeft = 0;        //矩形的最左边缘坐标;
    public long iBottom = 0;        //矩形的最下边缘坐标;
    public long iRight = 0;        //矩形的最最右边缘坐标;
    int getSize(){
    	return 16;
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
    	ByteUlit.putLong4(pBuf, iTop, iIndex);
    	ByteUlit.putLong4(pBuf, iLeft, iIndex);
    	ByteUlit.putLong4(pBuf, iBottom, iIndex);
    	ByteUlit.putLong4(pBuf, iRight, iIndex);
    	return pBuf;
    }
	
    public KRect Derialize(byte[] pBuf, KInt iIndex) {
    	iTop = ByteUlit.getLong4(pBuf, iIndex);
    	iLeft = ByteUlit.getLong4(pBuf, iIndex);
    	iBottom = ByteUlit.getLong4(pBuf, iIndex);
    	iRight = ByteUlit.getLong4(pBuf, iIndex);			
		return this;
    }   
    
    /**
     * Uses only iLeft. This stays consistent with equals, which requires all four edges to match,
     * so equal rectangles always hash alike.
     */
    @Override
    public int hashCode() {
    	return (int) iLeft;
    }	
    
    @Override
    public boolean equals(Object o) {
    	if(o == null || !(o instanceof KRect)) return false;
    	return (iTop == ((KRect) o).iTop && iBottom == ((KRect) o).iBottom  && iLeft == ((KRect) o).iLeft  && iRight == ((KRect) o).iRight);
    }	

}
