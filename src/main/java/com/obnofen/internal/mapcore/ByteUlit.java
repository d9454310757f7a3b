/*
 * Reads and writes primitive values and strings in a byte array in little-endian order, with the
 * least significant byte first. Every method takes a KInt as a shared cursor. Each call starts at
 * the cursor's position and moves the cursor past the bytes it used. So a sequence of put calls,
 * followed by the matching get calls in the same order, walks through one record. No bounds are
 * checked, so the caller must size the array first, for example with the getSize methods of the
 * record classes.
 */
package com.obnofen.internal.mapcore;

import java.io.UnsupportedEncodingException;

public class ByteUlit {
	
    /**
     * Scale for the fractional part in putFloat and putDouble: 10000 keeps four decimal digits.
     */
    static int s_FACTO = 10000;
	
	/**
	 * Returns the two bytes as a signed short widened to int, so bytes FF 7F give 32767 and FF FF
	 * give -1.
	 */
	public static int getShort2(byte[] bb,KInt kIndex) {
			int index = kIndex.IntVal(); 
	        short  sRet =   (short) ((bb[index + 1]&0xff) << 8 |
	        		     (bb[index + 0]&0xff));
	        index += 2;
	        kIndex.PutVal(index);
	        return sRet; 		
	}
	public static void putShort(byte[] b, short s,KInt kIndex) {
		int index = kIndex.IntVal();
	    b[index + 1] = (byte) (s >>8);
	    b[index + 0] = (byte) (s >> 0);
	    index += 2;
	    kIndex.PutVal(index);	
	}
	public static void putLong(byte[] bb, long x, KInt kIndex) {
		int index = kIndex.IntVal();
		bb[index + 7] = (byte) (x >> 56);
		bb[index + 6] = (byte) (x >> 48);
		bb[index + 5] = (byte) (x >> 40);
		bb[index + 4] = (byte) (x >> 32);
		bb[index + 3] = (byte) (x >> 24);
		bb[index + 2] = (byte) (x >> 16);
		bb[index + 1] = (byte) (x >> 8);
		bb[index + 0] = (byte) (x >> 0);
		index += 8;
		kIndex.PutVal(index);
	}
	public static long getLong(byte[] bb,KInt kIndex) {
		int index = kIndex.IntVal();
        long  lRet =   ((bb[index + 7]&0xffL) << 56) |
        		       ((bb[index + 6]&0xffL) << 48) |
        		       ((bb[index + 5]&0xffL) << 40) |
        		       ((bb[index + 4]&0xffL) << 32) |
        		       ((bb[index + 3]&0xffL) << 24) |
        		       ((bb[index + 2]&0xffL) << 16) |
        		       ((bb[index + 1]&0xffL) << 8) |
        		       (((bb[index + 0]&0xffL) << 0));
        index += 8;
        kIndex.PutVal(index);
        return lRet; 	
	}
	/**
	 * Only the low four bytes of x are written. Adding 2^32 to a negative value leaves those bytes
	 * unchanged, so -1 is stored as FF FF FF FF.
	 */
	public static void putLong4(byte[] bb, long x, KInt kIndex) {
		int index = kIndex.IntVal();
		if (x < 0)
			x +=  4294967296L;
		bb[index + 3] = (byte) (x >> 24);
		bb[index + 2] = (byte) (x >> 16);
		bb[index + 1] = (byte) (x >> 8);
		bb[index + 0] = (byte) (x >> 0);
		index += 4;
		kIndex.PutVal(index);
	}
	public static long getLong4(byte[] bb,KInt kIndex) {
		int index = kIndex.IntVal();
        long  lRet = ((bb[index + 3]&0xffL) << 24) |
        		     ((bb[index + 2]&0xffL) << 16) |
        		     ((bb[index + 1]&0xffL) << 8) |
        		     (((bb[index + 0]&0xffL) << 0));
        // Values above Integer.MAX_VALUE are made negative so the result is the signed 32-bit
        // value: FF FF FF FF reads back as -1.
        if(lRet > Integer.MAX_VALUE)
        	lRet -= 4294967296L;
        index += 4;
        kIndex.PutVal(index);
        return lRet; 	
	}
	
