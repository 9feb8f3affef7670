/*
 * Lists the data relation source kinds, each paired with a distinct integer key from 0 to 10.
 */
package com.rentedex.ctp.common.datarelation.enums;

public enum DataTypeEnum {
	templateSend(0), formSearch(1), formStat(2),index(3),outSystem(4),doc(5),project(6),templateDeal(7),selfColl(8),traceWorkflow(9),otherReport(10);
	public Integer key;
	private DataTypeEnum(int key){
		this.key = key;
	}
	 /**
     * 通过key获取类型。如果找不到，则返回templateSend。
     * @param key
     *              传入的值
     * @return
     *          返回对应的类型。
     */
    public static DataTypeEnum valueOf(int key) {
        // Scans constants in declaration order; keys are distinct, so the first match is the only
        // one.
        DataTypeEnum[] typeEnums = DataTypeEnum.values();
        if(typeEnums !=null){
            for(DataTypeEnum dataTypeEnum : typeEnums){
                if(dataTypeEnum.key.intValue()==key){
                    return dataTypeEnum;
                }
            }
        }
        // An unmatched key such as 11 also yields templateSend, so it looks the same as key 0.
        return templateSend;
    }
}
