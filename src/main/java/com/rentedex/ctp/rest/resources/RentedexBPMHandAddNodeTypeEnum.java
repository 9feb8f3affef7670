/*
 * Three kinds of hand-added node, each with an int key: addNode 1, info 2, Assign 3. The key can
 * be read as an int or, through getKeyString, as text such as "3".
 */
package com.rentedex.ctp.rest.resources;

public enum RentedexBPMHandAddNodeTypeEnum {
	// 加签
	addNode(1),
	// 知会
	info(2),
	// 指派
	Assign(3);
	
	private int key;

	RentedexBPMHandAddNodeTypeEnum(int key) {
		this.key = key;
	}
	
	public int getKey() {
		return this.key;
	}
	
    public String getKeyString() {
        return String.valueOf(this.key);
    }
    
    /**
     * 获取Key, 与getKey() 相同.
     */
    public int key(){
        return key;
    }
    
	/**
	 * Linear search by key that overloads the built-in valueOf(String); an unknown key such as 4
	 * yields null instead of an exception.
	 */
	public static RentedexBPMHandAddNodeTypeEnum valueOf(int key) {
		RentedexBPMHandAddNodeTypeEnum[] es = RentedexBPMHandAddNodeTypeEnum.values();
		if(es != null) {
            for(RentedexBPMHandAddNodeTypeEnum e : es){
                if (e.getKey() == key) {
                    return e;
                }
            }
		}
		return null;
	}
}
