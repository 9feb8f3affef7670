/*
 * Wraps a template with its success and total counts for display, building a ratio string once in
 * the constructor. The name, id and modify date are read from the wrapped template on each call,
 * and the name lookup may query the organization manager bean.
 */
package com.rentedex.ctp.workflow.simulation.vo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.Date;

public class TemplateExecuteRatio {
    private CtpTemplate template;
    private Long         sucess;
    private Long         total;
    private String       sucessRation;

    public TemplateExecuteRatio(CtpTemplate template, Long sucess, Long total) {
        super();
        this.template = template;
        // Null counts are stored as 0, so later reads never return null unless a setter passes
        // null.
        if (sucess == null) sucess = 0L;
        if (total == null) total = 0L;
        this.sucess = sucess;
        this.total = total;
        // Both counts zero gives "0"; otherwise, for example, sucess 3 and total 10 give "3/10",
        // and 0 and 5 give "0/5".
        if (Long.valueOf(0L).equals(sucess) && Long.valueOf(0L).equals(total))
            this.sucessRation = "0";
        else
            this.sucessRation = sucess + "/" + total;
    }

    public String getTemplateName() {
        String templateSubject = "";
        try {
            Long loginAccountId = AppContext.currentAccountId();
            // System templates of another account get that account's short name appended
            if (null != template.getOrgAccountId() && !loginAccountId.equals(template.getOrgAccountId())
                    && template.isSystem()) {
                OrgManager orgManager = ((OrgManager) AppContext.getBean("orgManager"));
                String shortName = orgManager.getAccountById(template.getOrgAccountId()).getShortName();
                templateSubject = template.getSubject() + "(" + shortName + ")";
            }
            else {
                templateSubject = template.getSubject();
            }
        }
        catch (BusinessException e) {
        }
        // If the account lookup throws BusinessException, the exception is swallowed and the
        // initial empty string is returned.
        return templateSubject;
    }

    public Long getTemplateId() {
        return template.getId();
    }

    public Long getSucess() {
        return sucess;
    }

    /**
     * The setters leave sucessRation unchanged, so it keeps the constructor's counts until
     * setSucessRation is called.
     */
    public void setSucess(Long sucess) {
        this.sucess = sucess;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public String getSucessRation() {
        return sucessRation;
    }

    public void setSucessRation(String sucessRation) {
        this.sucessRation = sucessRation;
    }

    public Date getModifyDate() {
        return template.getModifyDate();
    }
}
