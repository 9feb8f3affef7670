/*
 * Wraps a stored application configuration record with licence data and derives display values
 * from it, such as source label, remaining validity, expiry and authorisation state. The encrypted
 * source info on the record is decoded into an AppInfo, either lazily in getAppInfo or eagerly in
 * the copying constructor, and most derived getters read that AppInfo. getConfig copies the bean
 * back into a plain record and re-encodes the AppInfo. getJsonMap4BizExport and the
 * BusinessDataBean constructor form an export/import pair that share the same map keys. isExpire
 * also switches an expired, in-use application off through FormApi4Cap4.
 */
package com.rentedex.cap4.form.modules.business;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.business.BizEnums.BizCreateSourceType;
import com.rentedex.cap4.form.modules.business.BizEnums.BizTrial;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.cap4.form.vo.AppInfo;
import com.rentedex.cap4.validity.ValidityUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

import www.seeyon.com.utils.DesUtil;

public class BizConfigBean extends CapBizConfig{
	private static final Log logger = CtpLogFactory.getLog(BizConfigBean.class);
	private static final long serialVersionUID = 1404838978191815224L;
	/**
	 * 授权编号
	 */
	private String authValue;
	/**
	 * 授权人姓名
	 */
	private String authText;
	/**
	 * Menu items of this application; getMenuItem and getJsonMap4MenuExport read it, and both
	 * treat null as having no items.
	 */
	private List<CtpBizConfigItem> items;
	private List<PrivMenuBO> menuList;
	
	/**
	 * 应用是否有效
	 */
	private boolean valid = true;
	
	/**
	 * 判断应用类型
	 */
	private String invalidType;
	
	/**
	 * 应用失效原因
	 */
	private String invalidReson;
	
	/**
	 * 应用的最新版本号
	 */
	private String version;
	/**
	 * 应用的大小
	 */
	private String size;
	/**
	 * 应用详情页面
	 */
	private String detailUrl;
	
	/**
	 * 应用更新页面
	 */
	private String downloadUrl;
	
	
	/**
	 * Kept apart from the expiry string in AppInfo; getRest, isExpire and isExpireNoStop all read
	 * AppInfo's value, never this field.
	 */
	private Date expDate;
	
	private String md5;
	private String ownerName;
	/**
	 * Filled by getAppInfo or the copying constructor from the decoded source info; some getters
	 * read this field directly, so they see null until one of those has run.
	 */
	private AppInfo appInfo;
	/**
	 * Null is allowed; getConflictMap hides it behind an empty map.
	 */
	private Map<String, String> conflictMap;

	
	/**
	 * True for a trial application or one imported from the mall; a self-created non-trial
	 * application gets false.
	 */
	public boolean isShowUpdate(){
		if(this.getTrial()!=null && this.getTrial()== BizTrial.trial.getKey()){//是试用应用
			return true;
		}else if(this.getBizCreateType()==BizCreateSourceType.ImportFromMall.getKey()){//是应用商店的应用
			return true;
		}
		return false;
	}
	
	public boolean isMallApp(){
		if(this.getBizCreateType()==BizCreateSourceType.ImportFromMall.getKey()){//是应用商店的应用
			return true;
		}
		return false;
	}
	
	public boolean isTrial(){
		if(this.getTrial()!=null && this.getTrial()== BizTrial.trial.getKey()){//是试用应用
			return true;
		}
		return false;
	}
	
	/**
	 * A total carried in AppInfo wins. Otherwise a self-created application that is not a trial
	 * (trial null or noTrial) gets "", and others get a span computed from getAuthTime and
	 * getEndDate. This reads the appInfo field directly, so a bean whose source info was never
	 * decoded falls through to the computed branch.
	 */
	public String getTotal(){
		if(appInfo!=null && Strings.isNotEmpty(appInfo.getTotal())){
			return appInfo.getTotal();
		}else{
			if(this.getBizCreateType()==BizCreateSourceType.SelfCreate.getKey()&&(getTrial()==null||getTrial().intValue() == BizTrial.noTrial.getKey())){
				return "";
			}else{
				Date authTime = getAuthTime();
				Date endDate = getEndDate();
				if(authTime!=null && endDate!=null){
					return ValidityUtil.beforeYears4Total(authTime,endDate);
				}
			}
		}
		return "";
	}
	
