/*
 * Flat description of one workflow node, as held in the added-node list of BPMChangeMergeVO, which
 * keys its lookup map on getId. Apart from the boolean isAdded, every property is a String passed
 * through unchanged, with no parsing, validation or defaults, so all start null. The class defines
 * no equals or hashCode, so list lookups match by identity.
 */
package com.rentedex.ctp.workflow.vo;

/**
 * Vo  form新增节点数据结构
 */
public class BPMNewNodeVO {
    
    /**
     * 是否允许删除
     */
    private String DR;

    /**
     * 是否动态新增
     */
    private boolean isAdded;
    
    /**
     * 从哪个节点ID
     */
    private String addedFromId;
    
	/**
     * <bpm:ActivityId>element id</bpm:ActivityId>      
     */
    private String id ;

    /**
     * <bpm:name>bpm_actvity name</bpm:name>      
     */
    private String name ;

	/**
     * <bpm:ProcessId>pol id</bpm:ProcessId>      
     */
    private String polId ;

    /**
     * <bpm:ProcessName>pol name</bpm:ProcessName>      
     */
    private String polName ;

    /**
     * <bpm:performerModule>element permission</bpm:performerModule>      
     */
    private String prmd ;
    
    /**
     * <bpm:disagreeTAT></bpm:disagreeTAT>      
     */
    private String dltm ;
    
    /**
     * <bpm:tat></bpm:tat>      
     */
    private String rdtm ;
    
	/**
     * <bpm:formApp>form appHistoryId</bpm:formApp>      
     */
    private String formApp ;
    
    /**
     * 表单字段权限
     */
    private String formViewOperation;
    
    /**
     * <bpm:fr>from Element Id</bpm:fr>      
     */
    private String fr ;

    /**
     * 来源类型
     */
    private String fromType ;

    /**
     * <bpm:eleId>from Element Id</bpm:eleId>      
     */
    private String eleId ;

    /**
     * <bpm:eleName>form Name</bpm:eleName>      
     */
    private String eleName ;

    /**
     * 元素类型
     */
    private String eleType ;

    /**
     * <bpm:rname>element roleName</bpm:rname>      
     */
    private String rname ;

    /**
     * <bpm:accId>account id</bpm:accId>      
     */
    private String accId ;   
     
   
	/**
     *方向标识
     */
    private String inclch;
 
    
    /**
     * 起始节点
     */
	private String startAnd;
    
	/**
     * 单人多人匹配
     */
	private String parall;

    public String getDR() {
		return DR;
	}

	public void setDR(String dR) {
		DR = dR;
	}

	/**
	 * Reports the isAdded flag, false until setAdded(true) is called.
	 */
	public boolean isAdded() {
		return isAdded;
	}

	/**
	 * Under JavaBeans naming this pairs with isAdded() as a boolean property named added.
	 */
	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public String getAddedFromId() {
		return addedFromId;
	}

	public void setAddedFromId(String addedFromId) {
		this.addedFromId = addedFromId;
	}

	public String getId() {
		return id;
	}

	/**
	 * BPMChangeMergeVO files the VO in nodesMap under the id it has when added; calling setId
	 * afterwards leaves that entry under the old id, so a later delete by the new id is recorded
	 * as a deletion instead of cancelling the addition.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPolId() {
		return polId;
	}

	public void setPolId(String polId) {
		this.polId = polId;
	}

	public String getPolName() {
		return polName;
	}

	public void setPolName(String polName) {
		this.polName = polName;
	}

	public String getPrmd() {
		return prmd;
	}

	public void setPrmd(String prmd) {
		this.prmd = prmd;
	}

	public String getDltm() {
		return dltm;
	}
    
	public void setDltm(String dltm) {
		this.dltm = dltm;
	}

	public String getRdtm() {
		return rdtm;
	}

	public void setRdtm(String rdtm) {
		this.rdtm = rdtm;
	}

	public String getFormApp() {
		return formApp;
	}

	public void setFormApp(String formApp) {
		this.formApp = formApp;
	}

	public String getFr() {
		return fr;
	}

	/**
	 * fr and eleId are separate fields even though both are documented as the from element id;
	 * neither setter copies into the other.
	 */
	public void setFr(String fr) {
		this.fr = fr;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getEleId() {
		return eleId;
	}

	public void setEleId(String eleId) {
		this.eleId = eleId;
	}

	public String getEleName() {
		return eleName;
	}

	public void setEleName(String eleName) {
		this.eleName = eleName;
	}

	public String getEleType() {
		return eleType;
	}

	public void setEleType(String eleType) {
		this.eleType = eleType;
	}

	public String getRname() {
		return rname;
	}

	/**
	 * Stores the role name argument in rname unchanged.
	 */
	public void setRname(String roleName) {
		this.rname = roleName;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getInclch() {
		return inclch;
	}

	public void setInclch(String inclch) {
		this.inclch = inclch;
	}

	public String getStartAnd() {
		return startAnd;
	}

	public void setStartAnd(String startAnd) {
		this.startAnd = startAnd;
	}

	public String getParall() {
		return parall;
	}

	public void setParall(String parall) {
		this.parall = parall;
	}

	public String getFormViewOperation() {
		return formViewOperation;
	}

	public void setFormViewOperation(String formViewOperation) {
		this.formViewOperation = formViewOperation;
	}
	
	
}
