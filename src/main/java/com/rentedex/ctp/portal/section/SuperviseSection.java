/*
 * Builds a portal section that lists supervision records as a multi-row table with configurable
 * columns. projection reads the section preferences, builds the column string and query conditions
 * (through querySectionConditon), fetches one page of SuperviseModelVO records from
 * SuperviseManager into a FlipInfo, and hands them to getTemplete to turn into rows and cells.
 * Each row links either to the collaboration summary or to the edoc detail view, depending on the
 * record's entity type and app type. init trims edoc-only column choices when the edoc plugin is
 * absent. Both managers are injected through the setters and must be set before projection runs.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.edoc.bo.EdocSummaryBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.affair.enums.AffairExtPropEnums;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.supervise.vo.SuperviseModelVO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SuperviseSection extends BaseSectionImpl {
  private static final Logger LOGGER = Logger.getLogger(SuperviseSection.class);
  
  /**
   * Injected through setSuperviseManager; projection uses it to fill the FlipInfo page with
   * supervision records.
   */
  private SuperviseManager superviseManager;
  
  /**
   * Injected through setEdocApi; getTemplete uses it to classify app types and to load the edoc
   * summary that chooses the category label.
   */
  private EdocApi edocApi;
  
  public void setEdocApi(EdocApi edocApi) {
    this.edocApi = edocApi;
  }
  
  public void setSuperviseManager(SuperviseManager superviseManager) {
    this.superviseManager = superviseManager;
  }
  
  @Override
  public void init() {
    // The parent init runs first so that getProperties returns the section's configured properties
    // before they are filtered.
    super.init();
    // When the edoc plugin is installed, every column choice stays available and nothing is
    // filtered.
    if(AppContext.hasPlugin("edoc")) 
      return; 
    List<SectionProperty> sps = getProperties();
    for (SectionProperty sp : sps) {
      SectionReference[] sfs = sp.getReference();
      for (SectionReference sr : sfs) {
        // Only the "rowList" reference carries column choices; "edocMark" and "sendUnit" are
        // dropped from its value ranges, and the remaining ranges keep their order.
        if ("rowList".equals(sr.getName())) {
          SectionReferenceValueRange[] srs = sr.getValueRanges();
          List<SectionReferenceValueRange> result = new ArrayList<SectionReferenceValueRange>();
          for (SectionReferenceValueRange sl : srs) {
            if ("edocMark".equals(sl.getValue()) || "sendUnit".equals(sl.getValue()))
              continue; 
            result.add(sl);
          } 
          sr.setValueRanges(result.<SectionReferenceValueRange>toArray(new SectionReferenceValueRange[] {}));
        } 
      } 
    } 
  }
  
  public String getId() {
    return "superviseSection";
  }
  
  public boolean isAllowUsed() {
    // Group administrators cannot use this section; every other user can.
    if (AppContext.isGroupAdmin())
      return false; 
    return true;
  }
  
  public String getBaseName(Map<String, String> preference) {
    // The name is resolved in order: the "baseName" preference, then the "supervise.manager.label"
    // resource, then the "columnsName" preference; a null preference map skips both preference
    // lookups.
    String name = "";
    if (preference != null)
      name = preference.get("baseName"); 
    if (Strings.isBlank(name))
      name = ResourceUtil.getString("supervise.manager.label"); 
    if (Strings.isBlank(name) && 
      preference != null)
      name = preference.get("columnsName"); 
    return name;
  }
  
  public String getName(Map<String, String> preference) {
    // Unlike getBaseName, this reads the map directly, so a null preference map throws here.
    String name = preference.get("columnsName");
    if (Strings.isBlank(name))
      return ResourceUtil.getString("supervise.manager.label"); 
    return name;
  }
  
  public Integer getTotal(Map<String, String> preference) {
    return null;
  }
  
  public String getIcon() {
    return null;
  }
  
  public BaseSectionTemplete projection(Map<String, String> preference) {
    // The column string built here feeds the query condition and the "more" link only; getTemplete
    // reads "rowList" from the preferences again to decide which cells to create.
    String rowStr = preference.get("rowList");
    if (Strings.isBlank(rowStr)) {
      rowStr = "subject,receiveTime,sendUser,deadline,category";
    } else {
      // the deadline column is placed right before category, or appended
      int index = rowStr.indexOf(",category");
      // For example, "subject,sendUser,category" becomes "subject,sendUser,deadline,category", and
      // "subject,sendUser" becomes "subject,sendUser,deadline".
      if (index != -1) {
        rowStr = String.valueOf(rowStr.substring(0, index)) + ",deadline,category";
      } else {
        rowStr = String.valueOf(rowStr) + ",deadline";
      } 
    } 
    Map<String, List<Object>> conditon = new HashMap<String, List<Object>>();
    List<Object> rowList = new ArrayList<Object>();
    rowList.add(rowStr);
    conditon.put("rowList", rowList);
    FlipInfo flipInfo = new FlipInfo();
    // Only the page contents are needed, so the total count is not requested.
    flipInfo.setNeedTotal(false);
    String count = preference.get("count");
    int coun = 8;
    if (Strings.isNotBlank(count))
      coun = Integer.parseInt(count); 
    MultiRowVariableColumnTemplete c = new MultiRowVariableColumnTemplete();
    // The page size comes from the template's getPageSize for these preferences and overwrites the
    // value parsed from "count"; this is the size used for the query and for setDataNum.
    coun = c.getPageSize(preference)[0];
    flipInfo.setSize(coun);
    List<SuperviseModelVO> superviseModelVOList = null;
    // A false result (null preferences, or a chosen panel with a blank value) skips the query and
    // leaves an empty list, so the section renders with no rows.
    boolean flag = querySectionConditon(preference, conditon);
    if (flag) {
      try {
        // The manager writes the page into flipInfo, and the rows are read back from getData; a
        // BusinessException is logged and replaced by an empty list, so the section still renders.
        this.superviseManager.getSuperviseList4Portal(flipInfo, conditon);
        superviseModelVOList = flipInfo.getData();
      } catch (BusinessException e) {
        LOGGER.error("", e);
        superviseModelVOList = new ArrayList<SuperviseModelVO>(0);
      } 
    } else {
      superviseModelVOList = new ArrayList<SuperviseModelVO>(0);
    } 
    String s = "";
    try {
      // The display name is URL-encoded for the "more" link's columnsName parameter; if encoding
      // fails, the parameter is left empty.
      s = URLEncoder.encode(getName(preference), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LOGGER.error("", e);
    } 
    c = getTemplete(c, superviseModelVOList, preference);
    // The "more" button carries the fragment id, ordinal, column string and encoded name, so the
    // full list page can rebuild the same view.
    c.addBottomButton("common_more_label", "/supervise/supervise.do?method=moreSupervise&fragmentId=" + preference.get(PortletPropertyContants.PropertyName.entityId.name()) + "&ordinal=" + preference.get(PortletPropertyContants.PropertyName.ordinal.name()) + "&rowStr=" + rowStr + "&columnsName=" + s);
    c.setDataNum(coun);
    return c;
  }
  
  /**
   * Adds one row per record to the template; when the list is null or empty, no rows are added.
   * Cells are added to each row in a fixed order (subject, receiveTime, deadlineName, edocMark,
   * sendUnit, currentNodesInfo, sendUser, category), whatever order the preference lists them in.
   */
  private MultiRowVariableColumnTemplete getTemplete(MultiRowVariableColumnTemplete c, List<SuperviseModelVO> superviseModelVOList, Map<String, String> preference) {
    String widthStr = preference.get("width");
    // width limits the subject text shown in the cell; it defaults to 10 when the "width"
    // preference is blank.
    int width = 10;
    if (Strings.isNotBlank(widthStr))
      width = Integer.valueOf(widthStr).intValue(); 
    String rowStr = preference.get("rowList");
    if (Strings.isBlank(rowStr))
      rowStr = "subject,receiveTime,sendUser,category"; 
    String[] rows = rowStr.split(",");
    // The column flags are substring tests on the raw preference string, so a column counts as
    // present wherever its name appears in the string.
    boolean isSubject = (rowStr.indexOf("subject") > -1);
    boolean isCreateDate = (rowStr.indexOf("receiveTime") > -1);
    boolean isDeadlineName = (rowStr.indexOf("deadlineName") > -1);
    boolean isEdocMark = (rowStr.indexOf("edocMark") > -1);
    boolean isSendUnit = (rowStr.indexOf("sendUnit") > -1);
    boolean isSendUser = (rowStr.indexOf("sendUser") > -1);
    boolean isCategory = (rowStr.indexOf("category") > -1);
    boolean isCurrentNodesInfo = (rowStr.indexOf("currentNodesInfo") > -1);
    int count = 8;
    String coun = preference.get("count");
    if (Strings.isNotBlank(coun))
      count = Integer.parseInt(coun); 
    if (superviseModelVOList != null && superviseModelVOList.size() > 0) {
      // The loop runs over every fetched record, so the count parsed from the preference above has
      // no effect on the number of rows.
      count = superviseModelVOList.size();
      MultiRowVariableColumnTemplete.Cell subjectCell = null;
      MultiRowVariableColumnTemplete.Cell createDateCell = null;
      MultiRowVariableColumnTemplete.Cell deadlineNameCell = null;
      MultiRowVariableColumnTemplete.Cell edocMarkCell = null;
      MultiRowVariableColumnTemplete.Cell sendUnitCell = null;
      MultiRowVariableColumnTemplete.Cell createMemberCell = null;
      MultiRowVariableColumnTemplete.Cell categoryCell = null;
      MultiRowVariableColumnTemplete.Cell currentNodesInfoCell = null;
      String sendName = ResourceUtil.getString("application.19.label");
      String recName = ResourceUtil.getString("application.20.label");
      String signName = ResourceUtil.getString("application.21.label");
      // Cell variables are reassigned for each row, and a column that is not selected stays null,
      // which is what the null checks below rely on.
      for (int i = 0; i < count; i++) {
        MultiRowVariableColumnTemplete.Row row = c.addRow();
        if (isSubject)
          subjectCell = row.addCell(); 
        if (isCreateDate)
          createDateCell = row.addCell(); 
        if (isDeadlineName)
          deadlineNameCell = row.addCell(); 
        if (isEdocMark)
          edocMarkCell = row.addCell(); 
        if (isSendUnit)
          sendUnitCell = row.addCell(); 
        if (isCurrentNodesInfo)
          currentNodesInfoCell = row.addCell(); 
        if (isSendUser)
          createMemberCell = row.addCell(); 
        if (isCategory)
          categoryCell = row.addCell(); 
        SuperviseModelVO model = superviseModelVOList.get(i);
        // Line breaks are stripped so the subject fits on one line; the tooltip below uses the
        // same merge with -1 instead of width.
        String subject = WFComponentUtil.mergeSubjectWithForwardMembers(model.getTitle(), model.getForwardMember(), model.getResendTime(), null, 
            width).replaceAll("\r\n", "").replaceAll("\n", "");
        if (null != subjectCell) {
          subjectCell.setCellWidth(100);
          int cellWidth = 50;
          // The subject's content width shrinks as more columns are selected: 3 columns give 65, 2
          // give 90, 1 gives 100, and any other count gives 50.
          if (rows.length == 3) {
            cellWidth = 65;
          } else if (rows.length == 2) {
            cellWidth = 90;
          } else if (rows.length == 1) {
            cellWidth = 100;
          } 
          subjectCell.setCellContentWidth(cellWidth);
          subjectCell.setAlt(WFComponentUtil.mergeSubjectWithForwardMembers(model.getTitle(), model.getForwardMember(), model.getResendTime(), null, -1)
              .replaceAll("\r\n", "").replaceAll("\n", ""));
          // A level other than 1 gets a prefix icon; for example, level 3 produces the class
          // "ico16 important3_16".
          if (model.getImportantLevel() != null && model.getImportantLevel().intValue() != 1)
            subjectCell.addExtPreClasses("ico16 important" + model.getImportantLevel() + "_16"); 
          if (model.getHasAttachment().booleanValue())
            subjectCell.addExtClasses("ico16 vp-attachment"); 
          // No body-type icon is added for a null type or for "10", "30" or "HTML". For other
          // types, the class from convertPortalBodyType is used unless it is the html or video
          // class; for example, "41" maps to "doc_16", giving "ico16 officedoc_16".
          if (model.getBodyType() != null && 
            !"10".equals(model.getBodyType()) && !"30".equals(model.getBodyType()) && 
            !"HTML".equals(model.getBodyType())) {
            String bodyType = model.getBodyType();
            String bodyTypeClass = convertPortalBodyType(bodyType);
            if (!"html_16".equals(bodyTypeClass) && !"meeting_video_16".equals(bodyTypeClass))
              subjectCell.addExtClasses("ico16 office" + bodyTypeClass); 
          } 
          subjectCell.setCellContent(subject.replaceAll("\\r\\n", ""));
          Boolean isCoverTime = model.getCoverTime();
          // Records whose cover time flag is true get the overtime icon after the subject.
          if (isCoverTime != null && isCoverTime.booleanValue())
            subjectCell.addExtIcon("/common/images/overTime.gif"); 
        } 
        if (null != createMemberCell) {
          // The full member name goes in the tooltip, and the cell shows at most four characters;
          // for example, a six-character name shows its first four characters followed by "...".
          String memberName = Functions.showMemberName(Long.valueOf(model.getSender()));
          createMemberCell.setAlt(memberName);
          if (Strings.isNotBlank(memberName) && memberName.length() > 4)
            memberName = String.valueOf(memberName.substring(0, 4)) + "..."; 
          createMemberCell.setCellContent(memberName);
        } 
        if (null != currentNodesInfoCell) {
          String currentNodesInfoStr = model.getCurrentNodesInfo();
          currentNodesInfoCell.setAlt(currentNodesInfoStr);
          // The cell text is limited to length 8 with ".." appended, and the tooltip keeps the
          // full text.
          currentNodesInfoCell.setCellContent(Strings.getSafeLimitLengthString(currentNodesInfoStr, 8, ".."));
        } 
        if (null != createDateCell) {
          String dateTime = WFComponentUtil.getDateTime(model.getSendDate(), "yyyy-MM-dd HH:mm");
          createDateCell.setCellContentHTML("<span class='color_gray' title='" + dateTime + "'>" + dateTime + "</span>");
        } 
        if (null != deadlineNameCell) {
          String deadlineName = WFComponentUtil.getDateTime(model.getDeadlineDatetime(), "yyyy-MM-dd HH:mm");
          String color = "color_gray";
          // The deadline is shown in red when the workflow has timed out, and in gray otherwise.
          if (model.getWorkflowTimeout().booleanValue())
            color = "color_red"; 
          deadlineNameCell.setCellContentHTML("<span class='" + color + "' title='" + deadlineName + "'>" + deadlineName + "</span>");
        } 
        // The default category label comes from the app type's resource key; the edoc branch below
        // may replace it.
        String categoryName = ResourceUtil.getString("application." + model.getAppType() + ".label");
        boolean isEdoc = false;
        try {
          // The edoc classification is asked only when the plugin is present; a failure is logged
          // and the record is treated as non-edoc.
          if (AppContext.hasPlugin("edoc"))
            isEdoc = this.edocApi.isEdoc(model.getAppType()); 
        } catch (BusinessException e) {
          LOGGER.error("", e);
        } 
        // Records that are neither summary entities nor collaboration apps go to the edoc branch,
        // but only if the entity type is edoc or the API classifies the app as edoc. Otherwise
        // their cells get no link and no category content. Summary entities and collaboration apps
        // take the collaboration link in the else branch.
        if (model.getEntityType().intValue() != SuperviseEnum.EntityType.summary.ordinal() && 
          ModuleType.collaboration.getKey() != model.getAppType().intValue()) {
          if (model.getEntityType().intValue() == SuperviseEnum.EntityType.edoc.ordinal() || isEdoc) {
            String linkURL = "/edocController.do?method=detailIFrame&summaryId=" + model.getSummaryId() + "&openFrom=supervise&type=" + model.getStatus() + "&affairId=" + model.getAffairId();
            if (null != subjectCell)
              subjectCell.setLinkURL(linkURL, BaseSectionTemplete.OPEN_TYPE.openWorkSpace); 
            if (null != categoryCell) {
              // The click handler that opens the supervise list is attached only when the user has
              // the "F20_supervise" resource; the category text is set either way.
              if (WFComponentUtil.checkByReourceCode("F20_supervise")) {
                String url = "/supervise/supervise.do?method=listSupervise&app=4";
                Map<String, Map<String, String>> categoryHandler = new HashMap<String, Map<String, String>>();
                Map<String, String> clickHandler = new HashMap<String, String>();
                clickHandler.put(BaseSectionTemplete.HANDLER_PARAMETER.name.name(), "open_link");
                clickHandler.put(BaseSectionTemplete.HANDLER_PARAMETER.parameter.name(), url);
                categoryHandler.put(BaseSectionTemplete.OPEN_TYPE.click.name(), clickHandler);
                categoryCell.setHandler(categoryHandler);
                categoryCell.setOpenType(BaseSectionTemplete.OPEN_TYPE.openWorkSpace);
                categoryCell.addExtIcon("sendFlagClass");
              } 
              EdocSummaryBO edocSummary = null;
              try {
                edocSummary = this.edocApi.getEdocSummary(model.getSummaryId());
                // With govdocType 0, the edocType picks the label (0 gives sendName, 1 gives
                // recName, 2 gives signName). With govdocType 1, 2 or 3, the label is sendName,
                // recName or signName directly. Any other value keeps the app-type label.
                if (edocSummary != null)
                  if (edocSummary.getGovdocType().intValue() == 0) {
                    if (edocSummary.getEdocType() == 0) {
                      categoryName = sendName;
                    } else if (edocSummary.getEdocType() == 1) {
                      categoryName = recName;
                    } else if (edocSummary.getEdocType() == 2) {
                      categoryName = signName;
                    } 
                  } else if (edocSummary.getGovdocType().intValue() == 1) {
                    categoryName = sendName;
                  } else if (edocSummary.getGovdocType().intValue() == 2) {
                    categoryName = recName;
                  } else if (edocSummary.getGovdocType().intValue() == 3) {
                    categoryName = signName;
                  }  
                // If getEdocSummary throws, the exception is logged and the category cell is left
                // without content.
                categoryCell.setCellContentHTML(categoryName);
              } catch (BusinessException e) {
                LOGGER.error("获取分类报错", e);
              } 
            } 
            // The record's extended properties are decoded from XML; a null map leaves the edoc
            // mark and send unit cells empty.
            Map<String, Object> extParam = (Map<String, Object>)XMLCoder.decoder(model.getExtProps());
            if (null != edocMarkCell && null != extParam && 
              null != extParam.get(AffairExtPropEnums.edoc_edocMark.name()))
              edocMarkCell.setCellContent(String.valueOf(extParam.get(AffairExtPropEnums.edoc_edocMark.name()))); 
            if (null != sendUnitCell && null != extParam && 
              null != extParam.get(AffairExtPropEnums.edoc_sendUnit.name()))
              sendUnitCell.setCellContent(String.valueOf(extParam.get(AffairExtPropEnums.edoc_sendUnit.name()))); 
          } 
        } else {
          String linkURL = "/collaboration/collaboration.do?method=summary&affairId=" + model.getAffairId() + "&openFrom=supervise&type=" + model.getStatus();
          if (null != subjectCell)
            subjectCell.setLinkURL(linkURL); 
          if (null != categoryCell) {
            // The "F01_supervise" resource controls only the click handler and icon; the category
            // label is always shown in this branch.
            if (WFComponentUtil.checkByReourceCode("F01_supervise")) {
              String url = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=mySupervise&quotaType=all";
              categoryCell.setOpenType(BaseSectionTemplete.OPEN_TYPE.openWorkSpace);
              Map<String, Map<String, String>> categoryHandler = new HashMap<String, Map<String, String>>();
              Map<String, String> clickHandler = new HashMap<String, String>();
              clickHandler.put(BaseSectionTemplete.HANDLER_PARAMETER.name.name(), "open_link");
              clickHandler.put(BaseSectionTemplete.HANDLER_PARAMETER.parameter.name(), url);
              categoryHandler.put(BaseSectionTemplete.OPEN_TYPE.click.name(), clickHandler);
              categoryCell.setHandler(categoryHandler);
              categoryCell.addExtIcon("sendFlagClass");
            } 
            categoryCell.setCellContentHTML(categoryName);
          } 
        } 
      } 
    } 
    return c;
  }
  
  /**
   * Returns false when the preferences are null, or when a panel other than "all" is chosen and
   * its "<panel>_value" preference is blank. Only the panels "track_catagory", "importLevel" and
   * "templete_pending" add a condition; other panels return true with no extra filter. For
   * example, panel "importLevel" with "importLevel_value" set to "2" adds importLevel mapped to
   * ["2"].
   */
  private boolean querySectionConditon(Map<String, String> preference, Map<String, List<Object>> conditon) {
    if (preference == null)
      return false; 
    String panel = SectionUtils.getPanel("all", preference);
    if (!"all".equals(panel)) {
      String tempStr = preference.get(String.valueOf(panel) + "_value");
      if (Strings.isBlank(tempStr))
        return false; 
      String portletQc = null;
      if ("track_catagory".equals(panel)) {
        portletQc = AffairCondition.SearchCondition.catagory.name();
      } else if ("importLevel".equals(panel)) {
        portletQc = AffairCondition.SearchCondition.importLevel.name();
      } else if ("templete_pending".equals(panel)) {
        portletQc = AffairCondition.SearchCondition.templete.name();
      } 
      List<Object> l = new ArrayList();
      if (Strings.isNotBlank(portletQc)) {
        l = new ArrayList();
        l.add(tempStr);
        conditon.put(portletQc, l);
      } 
    } 
    return true;
  }
  
  /**
   * Maps a body type, given either as a name or as a numeric string, to an icon class, and returns
   * "html_16" for anything unmatched, including null.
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
