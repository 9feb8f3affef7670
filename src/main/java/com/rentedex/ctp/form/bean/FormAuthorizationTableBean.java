/*
 * Records whether rows may be added to and deleted from one detail table, and writes these flags
 * as JSON or as a self-closing SlaveTable element.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.util.StringUtils;

/**
 * 明细表权限
 *
 */
public class FormAuthorizationTableBean extends BasePO {
    private static final long serialVersionUID = -3365928387857529522L;
    /**
     * Name of the detail table; toXML4Resource writes attributes only when it is non-null.
     */
    String tableName;
    boolean allowAdd;
    boolean allowDelete;
    
    public FormAuthorizationTableBean(String tableName, boolean allowAdd, boolean allowDelete) {
        // id starts at 0; toJSON calls id.longValue(), so id must stay non-null.
        this.id = 0L;
        this.tableName = tableName;
        this.allowAdd = allowAdd;
        this.allowDelete = allowDelete;
    }
    
    @Override
    public String toJSON() {
    	DataContainer dc = new DataContainer();
    	dc.add("id", this.id.longValue());
    	dc.add("tableName", this.tableName);
    	dc.add("allowAdd", this.allowAdd);
    	dc.add("allowDelete", this.allowDelete);
    	return dc.getJson();
    }

    public String toXML4AppMain(int aSpace) throws Exception {
        return null;
    }
    
    public String toXML4Resource(int aSpace) throws BusinessException {
        StringBuilder str = new StringBuilder();
        str.append(StringUtils.space(aSpace));
        str.append("<SlaveTable ");
        
        // Without a table name the output is a bare SlaveTable tag with no attributes; the flags
        // are written as the literals true or false.
        if(this.tableName != null) {
            str.append("name=\"" + tableName + "\" ");
            str.append("allowadd=\"" + this.allowAdd + "\" ");
            str.append("allowdelete=\"" + this.allowDelete + "\" ");
        }
        str.append("/>\r\n");
        return str.toString();
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public boolean isAllowAdd() {
        return allowAdd;
    }
    
    public void setAllowAdd(boolean allowAdd) {
        this.allowAdd = allowAdd;
    }
    
    public boolean isAllowDelete() {
        return allowDelete;
    }
    
    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }
}