	public static void putChar(byte[] bb, char ch,KInt kIndex){
		int index = kIndex.IntVal();
		int temp=ch;     
	    for (int i=0;i<2;i++) {   
	        bb[index+i]=(byte) temp;  
	        temp=temp>>8;  
	    }   
	    index += 2;
	    kIndex.PutVal(index);
	}
	/**
	 * Combines the high byte at index + 1 and the low byte at index as unsigned values, which is
	 * the order putChar writes them in.
	 */
	public static char getChar(byte[] b,KInt kIndex) {
		int index = kIndex.IntVal();
	    int s = 0;
	    if(b[index + 1]>=0) s+= b[index + 1]; else s+= 256 + b[index + 1]; s *= 256;
	    if(b[index + 0]>=0) s+= b[index + 0]; else s+= 256 + b[index + 0];
	    char ch = (char)s;
	    index += 2;
	    kIndex.PutVal(index);
	    return ch;
	}
	/**
	 * This is not IEEE format. It stores the integer part and the fractional part times 10000,
	 * each truncated, as two 4-byte values. For 3.14159 it writes 3 and 1415, which getFloat reads
	 * back as 3.1415. For -2.5 it writes -2 and -5000. Integer parts outside the int range
	 * saturate in the cast.
	 */
	public static void putFloat(byte[] bb, float x, KInt kIndex){
        int iInteger = (int)x;
        int iDecimals = (int)((x - iInteger) * s_FACTO);
		putLong4(bb, iInteger, kIndex);
		putLong4(bb, iDecimals, kIndex);
				
	}
	public static float getFloat(byte[] b,KInt kIndex){
		
		int iInteger = (int)getLong4(b, kIndex);
		float fDecimals = ((float)(getLong4(b, kIndex)) / s_FACTO); 
		return iInteger + fDecimals;
	}
	
	/**
	 * Uses the same eight-byte layout as putFloat, so a value written by either one can be read by
	 * getFloat or getDouble.
	 */
	public static void putDouble(byte[] bb, double x, KInt kIndex){
        int iInteger = (int)x;
        int iDecimals = (int)((x - iInteger) * s_FACTO);
		putLong4(bb, iInteger, kIndex);
		putLong4(bb, iDecimals, kIndex);				
	}	
	
	public static double getDouble(byte[] b,KInt kIndex){
		
		int iInteger = (int)getLong4(b, kIndex);
		double dDecimals = ((double)(getLong4(b, kIndex)) / s_FACTO); 
		return iInteger + dDecimals;
	}
	
	/**
	 * Any nonzero byte reads as true.
	 */
	public static boolean getboolean(byte[] bb, KInt kIndex){
		int index = kIndex.IntVal();
		if(bb[index] != 0){
			index += 1;
			kIndex.PutVal(index);
			return true;
		}
		else{
			index += 1;
			kIndex.PutVal(index);
			return false;
		}
	}
	public static void putboolean(byte[] bb, boolean val,KInt kIndex){
		int index = kIndex.IntVal();
		bb[index] = (byte)(val == true ? 1:0);
		index += 1;
		kIndex.PutVal(index);
	
	}
	
    /**
     * Writes a 4-byte length followed by the UTF-8 bytes. Every Java platform supports UTF-8, so
     * the catch is not expected to run. If it did, nothing would be written and the cursor would
     * not move.
     */
    public static void SerializeString(byte[] bb, String str, KInt kIndex){
    	byte[] bytes = null;
    	int iStrSize = 0;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(bytes != null){
			iStrSize = bytes.length;
			putLong4(bb, iStrSize, kIndex);
			int index = kIndex.IntVal();
			System.arraycopy(bytes, 0, bb, index, iStrSize);
		   	index += iStrSize;
		   	kIndex.PutVal(index);			
		}
    }
	
    /**
     * Reads the 4-byte length and then that many bytes as UTF-8, leaving the cursor just past the
     * string. A length of zero gives an empty string.
     */
    public static String DerializeString(byte[] bb, KInt kIndex){
    	int iSize = (int)getLong4(bb, kIndex);
    	int index = kIndex.IntVal();
    	byte[] bytes = new byte[iSize];
    	System.arraycopy(bb, index, bytes, 0, iSize);
    	index += iSize;
    	String strRet = "";
    	try {
			strRet = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		kIndex.PutVal(index);
		return strRet;
    }
}