	/**
	 * Same as getTotal but ignores any total stored in AppInfo and always derives it from the auth
	 * time and end date.
	 */
	public String getNewTotal(){
		if(this.getBizCreateType()==BizCreateSourceType.SelfCreate.getKey()&&(getTrial()==null||getTrial().intValue() == BizTrial.noTrial.getKey())){
			return "";
		}else{
			Date authTime = getAuthTime();
			Date endDate = getEndDate();
			if(authTime!=null && endDate!=null){
				return ValidityUtil.beforeYears4Total(authTime,endDate);
			}
		}
		return "";
	}
	
	/**
	 * Maps the AppInfo expiry to a 0..100 style gauge with one special value. At 100 years or more
	 * it returns -1. Above one year it returns 100. Otherwise it returns the day count, capped at
	 * 100 and floored at 0 once expired. For example, 30 days left gives 30 and 250 days left
	 * gives 100. Any exception, including an unparsable date, lands in the catch and yields 100.
	 */
	public int getRest(){
		try {
			if(!this.isValid()){
				return 0;
			}
			Date expDate = DateUtil.parse(appInfo.getExpDate(), "yyyy-MM-dd HH:mm:ss");
			Date nowDate = DateUtil.currentDate();
			if(ValidityUtil.beforeYears(nowDate,expDate)>=100){ //如果超出100年，则固定为N
				return -1;
			}
			if(ValidityUtil.beforeYears(nowDate,expDate)>1){//有效期超过一年小于100年
				return 100;
			}else{//有效期不到一年
				int beforeDays = DateUtil.beforeDays(nowDate, expDate);
				if(beforeDays<0){//到期
					return 0;
				}else if(beforeDays<100){
					return beforeDays;
				}else{
					return 100;
				}
			}
		} catch (Exception e) {
			logger.info("时间转换出错");
			return 100;
		}
	}
	
