/*
 * Holds a nested enum of string codes for how to act when the current user has no authority at a
 * node, with a lookup from a code back to its constant. getKey and key return the same value.
 */
package com.rentedex.ctp.workflow.engine.enums;

public class BPMRentedexPolicyEnum {
    
    //无权操作处理策略 noAuthorityAction
    public static enum  NA{
        
        SelectPeople("0"),
        
        //代理他人
        Agent("1"),
        //跳过此节点
        AutoSkip("2"),
        //指定给可处理人员
        ToDesignatedPeople("3");
        
        private String key;
        
        NA(String key){
            this.key =key;
        }
        
        public String getKey() {
            return key;
        }
        
        public String key() {
            return key;
        }
        
    
        /**
         * 通过枚举值取枚举类型
         * @param key
         * @return
         */
        public static NA valueOfByKey(String key){
            // Returns the first constant whose key equals the argument, for example "3" gives
            // ToDesignatedPeople. An unknown or null key gives null.
            NA[] enums =NA.values();
            if (enums != null) {
                for (NA enum1 : enums) {
                    if (enum1.getKey().equals(key)){
                        return enum1;
                    }
                }
            }
            return null;
        }
    }
}
