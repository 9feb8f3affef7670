package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;

/** 公文待办栏目：当前用户待办的公文（发文、收文、签报、登记、分发）。 */
public class PendingEdocSection extends PendingSection {

    public String getId() {
        return "pendingEdocSection";
    }

    protected String labelKey() {
        return "pending.edoc.label";
    }

    protected ApplicationCategoryEnum[] apps() {
        return new ApplicationCategoryEnum[] { ApplicationCategoryEnum.edoc, ApplicationCategoryEnum.edocSend, ApplicationCategoryEnum.edocRec,
                ApplicationCategoryEnum.edocSign, ApplicationCategoryEnum.edocRegister, ApplicationCategoryEnum.edocRecDistribute };
    }

    protected String summaryLink(CtpAffair affair) {
        return "/edocController.do?method=detailIFrame&from=Pending&affairId=" + affair.getId();
    }

    protected String moreLink() {
        return "/govdoc/govdoc.do?method=index&listType=listPendingAllRoot";
    }
}
