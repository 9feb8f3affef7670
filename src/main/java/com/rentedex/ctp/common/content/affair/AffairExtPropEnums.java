/*
 * Declares bare constants with no fields, constructors or methods, so each key carries only its
 * name and ordinal. Inserting a constant shifts the ordinals of every constant after it.
 */
package com.rentedex.ctp.common.content.affair;

/**
 * 各个模块扩展属性的枚举类
 *
 */
public enum AffairExtPropEnums {
    
    // 会议扩展属性
    meeting_emcee, meeting_place, meeting_record_state, meeting_emcee_id, meeting_videoConf,
    
    // 公文扩展属性
    edoc_edocMark, edoc_sendUnit, edoc_sendAccountId, edoc_lastOperateState, edoc_edocExSendRetreat, edoc_edocRecieveRetreat, edoc_edocRegisterRetreat,
    
    // 协同扩展属性
    processing_progress,
    
    // 栏目id
    spaceType,
    spaceId,
    typeId,
	
	// FORM表单的办理期限
	processPeriod,
	
	// 信息管理-信息审核状态上一节点信息
	info_magazineAuditState,
	;
    
}
