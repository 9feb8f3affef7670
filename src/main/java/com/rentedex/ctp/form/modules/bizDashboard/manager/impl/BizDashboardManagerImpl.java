/*
 * Manages mobile business dashboards: it loads every dashboard record into a shared cache at
 * startup and serves reads from that cache, loading from the DAO on a miss. Saves persist a
 * dashboard together with its section list and its per-organization access grants. Section type
 * plugins are found in the application context and kept in a map keyed by id. Compiled HTML for
 * each dashboard is built per client variant (wechat or cmp) and cached under "<id>_<variant>",
 * and saves and deletes refresh or drop it and send notifications through formCacheManager. init
 * must run after the DAO and manager setters, because it fills the cache and the type map.
 */
package com.rentedex.ctp.form.modules.bizDashboard.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardSectionType;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBaseBean;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBean4FormQuery;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBean4FormReport;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBean4General;
import com.rentedex.ctp.form.modules.bizDashboard.dao.BizDashboardDao;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.bizDashboard.s3Script4BizDashBoard.sample.S3script4BizDashBorad;
import com.rentedex.ctp.form.modules.component.FormCollectionAscSortComparator;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.BizDashboard;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.rest.resources.vo.BusinessMenuVO;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BizDashboardManagerImpl implements BizDashboardManager {

	private final Log LOGGER = LogFactory.getLog(BizDashboardManagerImpl.class);
	/**
	 * Static cache keyed by dashboard id and shared by all instances; it stays null until init
	 * creates it, so every read and write path depends on init having run.
	 */
	private static CacheMap<Long, BizDashboardBean> DASHBOARD_MAP;

	/**
	 * Keyed by each section type's own getId() rather than by its bean name, so two beans that
	 * report the same id leave only the later one.
	 */
	private Map<String, BizDashboardSectionType> sectionTypeMap = new LinkedHashMap<String, BizDashboardSectionType>();

	private BizDashboardDao bizDashboardDao;

	private FormAuthModuleDAO formAuthModuleDAO;

	private OrgManager orgManager;

	private FormManager formManager;

	private FormCacheManager formCacheManager;


	private String rootPath = "";

	/**
	 * Resource paths handed to the script builder; getBizDashBoardHtmlStr picks the wechat or cmp
	 * pair, and the template and model paths are shared by both.
	 */
	private final String cmp_commonDataPath = "com/rentedex/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/commondata/cmp_commondata.data";
	private final String wechat_commonDataPath = "com/rentedex/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/commondata/wechat_commondata.data";
	private final String htmlPath = "com/seeyon/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/template";
	private final String cmp_jsonhPath = "com/rentedex/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/biz_cmp_jsonh/biz_cmp.jsonh";
	private final String wechat_jsonhPath = "com/rentedex/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/biz_wechat_jsonh/biz_wechat.jsonh";
	private final String htmlModelPath = "com/rentedex/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/resource/dashboard.html";

	/**
	 * The cache map must be created before initDashboard, which clears and refills it;
	 * initSectionType then fills the type map from the context.
	 */
	public void init() throws BusinessException {
		CacheAccessable cacheFactory = CacheFactory.getInstance(BizDashboardManagerImpl.class);
		DASHBOARD_MAP = cacheFactory.createMap("DASHBOARD_MAP");
		initDashboard();
		initSectionType();
	}

	private void initDashboard() throws BusinessException {
		// When the cache factory asks to skip filling, the cache starts empty and getBizDashboard
		// loads each dashboard lazily on its first read.
		if(!CacheFactory.isSkipFillData()) {
			LOGGER.info("开始初始化移动看板.......");
			long startTime = System.currentTimeMillis();

			// Cleared before refilling so that entries whose records are gone from the database do
			// not stay in the cache.
			DASHBOARD_MAP.clear();

			List<BizDashboard> list = bizDashboardDao.getAllBizDashboard();
			for (BizDashboard bizDashboard : list) {
				BizDashboardBean bizDashboardBean = initBizDashboardBean(bizDashboard);
				addCache(bizDashboardBean);
			}

			LOGGER.info("初始化移动看板结束,共耗时" + (System.currentTimeMillis() - startTime));
		}
	}

	private void addCache(BizDashboardBean bizDashboardBean) {
		if (bizDashboardBean == null) {
			return;
		}

		DASHBOARD_MAP.put(bizDashboardBean.getId(), bizDashboardBean);
	}

	/**
	 * Wraps the persistent record and parses its section string into section beans through
	 * loadXML.
	 */
	private BizDashboardBean initBizDashboardBean(BizDashboard bizDashboard) {
		BizDashboardBean bizDashboardBean = new BizDashboardBean(bizDashboard);
		bizDashboardBean.loadXML(bizDashboard.getSection());
		return bizDashboardBean;
	}

	/**
	 * Reads straight from the DAO on every call and neither checks nor updates DASHBOARD_MAP;
	 * returns null when no record exists.
	 */
	@Override
	public BizDashboardBean initBizDashboardBean(Long id) throws BusinessException {
		BizDashboard bizDashboard = bizDashboardDao.getBizDashboard(id);
		if (bizDashboard != null) {
			return initBizDashboardBean(bizDashboard);
		}
		return null;
	}

	/**
	 * Rebuilds the type map from scratch under the instance lock, so a type removed from the
	 * context also disappears from the map.
	 */
	@RefreshInterfacesAfterUpdate(inface = BizDashboardSectionType.class)
	public synchronized void initSectionType() {
		sectionTypeMap.clear();
		Map<String, BizDashboardSectionType> sectionTypes = AppContext.getBeansOfType(BizDashboardSectionType.class);
		for (Map.Entry<String, BizDashboardSectionType> map : sectionTypes.entrySet()) {
			sectionTypeMap.put(map.getValue().getId(), map.getValue());
		}
	}

	@Override
	public List<BizDashboardSectionType> getSectionTypes() {
		List<BizDashboardSectionType> resultList = new ArrayList<BizDashboardSectionType>();

		// Lazy refill; if the context has no section type beans, this rescans on every call.
		if (sectionTypeMap.isEmpty()) {
			initSectionType();
		}

		for (Map.Entry<String, BizDashboardSectionType> map : sectionTypeMap.entrySet()) {
			// Only types whose isShow() is true are returned, in the comparator's ascending order
			// rather than map order.
			if (map.getValue().isShow()) {
				resultList.add(map.getValue());
			}
		}

		Collections.sort(resultList, FormCollectionAscSortComparator.getInstance());

		return resultList;
	}

	@Override
	public BizDashboardSectionType getSectionTypeById(String id) {
		// No lazy refill here, so an unknown id, or a map not yet filled, gives null.
		return sectionTypeMap.get(id);
	}

	@Override
	@AjaxAccess
	public FlipInfo listBizDashboard(FlipInfo fi, Map<String, Object> params) throws BusinessException {

		// The list is always limited to the current account and to the current user's domain ids,
		// whatever filter is chosen.
		Map<String, Object> searchParam = new HashMap<String, Object>();
		List<Long> rolesIds = FormService.getUserDomainIDs(AppContext.currentUserId());
		Long orgAccountId = AppContext.currentAccountId();
		searchParam.put("orgId", orgAccountId);
		searchParam.put("rolesIds", rolesIds);

		Object searchVal = params.get("searchVal");
		Object searchName = params.get("searchName");
		// A filter applies only when both searchName and searchVal are non-empty; any searchName
		// other than the three handled ones adds no filter.
		if (searchName != null && Strings.isNotEmpty(searchName.toString()) && searchVal != null && Strings.isNotEmpty(searchVal.toString())) {
			if ("name".equals(searchName.toString())) {
				searchParam.put("name", searchVal);
			}
			if ("creator".equals(searchName.toString())) {
				List<Long> memberIds = new ArrayList<Long>();
				// searchVal is a comma-separated list of "type|id" entries, and the part after the
				// first "|" is parsed as the member id, e.g. "M|12,M|34" gives [12, 34]; an entry
				// without "|" throws.
				String[] mems = searchVal.toString().split("[,]");
				for (String mem : mems) {
					memberIds.add(Long.parseLong(mem.split("[|]")[1]));
				}
				searchParam.put("creator", memberIds);
			}
			if ("createDate".equals(searchName.toString())) {
				List<String> dateVal = new ArrayList<String>();
				// A range is sent as "from#to": "A#B" gives [A, B], and a value without "#" gives
				// a one-element list holding only the start.
				String[] dateStr = searchVal.toString().split("[#]");
				if (dateStr.length > 0) {
					dateVal.add(dateStr[0]);
				}
				if (dateStr.length > 1) {
					dateVal.add(dateStr[1]);
				}
				searchParam.put("createDate", dateVal);
			}
		}

		fi = bizDashboardDao.listBizDashboard(fi, searchParam);

		List<Map<String, Object>> listMap = fi.getData();
		if (listMap != null) {
			V3xOrgMember member;
			for (Map<String, Object> map : listMap) {
				// Each row gets its grant names from one auth query plus one org lookup per grant.
				map.put("authName", getAuthName(Long.valueOf(map.get("id").toString())));
				// The raw state code is kept under stateValue before state is replaced by its
				// display name; an unknown code shows the activated name.
				map.put("stateValue", map.get("state"));

				Enums.BizMapState bizState = Enums.BizMapState.getStateByKey(Integer.parseInt(map.get("state").toString()));
				map.put("state", bizState == null ? Enums.BizMapState.activated.getName() : bizState.getName());
				if (map.get("createUser") != null) {
					// creatorName is added only when the creator id resolves to a member.
					member = orgManager.getMemberById(Long.valueOf(map.get("createUser").toString()));
					if (member != null) {
						map.put("creatorName", member.getName());
					}
				}
			}
		}
		fi.setData(listMap);

		return fi;
	}

	/*
	 * 查询当前人员可使用的看板信息(非类型)。
	 */
	@Override
	public List<BusinessMenuVO> getAuthorizedDashboard4M3() throws BusinessException {
		// Builds one menu entry per dashboard that is granted to any of the user's domain ids,
		// using the dashboard id as both the id and the bizConfigId.
		List<BusinessMenuVO> menuVOList = new ArrayList<BusinessMenuVO>();
		List<Long> rolesIds = FormService.getUserDomainIDs(AppContext.currentUserId());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("orgIds", rolesIds);
		List<Map<String, Object>> result = bizDashboardDao.getDashboardByOrgList(param);
		if (!Strings.isEmpty(result)) {
			for (Map<String, Object> map : result) {
				BusinessMenuVO menuVO = new BusinessMenuVO();
				menuVO.setId(Long.valueOf(map.get("id").toString()));
				menuVO.setBizConfigId(Long.valueOf(map.get("id").toString()));
				menuVO.setName(map.get("name").toString());
				menuVO.setMenuType(Enums.CustomizeAppType.dashboard.getKey());
				menuVOList.add(menuVO);
			}
		}
		return menuVOList;
	}

	/**
	 * Joins the names of all organizations granted access, with "、" between them; e.g. three
	 * grants give "A、B、C" with no trailing separator.
	 */
	private String getAuthName(Long bizDashboardId) throws BusinessException {
		StringBuilder authName = new StringBuilder();

		List<FormModuleAuth> authList = formAuthModuleDAO.selectByModuleId(bizDashboardId);
		int index = 0;
		Enums.FormModuleAuthOrgType orgType;
		V3xOrgEntity entity;
		for (FormModuleAuth auth : authList) {
			// The grant's stored org type key is turned into the type text that orgManager needs
			// to look up the entity.
			orgType = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(auth.getOrgType());
			entity = orgManager.getEntity(orgType.getText(), auth.getOrgId());
			authName.append(entity.getName());

			if (index < authList.size() - 1) {
				authName.append("、");
			}

			index++;
		}

		return authName.toString();
	}

	@Override
	public BizDashboardBean getBizDashboard(Long id) throws BusinessException {
		// Id 0 means no dashboard; NumberUtils.toLong turns an unparsable string into 0, so bad
		// ids from the ajax methods end here with null.
		if (id == 0) {
			return null;
		}

		// Read-through: a cache miss loads from the DAO and caches the bean, and a missing record
		// returns null without caching anything.
		BizDashboardBean bizDashboardBean = DASHBOARD_MAP.get(id);
		if (bizDashboardBean == null) {
			BizDashboard bizDashboard = bizDashboardDao.getBizDashboard(id);
			if (bizDashboard == null) {
				return null;
			}

			bizDashboardBean = initBizDashboardBean(bizDashboard);

			addCache(bizDashboardBean);

		}

		return bizDashboardBean;
	}

	@Override
	public void saveBizDashboard(BizDashboard bizDashboard) throws BusinessException {
		// The "isNew" thread-context flag chooses create or update; any value other than "new" is
		// treated as an update, which needs the dashboard to exist already.
		String type = (String) AppContext.getThreadContext("isNew");
		BizDashboardBean bizDashboardBean;
		if ("new".equals(type)) {
			bizDashboardBean = new BizDashboardBean(bizDashboard);
			bizDashboardBean.setCreateDate(DateUtil.currentDate());
			V3xOrgMember member = orgManager.getMemberById(bizDashboardBean.getCreateUser());
			if (member != null) {
				// orgAccountId is set to the current account only when the creator id resolves to
				// a member.
				bizDashboardBean.setOrgAccountId(AppContext.currentAccountId());
			}
		} else {
			bizDashboardBean = getBizDashboard(bizDashboard.getId());
			bizDashboardBean.setName(bizDashboard.getName());
		}
		// These fields are set on both branches; a save always resets the state to activated and
		// stamps the current user and date.
		bizDashboardBean.setCreateUser(bizDashboard.getCreateUser());
		bizDashboardBean.setState(Enums.BizMapState.activated.getKey());
		bizDashboardBean.setModifyDate(DateUtil.currentDate());
		bizDashboardBean.setModifyUser(AppContext.currentUserId());

		// Sections and grants are rebuilt from the record's extra attributes before the row is
		// saved; saveFormModuleAuth deletes the old grants first.
		packgeSection(bizDashboardBean, bizDashboard);
		saveFormModuleAuth(bizDashboard);

		bizDashboardDao.saveBizDashboard(bizDashboardBean.getBizDashboard());

		// The cache is updated only after the database save; the reload notification follows, and
		// for updates the compiled HTML is then refreshed.
		addCache(bizDashboardBean);
		formCacheManager.sendNotification(bizDashboard.getId(), FormCache.FormCacheType.BizDashboard_reload);
		// A new dashboard has no compiled HTML yet, so only updates refresh it.
		if (!"new".equals(type)) {
			updateBizDashBoardHtmlStr(bizDashboard.getId(), "update");
		}
	}

	/**
	 * The extra attributes are parallel arrays read by position i, with sourceIdAry setting the
	 * count, so each of the other arrays must be at least that long.
	 */
	private void packgeSection(BizDashboardBean bizDashboardBean, BizDashboard bizDashboard) {
		String[] sourceTypeAry = (String[]) bizDashboard.getExtraAttr("DASHBOARD_SOURCE_TYPE_ARRAY");
		String[] sourceIdAry = (String[]) bizDashboard.getExtraAttr("DASHBOARD_SOURCE_ID_ARRAY");
		String[] formIdAry = (String[]) bizDashboard.getExtraAttr("DASHBOARD_FORM_ID_ARRAY");
		String[] sectionContentAry = (String[]) bizDashboard.getExtraAttr("DASHBOARD_SECTIONCONTENT_ARRAY");
		String[] sectionIdAry = (String[]) bizDashboard.getExtraAttr("DASHBOARD_SECTION_ID");

		List<SectionBaseBean> sectionList = new ArrayList<SectionBaseBean>();
		// Returning early leaves the bean's existing sections untouched, so an update sent without
		// source ids keeps its old sections.
		if (sourceIdAry == null || sourceIdAry.length == 0) {
			return;
		}

		SectionBaseBean o = null;
		for (int i = 0; i < sourceIdAry.length; i++) {
			String source = sourceTypeAry[i];
			o = null;
			// A slot with a blank source type is skipped without logging.
			if (!Strings.isBlank(source)) {
				int sourceType = Integer.valueOf(source);
				Enums.SourceType type = Enums.SourceType.getEnumByKey(sourceType);
				switch (type) {
				case SOURCE_TYPE_QUERY:
					o = new SectionBean4FormQuery();
					break;
				case SOURCE_TYPE_REPORT:
					o = new SectionBean4FormReport();
					break;
				case SOURCE_TYPE_GENERALSECTION:
					o = new SectionBean4General();
					break;
				default:
					break;
				}
				// Source types with no matching section class are logged and skipped, and the loop
				// continues.
				if (o == null) {
					LOGGER.error("栏目对象为空，继续下一个栏目，type = " + type);
					continue;
				}
				String sectionIdStr = sectionIdAry[i];//原有sectionIdStr
				// An existing section id is kept so the section keeps its identity across saves; a
				// blank id gets a new generated id.
				if(StringUtil.checkNull(sectionIdStr)){
					o.setId(UUIDLong.longUUID());
				}
				else{
					o.setId(Long.valueOf(sectionIdStr));
				}
				// A blank source id is stored as 0.
				o.setSourceId(StringUtil.checkNull(sourceIdAry[i])?0:Long.valueOf(sourceIdAry[i]));
				o.setSourceType(sourceType);
				o.setFormId(Long.valueOf(formIdAry[i]));
				o.setSectionInfo(sectionContentAry[i]);

				sectionList.add(o);
			}
		}

		bizDashboardBean.setSections(sectionList);
	}

	@Override
	public List<FormModuleAuth> getBizDashboardAuth(Long moduleId) throws BusinessException {
		return formAuthModuleDAO.selectByModuleId(moduleId);
	}

	@Override
	public void saveFormModuleAuth(BizDashboard bizDashboard) throws BusinessException {
		// The authority value is a comma-separated list of "orgTypeText|orgId" entries, e.g.
		// "T|42,U|7" gives two grants; old grants are deleted first, so a blank value leaves none.
		String authStr = (String) bizDashboard.getExtraAttr("DASHBOARD_AUTHORITY_VALUE");
		List<FormModuleAuth> list = new ArrayList<FormModuleAuth>();
		List<Long> moduleIdList = new ArrayList<Long>();

		moduleIdList.add(bizDashboard.getId());
		deleteFormModuleAuth(moduleIdList);
		if (Strings.isBlank(authStr)) {
			return;
		}

		String[] authArray = authStr.split(",");

		for (String auth : authArray) {
			FormModuleAuth fma = new FormModuleAuth();
			fma.setIdIfNew();
			fma.setModuleId(bizDashboard.getId());
			fma.setModuleType(Enums.FormModuleAuthModuleType.BIZDASHBOARD.getKey());
			// Each grant is stored with the fixed state 2 and the dashboard module type.
			fma.setState(2);
			String[] org = auth.split("[|]");
			Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org[0]);
			fma.setOrgType(orgTypeEnum.getKey());
			fma.setOrgId(Long.parseLong(org[1]));
			list.add(fma);
		}

		if (!Strings.isEmpty(list)) {
			formAuthModuleDAO.saveOrUpdate(list);
		}
	}

	@Override
	public void deleteFormModuleAuth(List<Long> ids) throws BusinessException {
		// A null or empty list does nothing.
		if (Strings.isEmpty(ids)) {
			return;
		}

		for (Long moduleId : ids) {
			formAuthModuleDAO.deleteByModuleId(moduleId);
		}
	}

	@AjaxAccess
	@Override
	public String checkCreateor4Ajax(List<String> ids) throws BusinessException {
		String msg = "";
		StringBuilder invalidName = new StringBuilder("");
		if (Strings.isEmpty(ids)) {
			return null;
		}

		for (String id : ids) {
			BizDashboardBean bizDashboardBean = getBizDashboard(NumberUtils.toLong(id));
			if (bizDashboardBean != null) {
				if (bizDashboardBean.getCreateUser() != AppContext.currentUserId()) {
					invalidName.append(bizDashboardBean.getName()).append(",");
				}
			} else {
				return "delete:" + id;
			}
		}

		msg = invalidName.toString();
		if (msg.endsWith(",")) {
			msg = msg.substring(0, msg.length() - 1);
		}

		if (Strings.isNotBlank(msg)) {
			return ResourceUtil.getString("form.biz.mobile.dashboard.delete.invalid.label", msg);
		}

		return null;
	}

	@AjaxAccess
	@Override
	public String deleteBizDashboard4Ajax(List<String> ids) throws BusinessException {
		StringBuilder sb = new StringBuilder();

		List<Long> idList = new ArrayList<Long>();
		for (String id : ids) {
			BizDashboardBean bizDashboardBean = getBizDashboard(NumberUtils.toLong(id));
			if (bizDashboardBean != null && !Long.valueOf(AppContext.currentUserId()).equals(bizDashboardBean.getCreateUser())) {
				return ResourceUtil.getString("form.biz.mobile.dashboard.delete.invalid.label", bizDashboardBean.getName());
			}
			idList.add(NumberUtils.toLong(id));
		}
		deleteBizDashboard(idList);
		// The remove notification carries the comma-joined ids and is sent only after the local
		// delete.
		formCacheManager.sendNotification(StringUtils.join(idList, ","), FormCache.FormCacheType.BizDashboard_remove);
		return sb.toString();
	}

	@Override
	public void deleteBizDashboard(List<Long> ids) throws BusinessException {
		if (Strings.isEmpty(ids)) {
			return;
		}
		bizDashboardDao.deleteBizDashboard(ids);
		deleteFormModuleAuth(ids);

		for (Long id : ids) {
			DASHBOARD_MAP.remove(id);
			updateBizDashBoardHtmlStr(id, "delete");
		}
	}

	@AjaxAccess
	@Override
	public boolean checkName(Long id, String name) throws BusinessException {
		List<Long> ids = bizDashboardDao.findBizDashboardByName(name, AppContext.currentAccountId(), id);
		if (Strings.isEmpty(ids)) {
			return false;
		} else {
			return true;
		}
	}

	@AjaxAccess
	@Override
	public Map<String, Object> getDashboardByType(String type) throws BusinessException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		FlipInfo flipInfo = new FlipInfo();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isAll", true);
		params.put("type", type);

		if ("1".equals(type)) {
			params.put("createUser", AppContext.currentUserId());
		} else {
			params.put("orgId", AppContext.currentAccountId());
			List<Long> rolesIds = FormService.getUserDomainIDs(AppContext.currentUserId());
			params.put("rolesIds", rolesIds);
		}

		flipInfo = bizDashboardDao.getDashboardByType(flipInfo, params);

		List<Map<String, Object>> list = flipInfo.getData();
		if (!Strings.isEmpty(list)) {
			resultMap.put("items", JSONUtil.toJSONString(list));
		}

		return resultMap;
	}

	/* 业务看板编译功能实现  */
	Map edittingMap = new HashMap();

	@Override
	public Map getBizDashBoardHtmlStr(Long id, String commonDataType) throws BusinessException {

		LOGGER.info("开始编译移动看板.......");
		Map htmlStrMap = new HashMap();
		try {

			Map params = new HashMap();
			String commonDataPath;
			String jsonhPath;
			params.put("boardId", id);

			if ("wechat_commondata".equals(commonDataType)) {
				commonDataPath = wechat_commonDataPath;
				jsonhPath = wechat_jsonhPath;
			} else {
				commonDataPath = cmp_commonDataPath;
				jsonhPath = cmp_jsonhPath;
			}
			params.put("commonDataType", commonDataType);
			params.put("commonDataPath", commonDataPath);
			params.put("fPath", htmlPath);
			params.put("fExtPackagePath", jsonhPath);
			params.put("htmlModelPath", htmlModelPath);
			String bid = id + "_" + commonDataType;
			String html = this.getBuildHtml(bid, params, commonDataType);

			htmlStrMap.put(bid, html);

			LOGGER.info("看板编译成功，id:" + bid + ",html字节数:" + html.length());
			return htmlStrMap;
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new BusinessException(ex.getMessage());
		}

	}

	/**
	 * Loops until it has non-blank HTML: it returns the cached HTML if present, otherwise it
	 * claims the key in edittingMap under the lock and builds. Threads that lose the claim wait up
	 * to one second and check again, so one of them can claim the key after a failed build.
	 */
	private String getBuildHtml(String aId, Map params, String commonDataType) throws BusinessException {

		String result = "";
		while (!StringUtils.isNotBlank(result)) {
			result = (String) formCacheManager.getBizDashboardHtml(aId);
			if (StringUtils.isNotBlank(result)) {
				return result;
			}
			boolean building = false;
			synchronized (this) {
				if (null == edittingMap.get(aId)) {
					edittingMap.put(aId, commonDataType);
					building = true;
				}
			}
			if (building) {//检查是否有线程正在转换该看板：无则转换
				S3script4BizDashBorad s3script4BizDashBorad = new S3script4BizDashBorad();
				try {
					result = s3script4BizDashBorad.getComponentInfo(params);
					// The built HTML is cached before the key is released, so waiters that wake
					// and check the cache find it.
					formCacheManager.addBizDashBoradCache(aId, result);
				} catch (BusinessException e) {
					LOGGER.error(e.getMessage(), e);
					throw new BusinessException(e.getMessage());
				} finally {
					// 唤醒wait中的线程
					synchronized (this) {
						// Released in finally so that a failed build does not block other threads
						// on this key.
						edittingMap.remove(aId);
						this.notifyAll();
					}
				}
				return result;
			} else {
				// 线程睡眠等待
				synchronized (this) {
					try {
						this.wait(1000);
					} catch (Exception ex) {
						LOGGER.error(ex.getMessage(), ex);
					}
				}
			}
		}
		
		return result;
	}

	@Override
	public void updateBizDashBoardHtmlStr(Long boardId, String type) throws BusinessException {
		// && binds tighter than ||, so removal runs when the type is neither "update" nor "new",
		// or when both variants are already cached. E.g. "delete" removes; "update" with both
		// variants cached removes them so the next read rebuilds; "update" with either variant
		// missing rebuilds.
		if (!"update".equals(type) && !"new".equals(type)
				|| null != formCacheManager.getBizDashboardHtml(boardId.toString() + "_" + "wechat_commondata")
				&& null != formCacheManager.getBizDashboardHtml(boardId.toString() + "_" + "cmp_commondata")) {
			formCacheManager.removeBizDashBoradCache(boardId.toString() + "_" + "wechat_commondata");
			formCacheManager.removeBizDashBoradCache(boardId.toString() + "_" + "cmp_commondata");
			List<String> idList = new ArrayList<String>();
			idList.add(boardId.toString() + "_" + "wechat_commondata");
			idList.add(boardId.toString() + "_" + "cmp_commondata");
			formCacheManager.sendNotification(StringUtils.join(idList, ","), FormCache.FormCacheType.BizDashboard4S3_remove);
		} else {
			// getBizDashBoardHtmlStr returns cached HTML when present, so only a missing variant
			// is actually built here.
			getBizDashBoardHtmlStr(boardId, "wechat_commondata");
			getBizDashBoardHtmlStr(boardId, "cmp_commondata");
			// Maps each variant key to the board id for the add notification.
			Map sendCache = new HashMap();
			sendCache.put(boardId.toString() + "_" + "wechat_commondata", boardId);
			sendCache.put(boardId.toString() + "_" + "cmp_commondata", boardId);
			formCacheManager.sendNotification(sendCache, FormCache.FormCacheType.BizDashboard4S3_add);
		}
	}

	@Override
	public void setRootPath(String path) {
		this.rootPath = path;
	}


	public BizDashboardDao getBizDashboardDao() {
		return bizDashboardDao;
	}

	public void setBizDashboardDao(BizDashboardDao bizDashboardDao) {
		this.bizDashboardDao = bizDashboardDao;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}


	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}
}
