/*
 * Mutable long holder, used mainly as the read/write cursor that ByteUlit advances. IntVal keeps
 * only the low 32 bits, so 4294967297 reads as 1.
 */
package com.obnofen.internal.mapcore;

public class KInt {

	    private long value;

	    public KInt(int iValue){
	    	value = iValue;
	    }
	    public KInt(long iValue){
	    	value = iValue;
	    }	 
	    
	    public int IntVal(){
	    	return (int) value;
	    }
	    
	    public long LongVal(){
	    	return value;
	    }
	    
	    public void PutVal(int iValue){
	    	value = iValue;
	    }
	    
	    public void PutVal(long iValue){
	    	value = iValue;
	    }

}
