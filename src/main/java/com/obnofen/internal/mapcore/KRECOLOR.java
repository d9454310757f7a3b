/*
 * RGBA color with each channel held as an int. Its fixed 16-byte form is four 4-byte values in r,
 * g, b, a order, and Serialize and Derialize must keep that order in step.
 */
package com.obnofen.internal.mapcore;

public class KRECOLOR {
    public int r;        ///< 红
    public int g;        ///< 绿
    public int b;        ///< 蓝
    public int a;        ///< 透明度
    
    /**
     * Alpha value used when a constructor is not given one.
     */
    static final int TRANSPARENTLEVEL = 255;	
    public KRECOLOR(){
    	a = TRANSPARENTLEVEL;
    }
    public KRECOLOR(int r0, int g0, int b0){
    	r = r0;
    	g = g0;
    	b = b0;
    	a = TRANSPARENTLEVEL;
    }
    public KRECOLOR(int r0, int g0, int b0, int a0){
    	r = r0;
    	g = g0;
    	b = b0;
    	a = a0;
    }
    /**
     * Four channels of four bytes each.
     */
    int getSize(){
    	return 16;
    }

    byte[] Serialize(byte[] pBuf, KInt iIndex) {
    	ByteUlit.putLong4(pBuf, r, iIndex);
    	ByteUlit.putLong4(pBuf, g, iIndex);
    	ByteUlit.putLong4(pBuf, b, iIndex);
    	ByteUlit.putLong4(pBuf, a, iIndex);
    	return pBuf;
    }
	
    KRECOLOR Derialize(byte[] pBuf, KInt iIndex) {
    	r = (int)ByteUlit.getLong4(pBuf, iIndex);
    	g = (int)ByteUlit.getLong4(pBuf, iIndex);
    	b = (int)ByteUlit.getLong4(pBuf, iIndex);
    	a = (int)ByteUlit.getLong4(pBuf, iIndex);
		return this;
    }		
}
