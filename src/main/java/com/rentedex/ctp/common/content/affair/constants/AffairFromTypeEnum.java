/*
 * Maps affair source types to integer keys; the only constant, Col_Transfer, holds 1.
 */
package com.rentedex.ctp.common.content.affair.constants;

public enum AffairFromTypeEnum {
	
	Col_Transfer(1);

	private int key;

	AffairFromTypeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
    
    public int key() {
        return key;
    }
    
    // 按 key 查找的是 StateEnum，而不是本枚举
    static public StateEnum valueOf(int key) {
        // For key 1 the loop returns StateEnum.col_waitSend, not Col_Transfer; keys with no
        // StateEnum match give null.
        StateEnum[] enums = StateEnum.values();
        if (enums != null) {
            for (StateEnum item : enums) {
                if (item.getKey() == key) {
                    return item;
                }
            }
        }
        return null;
    }

}
