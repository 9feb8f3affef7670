/*
 * Fixed category ids for template trees, with negative keys for the edoc, public and personal
 * roots and positive ones for the rest. getKey and key both return the long id.
 */
package com.rentedex.ctp.common.template.enums;

public enum TemplateCategoryConstant {

	/** 公文默认模板type类（-2）（-1）*/
	edocRoot(-2),//公文模板的rootId
	edocSendRoot(19),//公文发文分类root
	edocRecRoot(20),//公文收文分类root
	edocSignRoot(21),//编辑点击签报按钮的预处理（发文模板签报分类root）
	
	publicRoot(-1), //公共模板
	personRoot(-3),// 个人模板
	
	recentDeal(10), // 最近办理
	recentCall(11), // 最近调用
	
	govdocRoot(400),
	govdocSendRoot(401),//政务公文发文分类root
	govdocRecRoot(402),//政务公文收文分类root
	govdocSignRoot(404),//编辑点击签报按钮的预处理（发文模板签报分类root）
	;

	 
	private long key;
	
	private TemplateCategoryConstant(long key) {
		this.key = key;
    }
	
    public long getKey() {
		return key;
	}

    public long key() {
		return key;
	}
}
