/*
 * Mutable float holder, so a method can hand a float back through its argument.
 */
package com.obnofen.internal.mapcore;

public class KFloat {

    private float value;
    
	public KFloat(float fValue){
		value = fValue;
	}
	
    public float FloatVal(){
    	return value;
    }
    
    public void PutVal(float fValue){
    	value = fValue;
    }
}
