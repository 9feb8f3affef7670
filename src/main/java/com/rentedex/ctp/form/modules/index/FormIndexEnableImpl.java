/*
 * Builds search-index entries for form-bodied collaboration records by implementing IndexEnable.
 * findIndexResumeCount and findIndexResumeIDList page summary ids over a date range through
 * ColDao. getIndexInfo turns one summary into an IndexInfo from the summary itself, the members
 * holding its affairs, its visible comments and the form record's field values with hidden fields
 * left out. findSourceInfo maps a summary to one of its affair ids. Each method dereferences
 * injected managers, so the setters must have run first.
 */
package com.rentedex.ctp.form.modules.index;

import com.rentedex.apps.collaboration.dao.ColDao;
import com.rentedex.apps.collaboration.manager.ColManager;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.util.ColUtil;
import com.rentedex.apps.index.bo.AuthorizationInfo;
import com.rentedex.apps.index.bo.IndexInfo;
import com.rentedex.apps.index.manager.IndexEnable;
import com.rentedex.apps.index.util.IndexUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.AffairManager;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.comment.CommentManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormIndexEnableImpl
  implements IndexEnable
{
  private static final Log log = LogFactory.getLog(FormIndexEnableImpl.class);
  /**
   * Collaborators below are filled only by the setters and are used without null checks.
   */
  private CommentManager ctpCommentManager;
  private ColDao colDao;
  private AffairManager affairManager;
  private OrgManager orgManager;
  private ColManager colManager;
  private TemplateManager templateManager;
  private FormManager formManager;
  private FormCacheManager formCacheManager;
  private AttachmentManager attachmentManager;

  public void setFormCacheManager(FormCacheManager formCacheManager)
  {
    this.formCacheManager = formCacheManager;
  }

  public void setAttachmentManager(AttachmentManager attachmentManager) {
    this.attachmentManager = attachmentManager;
  }

  public void setFormManager(FormManager formManager)
  {
    this.formManager = formManager;
  }

  public void setTemplateManager(TemplateManager templateManager)
  {
    this.templateManager = templateManager;
  }

  public void setColManager(ColManager colManager)
  {
    this.colManager = colManager;
  }

  public void setCtpCommentManager(CommentManager ctpCommentManager)
  {
    this.ctpCommentManager = ctpCommentManager;
  }

  public void setColDao(ColDao colDao) {
    this.colDao = colDao;
  }

  public void setAffairManager(AffairManager affairManager)
  {
    this.affairManager = affairManager;
  }

  public void setOrgManager(OrgManager orgManager)
  {
    this.orgManager = orgManager;
  }

  /**
   * Delegates to ColDao with the trailing flag fixed to true, the same value findIndexResumeIDList
   * passes, so the count and the id pages describe one set.
   */
  public Integer findIndexResumeCount(Date beginDate, Date endDate) throws BusinessException
  {
    return this.colDao.findIndexResumeCount(beginDate, endDate, true);
  }

  /**
   * firstRow is an offset into that set, so firstRow 200 with pageSize 100 returns the third page
   * of 100 ids.
   */
  public List<Long> findIndexResumeIDList(Date starDate, Date endDate, Integer firstRow, Integer pageSize) throws BusinessException
  {
    return this.colDao.findIndexResumeIDList(starDate, endDate, firstRow, pageSize, true);
  }

  /**
   * Returns a map whose only key is sourceId, holding the chosen affair id or 0 when none
   * qualifies.
   */
  public Map<String, Object> findSourceInfo(Long summaryId) throws BusinessException {
    Map parmas = new HashMap();
    // Starting at 0 means the map always carries a sourceId even when no affair is found or valid.
    Long affairId = Long.valueOf(0L);
    List<CtpAffair> affairs = this.affairManager.getAffairsByAppAndObjectId(ApplicationCategoryEnum.collaboration, summaryId);
    // Only when the live affair list is empty is the history lookup tried.
    if (Strings.isEmpty(affairs)) {
      affairs = this.affairManager.getAffairsByAppAndObjectIdHis(ApplicationCategoryEnum.collaboration, summaryId);
    }
    if (Strings.isNotEmpty(affairs)) {
      // userId stays 0 when no user is on the thread, which selects the first-valid-affair branch.
      Long userId = Long.valueOf(0L);
      User user = AppContext.getCurrentUser();
      if (user != null) {
        userId = user.getId();
      }
      // Without a current user, take the first valid affair; otherwise the current user's own valid affair
      if (Long.valueOf(0L).equals(userId)) {
        for (CtpAffair affair : affairs) {
          if (ColUtil.isAfffairValid(affair, false)) {
            affairId = affair.getId();
            break;
          }
        }
      } else {
        for (CtpAffair affair : affairs) {
          // A current user whose own affairs are all invalid gets 0, even if other members hold
          // valid affairs.
          if ((affair.getMemberId().equals(userId)) && (ColUtil.isAfffairValid(affair, false))) {
            affairId = affair.getId();
            break;
          }
        }
      }
    }
    parmas.put("sourceId", affairId);
    return parmas;
  }

  /**
   * The entry is keyed under the form application, while the affair and comment lookups use the
   * collaboration category.
   */
  public Integer getAppEnumKey() {
    return ApplicationCategoryEnum.form.getKey();
  }

  /**
   * Returns null when the summary is missing or has no template, so only templated summaries are
   * indexed.
   */
  public IndexInfo getIndexInfo(Long id) throws BusinessException {
    ColSummary colSummary = this.colManager.getColSummaryById(id);
    if (colSummary == null) {
      return null;
    }
    IndexInfo info = new IndexInfo();
    info.setStartMemberId(colSummary.getStartMemberId());
    info.setHasAttachment(ColUtil.isHasAttachments(colSummary));
    info.setImportantLevel(colSummary.getImportantLevel());
    info.setEntityID(id);

    // appType is set only when the body type string equals the form body key; otherwise IndexInfo
    // keeps its own default.
    if (String.valueOf(MainbodyType.FORM.getKey()).equals(colSummary.getBodyType())) {
      info.setAppType(ApplicationCategoryEnum.form);
    }

    AuthorizationInfo ai = new AuthorizationInfo();

    // Owners are the members of every affair on this summary, and they form the authorization list
    // for the entry.
    List<Long> list = this.affairManager.getMemberIdListByAppAndObjectId(ApplicationCategoryEnum.collaboration, id);
    ai.setOwner(list);
    info.setAuthorizationInfo(ai);

    V3xOrgMember member = null;
    try {
      member = this.orgManager.getEntityById(V3xOrgMember.class, colSummary.getStartMemberId());
    } catch (BusinessException e) {
      log.error("ColManagerImpl getIndexInfo getColAllById", e);
      throw new BusinessException("ColManagerImpl getIndexInfo getEntityById", e);
    }
    info.setAuthor(member.getName());

    info.setTitle(colSummary.getSubject());

    // Copies the creation time into a plain Date, whatever Date subtype the summary holds.
    Date date = new Date(colSummary.getCreateDate().getTime());
    info.setCreateDate(date);
    List<Comment> comments = this.ctpCommentManager.getCommentList(ModuleType.collaboration, id);
    // commentStr stays null when there are no comments, and setComment is then never called.
    StringBuffer commentStr = null;
    if ((comments != null) && (comments.size() > 0)) {
      commentStr = new StringBuffer();
      for (Comment comment : comments) {
        CtpCommentAll comm = comment.toCommentAll();
        if (comm.isHidden()) {
          continue;
        }

        // Each comment is written as writer name, optional proxy note, then content, with no
        // separator between comments.
        appendWriteName(commentStr, comm.getExtAtt2(), comm.getCreateId());
        commentStr.append(comm.getContent());
      }
      info.setComment(commentStr.toString());
    }
    // The template check comes after the comment work, so a summary without a template still
    // triggers those lookups before returning null.
    CtpTemplate templete = this.templateManager.getCtpTemplate(colSummary.getTempleteId());
    if (templete == null) {
      return null;
    }

    // formId selects the cached form definition and masterId the record row read from it.
    Long formId = colSummary.getFormAppid();
    FormBean formBean = this.formCacheManager.getForm(formId);
    Long masterId = colSummary.getFormRecordid();

    // Fields hidden in any form view are kept out of the index content
    Set hiddenformFields = new HashSet();
    List<FormAuthViewBean> formAuthViewBeanList = formBean.getAllFormAuthViewBeans();
    if (formAuthViewBeanList != null) {
      for (FormAuthViewBean formAuthViewBean : formAuthViewBeanList) {
        List<FormAuthViewFieldBean> FormAuthList = formAuthViewBean.getFormAuthorizationFieldList();
        for (FormAuthViewFieldBean formAuthViewFieldBean : FormAuthList)
          if (Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess()))
            hiddenformFields.add(formAuthViewFieldBean.getFieldName());
      }
    }
    FormDataMasterBean formDataMasterBean = null;
    try {
      // Data loading needs a user in the thread context; use a placeholder when none is logged in
      if (AppContext.getCurrentUser() == null) {
        User u = new User();
        u.setId(Long.valueOf(0L));
        // The placeholder user with id 0 is not removed afterwards, so it stays in this thread's
        // context.
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", u);
      }
      formDataMasterBean = this.formManager.getDataMasterBeanById(masterId, formBean, null);
    } catch (SQLException e) {
      log.error("查询出错!", e);
      throw new BusinessException("FormIndexEnableImpl getIndexInfo getDataMasterBeanById", e);
    }
    // Content is built as "Label:value " pairs, one pair per value.
    StringBuilder str = new StringBuilder();
    if (formDataMasterBean != null) {
      Map<String, Object> dataMap = formDataMasterBean.getAllDataMap();
      if (dataMap != null) {
        for (String key : dataMap.keySet()) {
          Object obj = dataMap.get(key);
          FormFieldBean formFieldBean = formBean.getFieldBeanByName(key);
          // Keys with no field definition in the form and hidden fields are skipped entirely.
          if ((formFieldBean == null) || (hiddenformFields.contains(key))) {
            continue;
          }
          // Label and display value are taken from the field bean returned by findRealFieldBean,
          // not the one looked up by name.
          formFieldBean = formFieldBean.findRealFieldBean();
          String display = formFieldBean.getDisplay();
          // A List value repeats the label for each element, e.g. two rows give "Item:pen Item:ink
          // ".
          if ((obj != null) && ((obj instanceof List))) {
            List subList = (List)obj;
            for (Object o : subList) {
              str.append(display).append(":");
              String disPlayValue = null;
              try {
                // Element 1 of the getDisplayValue result is used as the text; any exception makes
                // it empty and is logged.
                disPlayValue = convertDisplayForSomeType(formFieldBean, colSummary.getId(), (String)formFieldBean.getDisplayValue(o)[1]);
              }
              catch (Exception e) {
                disPlayValue = "";
                log.error("获取" + display + "表单字段实际值出错!", e);
              }
              // A blank value leaves "Label:" with no trailing space, so it runs into the next
              // label.
              if (Strings.isNotBlank(disPlayValue))
                str.append(disPlayValue).append(" ");
            }
          }
          else
          {
            str.append(display).append(":");
            String disPlayValue = null;
            try {
              // Non-list values, including null, go through the same display conversion as one
              // row.
              disPlayValue = convertDisplayForSomeType(formFieldBean, colSummary.getId(), (String)formFieldBean.getDisplayValue(obj)[1]);
            }
            catch (Exception e) {
              disPlayValue = "";
              log.error("获取" + display + "表单字段实际值出错!", e);
            }
            if (Strings.isNotBlank(disPlayValue))
              str.append(disPlayValue).append(" ");
          }
        }
      }
    }
    info.setContent(str.toString());

    // Accessory conversion is applied only when archiveId is null or -1.
    if ((colSummary.getArchiveId() == null) || (colSummary.getArchiveId().longValue() == -1L)) {
      IndexUtil.convertToAccessory(info);
    }
    return info;
  }

  /**
   * For attachment, image and document inputs, the display value is read as a Long sub-reference
   * and the matching attachments of the summary are listed; e.g. "123" with files a.doc and b.pdf
   * yields "a.doc b.pdf ". Other inputs, or no attachments found, return the value unchanged. A
   * non-numeric value throws NumberFormatException, which the caller turns into an empty string.
   */
  private String convertDisplayForSomeType(FormFieldBean formFieldBean, Long reference, String displayValue) {
    StringBuilder realDisplay = new StringBuilder();
    if ((Strings.isNotBlank(displayValue)) && (
      (FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT == formFieldBean.getInputTypeEnum()) || 
      (FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE == formFieldBean.getInputTypeEnum()) || 
      (FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT == formFieldBean.getInputTypeEnum()))) {
      List<Attachment> attList = this.attachmentManager.getByReference(reference, Long.valueOf(displayValue));
      if (attList != null) {
        for (Attachment attachment : attList) {
          realDisplay.append(attachment.getFilename()).append(" ");
        }
      }
    }

    // An empty builder means nothing was resolved, so the raw display value is used instead.
    if (realDisplay.length() == 0) {
      realDisplay.append(displayValue);
    }
    return realDisplay.toString();
  }

  /**
   * Appends the writer's display name when an id is given, then a localized proxy note carrying
   * proxyName when it is not blank; with neither, nothing is appended.
   */
  private void appendWriteName(StringBuffer opinionStr, String proxyName, Long writeMemberId) {
    if (writeMemberId != null) {
      opinionStr.append(Functions.showMemberName(writeMemberId));
    }
    if (Strings.isNotBlank(proxyName))
      opinionStr.append(ResourceBundleUtil.getString("com.rentedex.v3x.collaboration.resources.i18n.CollaborationResource", "col.opinion.proxy", new Object[] { proxyName }));
  }
}