	/**
	 * Self-created applications that are not trials have no auth time. Other applications use the
	 * AppInfo auth time and fall back to the creation date when AppInfo is absent or its date does
	 * not parse. The trial test here is "not trial", so a trial value other than trial or noTrial
	 * behaves differently from getTotal.
	 */
	public Date getAuthTime(){
		if(this.getBizCreateType()==BizCreateSourceType.SelfCreate.getKey()&&(getTrial()==null||getTrial().intValue() != BizTrial.trial.getKey())){
			return null;
		}else{
			if(this.appInfo!=null){
				try {
					return DateUtil.parse(appInfo.getAuthtime(), "yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e) {
					logger.info("日期转换出错！");
					return this.getCreateDate();
				}
			}else{
				return this.getCreateDate();
			}
		}
	}
	
	/**
	 * 获取应用授权信息中的授权码
	 * @return
	 */
	public String getAuthto(){
		// Reads the field rather than getAppInfo, so it gives "" when source info has not yet been
		// decoded.
		if(appInfo!=null){
			return appInfo.getAuthto();
		}
		return "";
	}
	
	/**
	 * 检查授权码的状况
	 * 0-正常
	 * 1-未写授权码
	 * 2-授权集团与当前集团不一致
	 * @return
	 */
	public int getAuthtoState(){
		// The empty-code check runs first, so a missing AppInfo (authto "") always reports 1. The
		// corp id comparison ignores case.
		String authto = this.getAuthto();
		if(Strings.isEmpty(authto)){
			return 1;
		}else if(appInfo!=null){
			if(!ValidityUtil.MPLUS_CORP_ID.equalsIgnoreCase(appInfo.getIcorpId())){
				return 2;
			}
		}
		return 0;
	}
	
	/**
	 * Builds the label from the create-source enum. Trials get "-" plus the trial name appended,
	 * giving a result such as "<source name>-<trial name>".
	 */
	public String getAppSourceValue(){
		String sourceValue=BizCreateSourceType.getByKey(getBizCreateType()).getName();
		if(getTrial()!=null && getTrial().intValue() == BizTrial.trial.getKey()) {
			sourceValue = sourceValue + "-" + BizCreateSourceType.getByKey(getBizCreateType()).getTrialName();
		}
		return sourceValue;
	}
		
	/**
	 * Turns getRest's -1 (100 years or more) into 100, so callers receive only values from 0 to
	 * 100.
	 */
	public int getExpDates(){
		int rest=getRest();
		if(rest<0){
			return 100;
		}
		return rest;
	}
	
	
	
	/**
	 * Pure check with no side effects: dev/test environments never expire, and a missing or bad
	 * expiry date counts as not expired.
	 */
	public boolean isExpireNoStop(){
		if (SystemEnvironment.isDevOrTG()||AppContext.isRunningModeDevelop()) {
			return false;
		}else{
			try {
				return System.currentTimeMillis()>DateUtil.parse(appInfo.getExpDate(), "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (Exception e) {
				logger.info("没有截止时间或截止时间出错！"+getName());
			}	
		}
		
		return false;
	}
	
	/**
	 * 是否过期.
	 *
	 * @return true, if is expire
	 */
	public boolean isExpire() {
		// Same test as isExpireNoStop, but an expired application whose use flag is 1 is also
		// switched "off" through the form API bean, keyed by this id. Any exception, from parsing
		// or from that call, makes the method return false.
		boolean expire=false;
		if (SystemEnvironment.isDevOrTG()||AppContext.isRunningModeDevelop()) {
			return false;
		}else{
			try {
				expire=System.currentTimeMillis()>DateUtil.parse(appInfo.getExpDate(), "yyyy-MM-dd HH:mm:ss").getTime();
				//过期了，变成停用状态
				if(expire&&getUseFlag()!=null&&getUseFlag().intValue()==1){
					FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
					Map<String,Object> params = new HashMap<String, Object>();
					params.put("bizConfigId", id);
					params.put("status", "off");
					formApi4Cap4.handleStatus(params);
				}
			} catch (Exception e) {
				logger.info("没有截止时间或截止时间出错！"+getName());
				return false;
			}		
		}
		
		return expire;
	}
	
	/**
	 * 获取解析后的授权
	 */
	public AppInfo getAppInfo() {
		// Decodes the DES-encoded source info with the id as key text, parses the JSON and caches
		// it. On failure it only logs, leaving appInfo null so the next call tries again.
		if(this.appInfo==null && this.getBizSourceInfo()!=null){
			try {
				String jsonStr = DesUtil.decode(this.getBizSourceInfo(), getId()+"");
				AppInfo appInfo2 = JSONUtil.parseJSONString(jsonStr, AppInfo.class);
				this.setAppInfo(appInfo2);
			} catch (Exception e) {
				logger.error(this.getId()+this.getName()+"appinfo 生成失败",e);
			} 

		}
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	  public String getOwnerName()
	  {
	    return this.ownerName;
	  }

	  public void setOwnerName(String ownerName)
	  {
	    this.ownerName = ownerName;
	  }
	  
	  public String getMd5() {
			return md5;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public Date getExpDate() {
			return expDate;
		}

		public void setExpDate(Date expDate) {
			this.expDate = expDate;
		}

		/**
		 * Used where fields are set afterwards; appInfo stays null until getAppInfo or setAppInfo
		 * is called.
		 */
		public BizConfigBean(){
			
		}
		
		/**
		 * Copies every persistent column of the record, then makes sure AppInfo is decoded. The
		 * getAppInfo call in the condition already attempts the decode, and the block runs only if
		 * that attempt left appInfo null.
		 */
		public BizConfigBean(CapBizConfig bizConfig) throws BusinessException{
			this.setId(bizConfig.getId());
			this.setName(bizConfig.getName());
			this.setMenuId(bizConfig.getMenuId());
			this.setCreateUser(bizConfig.getCreateUser());
			this.setCreateDate(bizConfig.getCreateDate());
			this.setUpdateDate(bizConfig.getUpdateDate());
			this.setBizState(bizConfig.getBizState());
			this.setDelFlag(bizConfig.getDelFlag());
			this.setBizCreateType(bizConfig.getBizCreateType());
			this.setBizSort(bizConfig.getBizSort());
			this.setModifyUser(bizConfig.getModifyUser());
			this.setBizDescription(bizConfig.getBizDescription());
			this.setOrgAccountId(bizConfig.getOrgAccountId());
			this.setBizMerge(bizConfig.getBizMerge());
			this.setBizMergeName(bizConfig.getBizMergeName());
			this.setBizVersion(bizConfig.getBizVersion());
			this.setBizSourceInfo(bizConfig.getBizSourceInfo());
			this.setMobileBizConfig(bizConfig.getMobileBizConfig());
			this.setBizDashboardId(bizConfig.getBizDashboardId());
			this.setCreateName(bizConfig.getCreateName());
			this.setOwnerId(bizConfig.getOwnerId());
			this.setPublishFlag(bizConfig.getPublishFlag());
			this.setBizLogicImgId(bizConfig.getBizLogicImgId());
			this.setBizIcon(bizConfig.getBizIcon());
			this.setUseFlag(bizConfig.getUseFlag());
			this.setTrial(bizConfig.getTrial());
			this.setEndDate(bizConfig.getEndDate());
			this.setLicenseUpdateDate(bizConfig.getLicenseUpdateDate());
			if(this.getAppInfo()==null&& this.getBizSourceInfo()!=null){
				try {
					String jsonStr = DesUtil.decode(this.getBizSourceInfo(), this.getId()+"");
					AppInfo appInfo2 = JSONUtil.parseJSONString(jsonStr, AppInfo.class);
					this.setAppInfo(appInfo2);
				} catch (Exception e) {
					logger.error(this.getId()+this.getName()+"appinfo 生成失败",e);
				} 

			}

		}
		
		/**
		 * Returns a new detached record and never modifies this bean. The raw source info is
		 * copied first and then replaced by ValidityUtil.generateValidate of the current AppInfo
		 * when one exists, so changes made to AppInfo reach the stored record.
		 */
		public CapBizConfig getConfig(){
			CapBizConfig config = new CapBizConfig();
			config.setId(this.getId());
			config.setName(this.getName());
			config.setMenuId(this.getMenuId());
			config.setCreateUser(this.getCreateUser());
			config.setCreateDate(this.getCreateDate());
			config.setUpdateDate(this.getUpdateDate());
			config.setBizState(this.getBizState());
			config.setDelFlag(this.getDelFlag());
			config.setBizCreateType(this.getBizCreateType());
			config.setBizSort(this.getBizSort());
			config.setModifyUser(this.getModifyUser());
			config.setBizDescription(this.getBizDescription());
			config.setOrgAccountId(this.getOrgAccountId());
			config.setBizMerge(this.getBizMerge());
			config.setBizMergeName(this.getBizMergeName());
			config.setBizVersion(this.getBizVersion());
			config.setBizSourceInfo(this.getBizSourceInfo());
			config.setMobileBizConfig(this.getMobileBizConfig());
			config.setBizDashboardId(this.getBizDashboardId());
			config.setCreateName(this.getCreateName());
			config.setOwnerId(this.getOwnerId());
			config.setPublishFlag(this.getPublishFlag());
			config.setBizLogicImgId(this.getBizLogicImgId());
			config.setBizIcon(this.getBizIcon());
			config.setUseFlag(this.getUseFlag());
			config.setTrial(this.getTrial());
			config.setEndDate(this.getEndDate());
			if(getAppInfo()!=null) {
				config.setBizSourceInfo(ValidityUtil.generateValidate(getAppInfo()));
			}
			config.setLicenseUpdateDate(this.getLicenseUpdateDate());
			return config;
		}
	
	/**
	 * 应用导出时需要的属性
	 * @return
	 */
	public Map<String, Object> getJsonMap4BizExport() {
		// Only structural fields are exported. Creator, owner, dates and licence data are left
		// out, and the import constructor supplies them from the current user.
		Map<String, Object> jsonMap = new HashMap<String, Object>(16);
		jsonMap.put("id", this.getId());
		jsonMap.put("name", this.getName());
		jsonMap.put("menuId", this.getMenuId());
		jsonMap.put("bizState", this.getBizState());
		jsonMap.put("delFlag", this.getDelFlag());
		jsonMap.put("bizCreateType", this.getBizCreateType());
		jsonMap.put("bizSort", this.getBizSort());
		jsonMap.put("bizVersion",this.getBizVersion());
		jsonMap.put("publishFlag",this.getPublishFlag());
		jsonMap.put("bizLogicImgId",this.getBizLogicImgId());
		jsonMap.put("bizIcon",this.getBizIcon());
		return jsonMap;
	}
	
	/**
	 * Import counterpart of getJsonMap4BizExport, reading the same keys. Ids and menu ids from the
	 * source system are mapped to new ids through businessDataBean, so imports do not collide with
	 * existing rows. Creator and modifier become the current user, and the create date becomes
	 * now.
	 */
	public BizConfigBean(BusinessDataBean businessDataBean, Map<String, Object> map) {
		Long oldId = ParamUtil.getLong(map, "id");
		this.setId(businessDataBean.genNewIdByOldId(oldId));
		this.setName(ParamUtil.getString(map, "name"));
		Long oldMenuId = ParamUtil.getLong(map, "menuId");
		this.setMenuId(businessDataBean.genNewIdByOldId(oldMenuId));
		this.setBizState(ParamUtil.getInt(map, "bizState"));
		this.setDelFlag(ParamUtil.getInt(map, "delFlag"));
		this.setBizCreateType(ParamUtil.getInt(map, "bizCreateType"));
		this.setBizSort(ParamUtil.getInt(map, "bizSort"));
		this.setBizVersion(ParamUtil.getString(map,"bizVersion"));
		this.setPublishFlag(ParamUtil.getInt(map,"publishFlag"));
		this.setBizLogicImgId(ParamUtil.getLong(map,"bizLogicImgId"));
		this.setBizIcon(ParamUtil.getString(map,"bizIcon"));
		
		this.setCreateUser(AppContext.currentUserId());
		this.setCreateName(AppContext.currentUserName());
		this.setCreateDate(DateUtil.currentDate());
		this.setModifyUser(AppContext.currentUserId());
	}
	
	/**
	 * 菜单项导出时需要的属性
	 * @return
	 */
	public List<Map<String, Object>> getJsonMap4MenuExport() {
		// Yields an empty list, never null, when there are no items; each map uses the keys that a
		// menu import is expected to read.
		List<Map<String, Object>> menuMapList = new ArrayList<Map<String, Object>>();

		List<CtpBizConfigItem> ctpBizConfigItemList = getItems();
		if (Strings.isNotEmpty(ctpBizConfigItemList)) {
			for (CtpBizConfigItem ctpBizConfigItem : ctpBizConfigItemList) {
				Map<String, Object> menuMap = new HashMap<String, Object>();
				menuMap.put("id", ctpBizConfigItem.getId());
				menuMap.put("name", ctpBizConfigItem.getName());
				menuMap.put("flowMenuType", ctpBizConfigItem.getFlowMenuType());
				menuMap.put("sourceId", ctpBizConfigItem.getSourceId());
				menuMap.put("sourceType", ctpBizConfigItem.getSourceType());
				menuMap.put("formAppmainId", ctpBizConfigItem.getFormAppmainId());
				menuMap.put("sortId", ctpBizConfigItem.getSortId());
				menuMap.put("menuIcon", ctpBizConfigItem.getMenuIcon());
				menuMap.put("title", ctpBizConfigItem.getTitle());
				
				menuMapList.add(menuMap);
			}

		}
		return menuMapList;
	}

	/**
	 * Linear search by unboxed menu id that returns the first match. It returns null when items is
	 * null or nothing matches.
	 */
	public CtpBizConfigItem getMenuItem(Long menuId) {
		if (items == null) {
			return null;
		}
		for (CtpBizConfigItem item : items) {
			if (item.getMenuId().longValue() == menuId.longValue()) {
				return item;
			}
		}
		return null;
	}
	
	public String getAuthValue() {
		return authValue;
	}
	public void setAuthValue(String authValue) {
		this.authValue = authValue;
	}
	public String getAuthText() {
		return authText;
	}
	public void setAuthText(String authText) {
		this.authText = authText;
	}
	public List<CtpBizConfigItem> getItems() {
		return items;
	}
	public void setItems(List<CtpBizConfigItem> items) {
		this.items = items;
	}
	public List<PrivMenuBO> getMenuList() {
		return menuList;
	}
	public void setMenuList(List<PrivMenuBO> menuList) {
		this.menuList = menuList;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getInvalidType() {
		return invalidType;
	}

	public void setInvalidType(String invalidType) {
		this.invalidType = invalidType;
	}
	public String getInvalidReson() {
		return invalidReson;
	}

	public void setInvalidReson(String invalidReson) {
		this.invalidReson = invalidReson;
	}
	
	public Map<String, String> getConflictMap() {
		// Returns an immutable empty map instead of null so callers can iterate without checks;
		// callers that need to add entries must use setConflictMap.
		if (conflictMap == null) {
			return Collections.<String, String>emptyMap();
		}
		return conflictMap;
	}

	public void setConflictMap(Map<String, String> conflictMap) {
		this.conflictMap = conflictMap;
	}
}
