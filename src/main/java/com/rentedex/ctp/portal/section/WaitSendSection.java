/*
 * Builds the portal section that lists the current user's affairs in the col_waitSend state, for
 * both the desktop portal and the mobile client. projection and mProjection each create a FlipInfo
 * page request and an AffairCondition and pass them to querySectionAffair. That method filters by
 * the current member and the section's panel preference, then loads the page through the injected
 * AffairManager. On the desktop path, getTemplete turns the affairs into a
 * MultiRowVariableColumnTemplete with subject, time, state and category cells and per-application
 * links chosen from the user's resource codes; the mobile path builds an MListTemplete row by row
 * itself. setAffairManager must have run before either projection, since the query passes that
 * manager on.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.ApplicationSubCategoryEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete;
import com.rentedex.ctp.portal.section.templete.mobile.MListTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class WaitSendSection extends BaseSectionImpl {
    /**
     * Used only to log a failed title encoding in projection.
     */
    private static final Logger LOGGER = Logger.getLogger(WaitSendSection.class);
    /**
     * Set through setAffairManager and read only in querySectionAffair, where it is handed to
     * AffairCondition.getSectionAffair.
     */
    private AffairManager affairManager;

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public String getId() {
        return "waitSendSection";
    }

    /**
     * The checks run in a fixed order: a group admin is refused first, even if they are also a V5
     * member or hold the resource code. After that a V5 member always qualifies, and anyone else
     * needs admin status or the F01_listWaitSend resource code.
     */
    public boolean isAllowUsed() {
        User user = AppContext.getCurrentUser();
        if (AppContext.isGroupAdmin()) {
            return false;
        }
        if (user.isV5Member()) {
            return true;
        }
        return AppContext.isAdmin() || AppContext.hasResourceCode("F01_listWaitSend");
    }

    public String getBaseName() {
        return ResourceUtil.getString("menu.collaboration.listWaitsend");
    }

    /**
     * The columnsName preference serves as a custom title when it is non-blank; otherwise the
     * result is the same localized menu label as getBaseName. projection URL-encodes this result
     * into its more link.
     */
    public String getName(Map<String, String> map) {
        String name = map.get("columnsName");
        if (Strings.isBlank(name)) {
            return ResourceUtil.getString("menu.collaboration.listWaitsend");
        }
        return name;
    }

    /**
     * Returns null, so this section supplies no item total; both query paths also set needTotal to
     * false.
     */
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public String getIcon() {
        return "waitSend";
    }

    /**
     * Desktop rendering: defaults the row list, sizes the page, queries the affairs and builds the
     * rows in getTemplete. It then attaches a more button whose URL carries the fragment, ordinal,
     * row list and encoded title, so the full list page receives the same columns and heading.
     */
    public BaseSectionTemplete projection(Map<String, String> preference) {
        String rowStr = preference.get("rowList");
        // This default always names four columns, while getTemplete picks only three for users who
        // are not V5 members; the default here is used only in the more link.
        if (Strings.isBlank(rowStr)) {
            rowStr = "subject,receiveTime,state,category";
        }
        AffairCondition condition = new AffairCondition();
        FlipInfo fi = new FlipInfo();
        fi.setNeedTotal(false);
        String count = preference.get("count");
        int coun = 8;
        if (Strings.isNotBlank(count)) {
            coun = Integer.parseInt(count);
        }
        MultiRowVariableColumnTemplete c = new MultiRowVariableColumnTemplete();
        // The page size is the first entry returned by the template's getPageSize for this
        // preference map; the same value is recorded on the returned template through setDataNum.
        int[] pageSizes = c.getPageSize(preference);
        coun = pageSizes[0];
        fi.setSize(coun);
        List<CtpAffair> affairs = querySectionAffair(condition, fi, preference);
        String s = "";
        // UTF-8 is a charset every Java platform must support, so the catch only logs and leaves s
        // empty. Spaces become plus signs, for example the title "Wait Send" becomes "Wait+Send".
        try {
            s = URLEncoder.encode(getName(preference), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("", e);
        }
        MultiRowVariableColumnTemplete c2 = getTemplete(c, affairs, preference);
        // The more URL carries fragmentId from the entityId preference, the ordinal preference,
        // the unencoded row list and the encoded title. With the default row list it contains
        // rowStr=subject,receiveTime,state,category.
        c2.addBottomButton("common_more_label", "/portalAffair/portalAffairController.do?method=moreWaitSend&fragmentId=" + preference.get(PortletPropertyContants.PropertyName.entityId.name()) + "&ordinal=" + preference.get(PortletPropertyContants.PropertyName.ordinal.name()) + "&rowStr=" + rowStr + "&columnsName=" + s);
        c2.setDataNum(coun);
        return c2;
    }

    /**
     * Mobile rendering: requests page 1, sized by SectionUtils.getSectionCount, and sets vjoin on
     * the condition. Each affair becomes a list row with subject, optional importance icon,
     * summary link, formatted creation date and sender name. Every row is marked read, and the
     * more link opens the full list in the mobile collaboration pages.
     */
    public BaseSectionTemplete mProjection(Map<String, String> preference) {
        FlipInfo fi = new FlipInfo();
        AffairCondition condition = new AffairCondition();
        Integer count = SectionUtils.getSectionCount(3, preference);
        fi.setPage(1);
        fi.setSize(count);
        fi.setNeedTotal(false);
        // Only the mobile query sets vjoin; the desktop path never touches it on its condition.
        condition.setVjoin(true);
        List<CtpAffair> affairs = querySectionAffair(condition, fi, preference);
        String moreLink = "/rentedex/m3/apps/v5/collaboration/html/colAffairs.html?openFrom=listWaitSend&VJoinOpen=VJoin";
        MListTemplete c = new MListTemplete();
        // An empty result gives a template with no rows, but the more link is still attached
        // below.
        if (Strings.isNotEmpty(affairs)) {
            for (CtpAffair affair : affairs) {
                MListTemplete.Row row = c.addRow();
                row.setSubject(affair.getSubject());
                // Only levels 2 through 5 get an icon; for example level 3 becomes "important-3",
                // while level 1, level 6 or a null level gets none.
                if (affair.getImportantLevel() != null && affair.getImportantLevel().intValue() > 1 && affair.getImportantLevel().intValue() < 6) {
                    row.setIcon("important-" + affair.getImportantLevel());
                }
                // The millisecond timestamp makes each generated link differ from those of earlier
                // renders.
                row.setLink("/rentedex/m3/apps/v5/collaboration/html/details/summary.html?affairId=" + affair.getId() + "&openFrom=listWaitSend&VJoinOpen=VJoin&summaryId=" + affair.getObjectId() + "&r=" + System.currentTimeMillis());
                row.setCreateDate(MListTemplete.showDate(affair.getCreateDate()));
                String memberName = Functions.showMemberName(affair.getSenderId());
                // Falls back to the affair's extProps text, or an empty string, only when no
                // member name resolved and the sender id is null or -1. A real sender id with no
                // resolvable name leaves the name null.
                if (memberName == null && (affair.getSenderId() == null || affair.getSenderId().longValue() == -1)) {
                    memberName = Strings.escapeNULL(affair.getExtProps(), "");
                }
                row.setCreateMember(memberName);
                row.setReadFlag("true");
            }
        }
        c.setMoreLink(moreLink);
        return c;
    }

    /**
     * Mutates the given condition: it always sets memberId to the current user, then adds at most
     * one search filter taken from the panel preference before querying the col_waitSend state
     * with the caller's paging. Panel "all" filters on the waitsend_catagory_all category,
     * "sources" delegates to addSourceSearchCondition, and any other panel reads its value from
     * the key panel + "_value".
     */
    private List<CtpAffair> querySectionAffair(AffairCondition affairCondition, FlipInfo fi, Map<String, String> preference) {
        Long memberId = AppContext.getCurrentUser().getId();
        affairCondition.setMemberId(memberId);
        String panel = SectionUtils.getPanel("all", preference);
        if (!"all".equals(panel)) {
            if (!Strings.isNotBlank(panel) || !"sources".equals(panel)) {
                // For example, panel "importLevel" reads the preference "importLevel_value". A
                // blank value returns an empty list without querying at all.
                String tempStr = preference.get(panel + "_value");
                if (!Strings.isNotBlank(tempStr)) {
                    return new ArrayList<>();
                }
                // Panel names other than track_catagory and importLevel add no search, so the
                // query is filtered only by member and state.
                if ("track_catagory".equals(panel)) {
                    affairCondition.addSearch(AffairCondition.SearchCondition.catagory, tempStr, null);
                } else if ("importLevel".equals(panel)) {
                    affairCondition.addSearch(AffairCondition.SearchCondition.importLevel, tempStr, null);
                }
            } else {
                affairCondition.addSourceSearchCondition(preference, false);
            }
        } else {
            affairCondition.addSearch(AffairCondition.SearchCondition.catagory, "waitsend_catagory_all", null);
        }
        return affairCondition.getSectionAffair(this.affairManager, StateEnum.col_waitSend.key(), fi);
    }

    /**
     * Appends one row per affair to the given template and returns that same instance. The rowList
     * preference decides which cells exist. Each cell's content, link and icons come from the
     * affair's application, sub-application and state, and from the user's resource codes.
     */
    private MultiRowVariableColumnTemplete getTemplete(MultiRowVariableColumnTemplete c, List<CtpAffair> affairs, Map<String, String> preference) {
        User user = AppContext.getCurrentUser();
        isG6Version();
        // width defaults to 10 and is used only when mergeSubjectWithForwardMembers builds the
        // subject text.
        String widthStr = preference.get("width");
        int width = 10;
        if (Strings.isNotBlank(widthStr)) {
            width = Integer.valueOf(widthStr).intValue();
        }
        String rowStr = preference.get("rowList");
        // The default columns depend on the user: V5 members get the category column, everyone
        // else gets three columns.
        if (Strings.isBlank(rowStr)) {
            if (user.isV5Member()) {
                rowStr = "subject,receiveTime,state,category";
            } else {
                rowStr = "subject,receiveTime,state";
            }
        }
        String[] rows = rowStr.split(",");
        List<String> list = Arrays.asList(rows);
        int count = 8;
        String coun = preference.get("count");
        if (Strings.isNotBlank(coun)) {
            count = Integer.parseInt(coun);
        }
        // Cells are always added in the fixed order subject, receive time, state, category,
        // whatever the order in rowList. For example "state,subject" still yields a subject cell
        // followed by a state cell. Unknown names add no cell but still count in rows.length
        // below.
        boolean isSubject = list.contains("subject");
        boolean isReceiveTime = list.contains("receiveTime");
        boolean isState = list.contains("state");
        boolean isCategory = list.contains("category");
        // One row is produced for every returned affair, because the query has already applied the
        // page size; an empty list adds no rows.
        count = affairs.size();
        for (int i = 0; i < count; i++) {
            MultiRowVariableColumnTemplete.Row row = c.addRow();
            MultiRowVariableColumnTemplete.Cell subjectCell = null;
            MultiRowVariableColumnTemplete.Cell receiveTime = null;
            MultiRowVariableColumnTemplete.Cell stateCell = null;
            MultiRowVariableColumnTemplete.Cell categoryCell = null;
            if (isSubject) {
                subjectCell = row.addCell();
            }
            if (isReceiveTime) {
                receiveTime = row.addCell();
            }
            if (isState) {
                stateCell = row.addCell();
            }
            if (isCategory) {
                categoryCell = row.addCell();
            }
            if (affairs != null && affairs.size() >= 1 && i < affairs.size()) {
                CtpAffair affair = affairs.get(i);
                int app = affair.getApp();
                String linkURL = "";
                String categoryLinkURL = "";
                // The application enum drives the link switch below. The raw app code also forms
                // the label key application.<app>.label, which gives the default category name.
                ApplicationCategoryEnum appEnum = ApplicationCategoryEnum.valueOf(app);
                if (receiveTime != null) {
                    // The receive column shows the creation date, formatted to the minute, both as
                    // the text and as the tooltip.
                    String dateTime = WFComponentUtil.getDateTime(affair.getCreateDate(), "yyyy-MM-dd HH:mm");
                    receiveTime.setCellContentHTML("<span class='color_gray' title='" + dateTime + "'>" + dateTime + "</span>");
                }
                if (stateCell != null) {
                    // The state text is looked up by sub-state; for example sub-state 2 uses the
                    // key collaboration.substate.new.2.label.
                    stateCell.setCellContent(ResourceUtil.getString("collaboration.substate.new." + affair.getSubState() + ".label"));
                }
                String categoryName = ResourceUtil.getString("application." + app + ".label");
                boolean isNewColl = false;
                // openType stays openWorkSpace for every affair and is applied only to the
                // category cell.
                BaseSectionTemplete.OPEN_TYPE openType = BaseSectionTemplete.OPEN_TYPE.openWorkSpace;
                switch (appEnum) {
                    case collaboration:
                        // Collaboration affairs link to the new-collaboration editor when the user
                        // holds F01_newColl or the affair has a non-null templeteId. The category
                        // links to the wait-send list only with F01_listWaitSend.
                        if (subjectCell != null && (user.hasResourceCode("F01_newColl") || null != affair.getTempleteId())) {
                            linkURL = "/collaboration/collaboration.do?method=newColl&summaryId=" + affair.getObjectId() + "&affairId=" + affair.getId() + "&from=waitSend&subState=" + affair.getSubState();
                            isNewColl = true;
                        }
                        if (categoryCell != null && user.hasResourceCode("F01_listWaitSend")) {
                            categoryLinkURL = "/collaboration/collaboration.do?method=listWaitSend";
                        }
                        break;
                    case edoc:
                        boolean f11 = false;
                        // Edoc affairs are split by sub-application, and getSubApp is unboxed
                        // here, so edoc affairs need a non-null subApp. Every sub-type except
                        // legacy registration links the subject to its editor only when the user
                        // holds that type's creation code, and sets isNewColl so the link opens in
                        // a new window.
                        ApplicationSubCategoryEnum subAppEnum = ApplicationSubCategoryEnum.valueOf(app, affair.getSubApp().intValue());
                        switch (subAppEnum) {
                            case edoc_fawen:
                                if (subjectCell != null) {
                                    f11 = user.hasResourceCode("F20_newSend") || user.hasResourceCode("F20_fawenNewQuickSend");
                                    if (f11) {
                                        linkURL = "/govdoc/govdoc.do?method=newGovdoc&summaryId=" + affair.getObjectId() + "&affairId=" + affair.getId() + "&from=waitSend&sub_app=1";
                                        isNewColl = true;
                                    }
                                }
                                // The category link first targets the send management list; if the
                                // user lacks F20_govDocSendManage, it switches to the shared
                                // wait-send list. A URL is assigned in both cases, so whenever the
                                // cell exists it gets one of the two links. The category name is
                                // replaced by the send-document label.
                                if (categoryCell != null) {
                                    f11 = user.hasResourceCode("F20_govDocSendManage");
                                    categoryLinkURL = "/govdoc/govdoc.do?method=index&govdocType=1&listType=" + "listWaitSend" + "&_resourceCode=F20_govDocSendManage";
                                    if (!f11) {
                                        f11 = user.hasResourceCode("F20_govDocWaitSend");
                                        categoryLinkURL = "/govdoc/govdoc.do?method=index&listType=listWaitSendAllRoot&_resourceCode=F20_govDocWaitSend";
                                    }
                                    categoryName = ResourceUtil.getString("govdoc.edocSend.label");
                                    break;
                                }
                                break;
                            // Sign reports follow the same pattern with sub_app=3: F20_newSign
                            // gates the editor, and F20_signReport chooses between the two
                            // category lists.
                            case edoc_qianbao:
                                if (subjectCell != null) {
                                    f11 = user.hasResourceCode("F20_newSign");
                                    if (f11) {
                                        linkURL = "/govdoc/govdoc.do?method=newGovdoc&summaryId=" + affair.getObjectId() + "&affairId=" + affair.getId() + "&from=waitSend&sub_app=3";
                                        isNewColl = true;
                                    }
                                }
                                if (categoryCell != null) {
                                    f11 = user.hasResourceCode("F20_signReport");
                                    categoryLinkURL = "/govdoc/govdoc.do?method=index&govdocType=3&listType=" + "listWaitSend" + "&_resourceCode=F20_signReport";
                                    if (!f11) {
                                        f11 = user.hasResourceCode("F20_govDocWaitSend");
                                        categoryLinkURL = "/govdoc/govdoc.do?method=index&listType=listWaitSendAllRoot&_resourceCode=F20_govDocWaitSend";
                                    }
                                    categoryName = ResourceUtil.getString("govdoc.edocSign.label");
                                    break;
                                }
                                break;
                            // Received documents use sub_app=2: F20_newDengji gates the editor,
                            // and F20_receiveManage chooses between the two category lists.
                            case edoc_shouwen:
                                if (subjectCell != null) {
                                    f11 = user.hasResourceCode("F20_newDengji");
                                    if (f11) {
                                        linkURL = "/govdoc/govdoc.do?method=newGovdoc&summaryId=" + affair.getObjectId() + "&affairId=" + affair.getId() + "&from=waitSend&sub_app=2";
                                        isNewColl = true;
                                    }
                                }
                                if (categoryCell != null) {
                                    f11 = user.hasResourceCode("F20_receiveManage");
                                    categoryLinkURL = "/govdoc/govdoc.do?method=index&govdocType=2,4&listType=" + "listWaitSend" + "&_resourceCode=F20_receiveManage";
                                    if (!f11) {
                                        f11 = user.hasResourceCode("F20_govDocWaitSend");
                                        categoryLinkURL = "/govdoc/govdoc.do?method=index&listType=listWaitSendAllRoot&_resourceCode=F20_govDocWaitSend";
                                    }
                                    categoryName = ResourceUtil.getString("govdoc.edocRec.label");
                                    break;
                                }
                                break;
                            // The legacy sub-types reuse the govdoc category links but open the
                            // legacy edoc editor; legacy send, receive and sign pass edocType 0, 1
                            // and 2 respectively.
                            case old_edocSend:
                                if (subjectCell != null) {
                                    f11 = user.hasResourceCode("F20_newSend") || user.hasResourceCode("F20_fawenNewQuickSend");
                                    if (f11) {
                                        boolean backBoxToEdit = false;
                                        // Sub-states 2, 16 and 18 put backBoxToEdit=true into the
                                        // legacy editor URL; any other sub-state sends false.
                                        if (affair.getSubState().intValue() == 2 || affair.getSubState().intValue() == 16 || affair.getSubState().intValue() == 18) {
                                            backBoxToEdit = true;
                                        }
                                        linkURL = "/edocController.do?method=entryManager&entry=sendManager&toFrom=newEdoc&from=newEdoc&summaryId=" + affair.getObjectId() + "&edocType=0&affairId=" + affair.getId() + "&isSendBackBox=false&backBoxToEdit=" + backBoxToEdit;
                                        isNewColl = true;
                                    }
                                }
                                if (categoryCell != null) {
                                    f11 = user.hasResourceCode("F20_govDocSendManage");
                                    categoryLinkURL = "/govdoc/govdoc.do?method=index&govdocType=1&listType=" + "listWaitSend" + "&_resourceCode=F20_govDocSendManage";
                                    if (!f11) {
                                        f11 = user.hasResourceCode("F20_govDocWaitSend");
                                        categoryLinkURL = "/govdoc/govdoc.do?method=index&listType=listWaitSendAllRoot&_resourceCode=F20_govDocWaitSend";
                                    }
                                    categoryName = ResourceUtil.getString("govdoc.edocSend.label");
                                    break;
                                }
                                break;
                            case old_edocRec:
                                if (subjectCell != null) {
                                    f11 = user.hasResourceCode("F20_newDengji");
                                    if (f11) {
                                        boolean backBoxToEdit2 = false;
                                        if (affair.getSubState().intValue() == 2 || affair.getSubState().intValue() == 16 || affair.getSubState().intValue() == 18) {
                                            backBoxToEdit2 = true;
                                        }
                                        linkURL = "/edocController.do?method=entryManager&entry=recManager&toFrom=newEdoc&from=newEdoc&recListType=listDistribute&summaryId=" + affair.getObjectId() + "&edocType=1&affairId=" + affair.getId() + "&isSendBackBox=false&backBoxToEdit=" + backBoxToEdit2;
                                        isNewColl = true;
                                    }
                                }
                                if (categoryCell != null) {
                                    f11 = user.hasResourceCode("F20_receiveManage");
                                    categoryLinkURL = "/govdoc/govdoc.do?method=index&govdocType=2,4&listType=" + "listWaitSend" + "&_resourceCode=F20_receiveManage";
                                    if (!f11) {
                                        f11 = user.hasResourceCode("F20_govDocWaitSend");
                                        categoryLinkURL = "/govdoc/govdoc.do?method=index&listType=listWaitSendAllRoot&_resourceCode=F20_govDocWaitSend";
                                    }
                                    categoryName = ResourceUtil.getString("govdoc.edocRec.label");
                                    break;
                                }
                                break;
                            case old_edocSign:
                                if (subjectCell != null) {
                                    f11 = user.hasResourceCode("F20_newSign");
                                    if (f11) {
                                        boolean backBoxToEdit3 = false;
                                        if (affair.getSubState().intValue() == 2 || affair.getSubState().intValue() == 16 || affair.getSubState().intValue() == 18) {
                                            backBoxToEdit3 = true;
                                        }
                                        linkURL = "/edocController.do?method=entryManager&entry=signReport&toFrom=newEdoc&from=newEdoc&summaryId=" + affair.getObjectId() + "&edocType=2&affairId=" + affair.getId() + "&isSendBackBox=false&backBoxToEdit=" + backBoxToEdit3;
                                        isNewColl = true;
                                    }
                                }
                                if (categoryCell != null) {
                                    f11 = user.hasResourceCode("F20_signReport");
                                    categoryLinkURL = "/govdoc/govdoc.do?method=index&govdocType=3&listType=" + "listWaitSend" + "&_resourceCode=F20_signReport";
                                    if (!f11) {
                                        f11 = user.hasResourceCode("F20_govDocWaitSend");
                                        categoryLinkURL = "/govdoc/govdoc.do?method=index&listType=listWaitSendAllRoot&_resourceCode=F20_govDocWaitSend";
                                    }
                                    categoryName = ResourceUtil.getString("govdoc.edocSign.label");
                                    break;
                                }
                                break;
                            case old_edocRegister:
                                // Legacy registration sets the subject link directly with the
                                // default open type and leaves linkURL empty and isNewColl false,
                                // so the link step further down does not overwrite it. This
                                // sub-type sets no category link.
                                if (subjectCell != null && user.hasResourceCode("F20_newDengji")) {
                                    subjectCell.setLinkURL("/edocController.do?method=detailIFrame&from=waitSend&affairId=" + affair.getId() + "");
                                    break;
                                }
                        }
                }
                // The click handler has the shape {click: {name: open_link, parameter: url}}.
                // Without a category link, the cell shows only the name and has no handler or open
                // type.
                if (categoryCell != null) {
                    if (Strings.isNotBlank(categoryLinkURL)) {
                        Map<String, Map<String, String>> categoryHandler = new HashMap<>();
                        Map<String, String> clickHandler = new HashMap<>();
                        clickHandler.put(BaseSectionTemplete.HANDLER_PARAMETER.name.name(), "open_link");
                        clickHandler.put(BaseSectionTemplete.HANDLER_PARAMETER.parameter.name(), categoryLinkURL);
                        categoryHandler.put(BaseSectionTemplete.OPEN_TYPE.click.name(), clickHandler);
                        categoryCell.setHandler(categoryHandler);
                        categoryCell.setOpenType(openType);
                    }
                    categoryCell.setCellContentHTML(categoryName);
                }
                if (subjectCell != null) {
                    String forwardMember = affair.getForwardMember();
                    Integer resentTime = affair.getResentTime();
                    // Line breaks are stripped so the tooltip and the cell text stay on one line.
                    String subject = WFComponentUtil.mergeSubjectWithForwardMembers(affair.getSubject(), forwardMember, resentTime, null, width).replaceAll("\r\n", "").replaceAll("\n", "");
                    subjectCell.setAlt(subject);
                    subjectCell.setCellWidth(100);
                    // The subject's content width shrinks as more columns are requested, counted
                    // from rows.length: 1 column gives 100, 2 give 90, 3 give 65, and four or more
                    // give 50.
                    int cellWidth = 50;
                    if (rows.length == 3) {
                        cellWidth = 65;
                    } else if (rows.length == 2) {
                        cellWidth = 90;
                    } else if (rows.length == 1) {
                        cellWidth = 100;
                    }
                    subjectCell.setCellContentWidth(cellWidth);
                    // Editor links open in a new window (multiWindow), and any other non-blank
                    // link opens in place as href. Without a link the subject is plain text.
                    if (isNewColl) {
                        subjectCell.setLinkURL(linkURL, BaseSectionTemplete.OPEN_TYPE.multiWindow);
                    } else if (Strings.isNotBlank(linkURL)) {
                        subjectCell.setLinkURL(linkURL, BaseSectionTemplete.OPEN_TYPE.href);
                    }
                    // Importance levels 2 to 5 add a prefix icon class; for example level 4 adds
                    // "ico16 important4_16".
                    if (affair.getImportantLevel() != null && affair.getImportantLevel().intValue() > 1 && affair.getImportantLevel().intValue() < 6) {
                        subjectCell.addExtPreClasses("ico16 important" + affair.getImportantLevel() + "_16");
                    }
                    if (AffairUtil.isHasAttachments(affair)) {
                        subjectCell.addExtClasses("ico16 vp-attachment");
                    }
                    // Body types null, "10", "30" and "HTML" get no office icon. Other types are
                    // mapped by convertPortalBodyType, and the results html_16 and
                    // meeting_video_16 are skipped as well. For example "41" adds "ico16
                    // officedoc_16".
                    if (!(affair.getBodyType() == null || "10".equals(affair.getBodyType()) || "30".equals(affair.getBodyType()) || "HTML".equals(affair.getBodyType()))) {
                        String bodyType = affair.getBodyType();
                        String bodyTypeClass = convertPortalBodyType(bodyType);
                        if (!"html_16".equals(bodyTypeClass) && !"meeting_video_16".equals(bodyTypeClass)) {
                            subjectCell.addExtClasses("ico16 office" + bodyTypeClass);
                        }
                    }
                    subjectCell.setCellContent(subject);
                }
            }
        }
        return c;
    }

    /**
     * True only when the system property edoc.isG6 is exactly "true"; a missing value or one in a
     * different case gives false.
     */
    public boolean isG6Version() {
        String isG6 = SystemProperties.getInstance().getProperty("edoc.isG6");
        if ("true".equals(isG6)) {
            return true;
        }
        return false;
    }

    public boolean isAllowMobileCustomSet() {
        return true;
    }

    /**
     * Names the client-side resolver for MultiRowVariableColumnTemplete, the template type that
     * projection returns.
     */
    public String getResolveFunction(Map<String, String> preference) {
        return "multiRowVariableColumnTemplete";
    }

    /**
     * Maps a body type, given either by name or by numeric code, to an icon class suffix. Any
     * unmatched value, including null, falls back to html_16, and "videoConf" has no numeric
     * alternative.
     */
    private String convertPortalBodyType(String bodyType) {
        String bodyTypeClass = "html_16";
        if ("FORM".equals(bodyType) || "20".equals(bodyType)) {
            bodyTypeClass = "form_text_16";
        } else if ("TEXT".equals(bodyType) || "30".equals(bodyType)) {
            bodyTypeClass = "txt_16";
        } else if ("OfficeWord".equals(bodyType) || "41".equals(bodyType)) {
            bodyTypeClass = "doc_16";
        } else if ("OfficeExcel".equals(bodyType) || "42".equals(bodyType)) {
            bodyTypeClass = "xls_16";
        } else if ("WpsWord".equals(bodyType) || "43".equals(bodyType)) {
            bodyTypeClass = "wps_16";
        } else if ("WpsExcel".equals(bodyType) || "44".equals(bodyType)) {
            bodyTypeClass = "xls2_16";
        } else if ("Pdf".equals(bodyType) || "45".equals(bodyType)) {
            bodyTypeClass = "pdf_16";
        } else if ("Ofd".equals(bodyType) || "46".equals(bodyType)) {
            bodyTypeClass = "ofd_16";
        } else if ("videoConf".equals(bodyType)) {
            bodyTypeClass = "meeting_video_16";
        }
        return bodyTypeClass;
    }
}
