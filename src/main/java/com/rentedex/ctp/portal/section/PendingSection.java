package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待办事项栏目：当前用户处于某状态的事项，每行标题（打开处理页）、发起人、收到时间。
 * 公文待办、已办、已发、跟踪栏目换状态、应用、名称与链接（state、apps、listType、labelKey）。
 */
public class PendingSection extends BaseSectionImpl {

    protected AffairManager affairManager;

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public String getId() {
        return "pendingSection";
    }

    public String getIcon() {
        return null;
    }

    protected String labelKey() {
        return "menu.collaboration.listPending";
    }

    protected StateEnum state() {
        return StateEnum.col_pending;
    }

    protected ApplicationCategoryEnum[] apps() {
        return null;
    }

    /** openFrom of the summary link and the method of the "more" list */
    protected String listType() {
        return "listPending";
    }

    protected String summaryLink(CtpAffair affair) {
        return "/collaboration/collaboration.do?method=summary&openFrom=" + listType() + "&affairId=" + affair.getId();
    }

    protected String moreLink() {
        return "/collaboration/collaboration.do?method=" + listType();
    }

    public String getBaseName() {
        return ResourceUtil.getString(labelKey());
    }

    public String getName(Map<String, String> preference) {
        String name = preference.get("columnsName");
        return Strings.isBlank(name) ? getBaseName() : name;
    }

    public Integer getTotal(Map<String, String> preference) {
        return new AffairCondition(AppContext.currentUserId(), state(), apps()).getPendingCount(affairManager);
    }

    public String getResolveFunction(Map<String, String> preference) {
        return "multiRowVariableColumnTemplete";
    }

    /** one page of the user's affairs; the panel track_catagory or importLevel narrows it */
    protected List<CtpAffair> querySectionAffair(Long memberId, FlipInfo fi, Map<String, String> preference) {
        AffairCondition condition = new AffairCondition(memberId, state(), apps());
        if (!narrow(condition, preference, state() == StateEnum.col_pending)) {
            return new ArrayList<CtpAffair>();
        }
        return condition.getSectionAffair(affairManager, state().key(), fi);
    }

    /** narrows the condition by the section's panel (preference); false when the panel has no value: nothing shows */
    public static boolean narrow(AffairCondition condition, Map<String, String> preference, boolean pending) {
        String panel = SectionUtils.getPanel("all", preference);
        if ("sources".equals(panel)) {
            condition.addSourceSearchCondition(preference, pending);
        } else if (!"all".equals(panel)) {
            String value = preference.get(panel + "_value");
            if (Strings.isBlank(value)) {
                return false;
            }
            if ("track_catagory".equals(panel)) {
                condition.addSearch(AffairCondition.SearchCondition.catagory, value, null);
            } else if ("importLevel".equals(panel)) {
                condition.addSearch(AffairCondition.SearchCondition.importLevel, value, null);
            } else if ("templete_pending".equals(panel)) {
                condition.addSearch(AffairCondition.SearchCondition.templete, value, null);
            }
        }
        return true;
    }

    public BaseSectionTemplete projection(Map<String, String> preference) {
        MultiRowVariableColumnTemplete c = new MultiRowVariableColumnTemplete();
        FlipInfo fi = new FlipInfo();
        fi.setNeedTotal(false);
        fi.setSize(c.getPageSize(preference)[0]);
        for (CtpAffair affair : querySectionAffair(AppContext.currentUserId(), fi, preference)) {
            MultiRowVariableColumnTemplete.Row row = c.addRow();
            MultiRowVariableColumnTemplete.Cell subject = row.addCell();
            subject.setCellContent(affair.getSubject());
            subject.setAlt(affair.getSubject());
            subject.setLinkURL(summaryLink(affair), BaseSectionTemplete.OPEN_TYPE.openWorkSpace);
            if (affair.getImportantLevel() != null && affair.getImportantLevel() > 1 && affair.getImportantLevel() < 6) {
                subject.addExtPreClasses("ico16 important" + affair.getImportantLevel() + "_16");
            }
            row.addCell().setCellContent(Functions.showMemberName(affair.getSenderId()));
            row.addCell().setCellContent(WFComponentUtil.getDateTime(
                    affair.getReceiveTime() == null ? affair.getCreateDate() : affair.getReceiveTime(), "yyyy-MM-dd HH:mm"));
        }
        c.addBottomButton("common_more_label", moreLink());
        c.setDataNum(fi.getSize());
        return c;
    }
}
