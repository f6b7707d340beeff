/*
 * Maps a free-form product description to a short product family code.
 */
package com.syberel.app.topo.vo;

public enum ProductTypeEnum {
	    
	UPPER_CASE_ATN	("ATN"),
	UPPER_CASE_CX	("CX"),
	UPPER_CASE_BODE_B("NODEB"),
	UPPER_CASE_PTN	("PTN"),
    UPPER_CASE_RTN	("RTN");
    
    private final String typeValue;
    
    ProductTypeEnum(String typeValue){
        this.typeValue = typeValue;
    } 
    public static String getProduct(String productInfo){
    	
    	for(ProductTypeEnum typeEnum : values()){
    		// Constants are tried in declaration order and the first substring match wins, so
    		// "RTN950A" returns "RTN"; with no match the input comes back unchanged, and a null
    		// input throws NullPointerException.
    		if(productInfo.contains(typeEnum.typeValue)){
    			return typeEnum.typeValue;
    		}
    	}
    	return productInfo;
    }
    
}
