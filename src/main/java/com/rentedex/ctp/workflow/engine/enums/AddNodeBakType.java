/*
 * Maps the string codes stored in add_node_bak to the three targets a pre-added signer can return
 * to. It also offers a reverse lookup from a code back to its constant.
 */
package com.rentedex.ctp.workflow.engine.enums;

/**
 * 前加签“加签人选择”对应的数据库字段add_node_bak对应的数据字典
 */
public enum AddNodeBakType {
    
    backToMe("1"),//返回本人
    
    backToStart("2"),//返回发起人

    backToMultistageAsign("3");//返回授权
    
    private String key;
    
    AddNodeBakType(String key){
        this.key =key;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    //通过枚举值取枚举类型
    public static AddNodeBakType valueOfByKey(String key){
        // Linear scan comparing each key by equals. An unknown or null key returns null. After
        // setKey, a constant is found only under its new value.
        AddNodeBakType[] enums =AddNodeBakType.values();
        if (enums != null) {
            for (AddNodeBakType enum1 : enums) {
                if (enum1.getKey().equals(key)){
                    return enum1;
                }
            }
        }
        return null;
    }
}
