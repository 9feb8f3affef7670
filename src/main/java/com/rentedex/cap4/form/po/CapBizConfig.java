/*
 * Stores one business configuration record as a persistent bean: mostly plain fields, plus checks
 * for activation and publication. The application log list is kept in two forms. _mobileBizConfig
 * holds it as JSON text, and appLogs holds a parsed copy. getAppLogs fills that copy lazily from
 * the text, and addAppLog, addAppLogs and setAppLogs write the list back to the text. The
 * map-based constructor rebuilds a record from exported values, remaps its ids through
 * BusinessDataBean and takes the creator from the current user context.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.cap4.form.modules.business.BizEnums;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

import www.seeyon.com.utils.StringUtil;

public class CapBizConfig extends BasePO {
   private final Log logger = CtpLogFactory.getLog(CapBizConfig.class);
   private static final long serialVersionUID = 8200168787772762090L;
   private String _name;
   private Long _menuId;
   private Long _createUser;
   private Date _createDate;
   private Date _updateDate;
   private Integer _bizState;
   private Integer _delFlag;
   /**
    * Every constructor starts with 1 here because field initializers run before any constructor
    * body; the map-based constructor never reads it from the map.
    */
   private Integer useFlag = Integer.valueOf(1);
   private Integer _bizCreateType;
   private Integer _bizSort;
   private Long _modifyUser;
   private String _bizDescription;
   private Long _orgAccountId;
   private Integer _bizMerge;
   private String _bizMergeName;
   private String _bizVersion;
   private String _bizSourceInfo;
   /**
    * JSON text of the application log list; getAppLogs parses it, and the add and set methods for
    * app logs rewrite it.
    */
   private String _mobileBizConfig;
   private Long _bizDashboardId;
   private String _createName;
   private Long _ownerId;
   private Integer _publishFlag;
   private Long _bizLogicImgId;
   private String _bizIcon;
   private Date endDate;
   private Integer trial;
   private Date licenseUpdateDate;
   /**
    * Parsed cache of _mobileBizConfig, where null means not parsed yet; setMobileBizConfig does
    * not clear it.
    */
   private List<Map<String, String>> appLogs;

   public Date getLicenseUpdateDate() {
      return this.licenseUpdateDate;
   }

   public void setLicenseUpdateDate(Date licenseUpdateDate) {
      this.licenseUpdateDate = licenseUpdateDate;
   }

   public Integer getTrial() {
      return this.trial;
   }

   public void setTrial(Integer trial) {
      this.trial = trial;
   }

   public Date getEndDate() {
      return this.endDate;
   }

   public void setEndDate(Date endDate) {
      this.endDate = endDate;
   }

   /**
    * Runs the initialize() hook, which does nothing in this class.
    */
   public CapBizConfig() {
      this.initialize();
   }

   /**
    * The record's own id and its menu link are replaced by what genNewIdByOldId maps the exported
    * values to. Creator, creator name, create date and modifier come from the current user
    * context, not from the map. Description, owner, account, merge fields, dashboard, update date
    * and log text stay unset, and initialize() is not called.
    */
   public CapBizConfig(BusinessDataBean businessDataBean, Map<String, Object> map) {
      Long oldId = ParamUtil.getLong(map, "id");
      this.setId(businessDataBean.genNewIdByOldId(oldId));
      this.setName(ParamUtil.getString(map, "name"));
      Long oldMenuId = ParamUtil.getLong(map, "menuId");
      this.setMenuId(businessDataBean.genNewIdByOldId(oldMenuId));
      this.setBizState(ParamUtil.getInt(map, "bizState"));
      this.setDelFlag(ParamUtil.getInt(map, "delFlag"));
      this.setBizCreateType(ParamUtil.getInt(map, "bizCreateType"));
      this.setBizSort(ParamUtil.getInt(map, "bizSort"));
      this.setBizVersion(ParamUtil.getString(map, "bizVersion"));
      this.setPublishFlag(ParamUtil.getInt(map, "publishFlag"));
      this.setBizLogicImgId(ParamUtil.getLong(map, "bizLogicImgId"));
      this.setBizIcon(ParamUtil.getString(map, "bizIcon"));
      this.setCreateUser(AppContext.currentUserId());
      this.setCreateName(AppContext.currentUserName());
      this.setCreateDate(DateUtil.currentDate());
      this.setModifyUser(AppContext.currentUserId());
   }

   /**
    * The id is set before initialize() runs, so an overriding hook can read it.
    */
   public CapBizConfig(Long _id) {
      this.setId(_id);
      this.initialize();
   }

   protected void initialize() {
   }

   public boolean isActivatedConfig() {
      return BizEnums.BizState.Activated.getKey() == this.getBizState();
   }

   public boolean isPublishedConfig() {
      // A null publish flag yields false at the first check and never reaches the comparison.
      return this.getPublishFlag() != null && BizEnums.BizPublishState.published.getKey() == this.getPublishFlag();
   }

   public String getName() {
      return this._name;
   }

   /**
    * The current millisecond makes the name differ between calls; name Sales at time 12345 gives
    * formBiz_Sales_12345, and a null name is written as null by string concatenation.
    */
   public String getRoleName() {
      return "formBiz_" + this.getName() + "_" + System.currentTimeMillis();
   }

   public void setName(String _name) {
      this._name = _name;
   }

   public Long getMenuId() {
      return this._menuId;
   }

   public void setMenuId(Long _menuId) {
      this._menuId = _menuId;
   }

   public Long getCreateUser() {
      return this._createUser;
   }

   public void setCreateUser(Long _createUser) {
      this._createUser = _createUser;
   }

   public Date getCreateDate() {
      return this._createDate;
   }

   public void setCreateDate(Date _createDate) {
      this._createDate = _createDate;
   }

   public Date getUpdateDate() {
      return this._updateDate;
   }

   public void setUpdateDate(Date _updateDate) {
      this._updateDate = _updateDate;
   }

   public Integer getBizState() {
      return this._bizState;
   }

   public void setBizState(Integer _bizState) {
      this._bizState = _bizState;
   }

   public Integer getDelFlag() {
      return this._delFlag;
   }

   public void setDelFlag(Integer _delFlag) {
      this._delFlag = _delFlag;
   }

   public Long getModifyUser() {
      return this._modifyUser;
   }

   public void setModifyUser(Long _modifyUser) {
      this._modifyUser = _modifyUser;
   }

   public String getBizDescription() {
      return this._bizDescription;
   }

   public void setBizDescription(String _bizDescription) {
      this._bizDescription = _bizDescription;
   }

   public Long getOrgAccountId() {
      return this._orgAccountId;
   }

   public void setOrgAccountId(Long _orgAccountId) {
      this._orgAccountId = _orgAccountId;
   }

   public Integer getBizSort() {
      return this._bizSort;
   }

   public void setBizSort(Integer _bizSort) {
      this._bizSort = _bizSort;
   }

   public Integer getBizCreateType() {
      return this._bizCreateType;
   }

   public void setBizCreateType(Integer _bizCreateType) {
      this._bizCreateType = _bizCreateType;
   }

   /**
    * Alias over _bizSort; there is no separate bizType field.
    */
   @Deprecated
   public Integer getBizType() {
      return this.getBizSort();
   }

   @Deprecated
   public void setBizType(Integer _bizType) {
      this.setBizSort(_bizType);
   }

   public Integer getBizMerge() {
      // A stored null is reported as 0, while the setter can still store null.
      return this._bizMerge == null ? 0 : this._bizMerge;
   }

   public void setBizMerge(Integer _bizMerge) {
      this._bizMerge = _bizMerge;
   }

   public String getBizMergeName() {
      return this._bizMergeName;
   }

   public void setBizMergeName(String _bizMergeName) {
      this._bizMergeName = _bizMergeName;
   }

   public String getBizVersion() {
      return this._bizVersion;
   }

   public void setBizVersion(String _bizVersion) {
      this._bizVersion = _bizVersion;
   }

   public String getBizSourceInfo() {
      return this._bizSourceInfo;
   }

   public void setBizSourceInfo(String _bizSourceInfo) {
      this._bizSourceInfo = _bizSourceInfo;
   }

   public String getMobileBizConfig() {
      return this._mobileBizConfig;
   }

   public void setMobileBizConfig(String _mobileBizConfig) {
      this._mobileBizConfig = _mobileBizConfig;
   }

   /**
    * Parses _mobileBizConfig only while nothing is cached, then keeps returning the cached list,
    * so later setMobileBizConfig calls are not seen here. Empty text gives an empty list. If
    * parsing throws, the error is logged and an empty list is returned.
    */
   public List<Map<String, String>> getAppLogs() {
      try {
         if (this.appLogs == null && StringUtil.isNotEmpty(this._mobileBizConfig)) {
            // The cast is unchecked, so element types are not verified here. A parse result that
            // is not a List makes the cast throw, and the catch below turns that into an empty
            // list.
            this.appLogs = (List)JSONUtil.parseJSONString(this._mobileBizConfig);
         }

         // Reached with a null cache both when the text is empty and when the parser returned
         // null, so this method never returns null.
         if (this.appLogs == null) {
            this.appLogs = new ArrayList();
         }
      } catch (Exception e) {
         this.logger.error("应用日志生成异常", e);
         this.appLogs = new ArrayList();
      }

      return this.appLogs;
   }

   /**
    * Parses the text again on every call, independent of the appLogs cache, so edits to the
    * returned list leave this record untouched; empty text or a parse error gives a new empty
    * list.
    */
   public List<Map<String, String>> getAppLogsCopy() {
      List<Map<String, String>> appLogsCopy = new ArrayList();

      try {
         if (StringUtil.isNotEmpty(this._mobileBizConfig)) {
            appLogsCopy = (List)JSONUtil.parseJSONString(this._mobileBizConfig);
         }
      } catch (Exception e) {
         this.logger.error("应用日志copy生成异常", e);
      }

      return appLogsCopy;
   }

   /**
    * getAppLogs ensures a list exists before the append, then the whole cached list is serialized
    * back. Text set by setMobileBizConfig after the cache was filled is therefore replaced by the
    * cached entries.
    */
   public void addAppLog(Map<String, String> appLog) {
      this.getAppLogs().add(appLog);
      this._mobileBizConfig = JSONUtil.toJSONString(this.appLogs);
   }

   /**
    * Same write-back as addAppLog, appending the argument's entries in their order.
    */
   public void addAppLogs(List<Map<String, String>> appLogs) {
      this.getAppLogs().addAll(appLogs);
      this._mobileBizConfig = JSONUtil.toJSONString(this.appLogs);
   }

   /**
    * The cache keeps the caller's own list object, so later changes by the caller show in
    * getAppLogs but reach the text only on the next add or set.
    */
   public void setAppLogs(List<Map<String, String>> appLogs) {
      this.appLogs = appLogs;
      this._mobileBizConfig = JSONUtil.toJSONString(appLogs);
   }

   public Long getBizDashboardId() {
      return this._bizDashboardId;
   }

   public void setBizDashboardId(Long _bizDashboardId) {
      this._bizDashboardId = _bizDashboardId;
   }

   public String getCreateName() {
      return this._createName;
   }

   public void setCreateName(String _createName) {
      this._createName = _createName;
   }

   public Long getOwnerId() {
      return this._ownerId;
   }

   public void setOwnerId(Long _ownerId) {
      this._ownerId = _ownerId;
   }

   public Integer getPublishFlag() {
      return this._publishFlag;
   }

   public void setPublishFlag(Integer _publishFlag) {
      this._publishFlag = _publishFlag;
   }

   public Long getBizLogicImgId() {
      return this._bizLogicImgId;
   }

   public void setBizLogicImgId(Long _bizLogicImgId) {
      this._bizLogicImgId = _bizLogicImgId;
   }

   public String getBizIcon() {
      return this._bizIcon;
   }

   public void setBizIcon(String _bizIcon) {
      this._bizIcon = _bizIcon;
   }

   public Integer getUseFlag() {
      return this.useFlag;
   }

   public void setUseFlag(Integer useFlag) {
      this.useFlag = useFlag;
   }
}
