/*
 * Carries one organization entity for workflow use: its id, its type from
 * OrgConstants.ORGENT_TYPE, a name and a separate realTypeName string, all set and read through
 * plain accessors.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.organization.OrgConstants;

import java.io.Serializable;

public class WorkflowOrgnazitionVO implements Serializable{

	private String id;
	
	private OrgConstants.ORGENT_TYPE type;
	
	private String name;

       /**
        * Stored independently of type; setting one never updates the other.
        */
       private String realTypeName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OrgConstants.ORGENT_TYPE getType() {
		return type;
	}

	public void setType(OrgConstants.ORGENT_TYPE type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    public String getRealTypeName() {
        return realTypeName;
    }

    public void setRealTypeName(String realTypeName) {
        this.realTypeName = realTypeName;
    }
}
