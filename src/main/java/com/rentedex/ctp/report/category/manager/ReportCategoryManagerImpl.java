/*
 * Manages report categories and report records. Categories are held in an in-memory cache map that
 * is filled at startup and kept in step with the database. Records, their authorization rows,
 * change logs and read marks go straight through the DAOs. Category reads filter and clone cached
 * entries, and category writes persist first and then update the cache, deferred to commit when a
 * transaction is active. A second cache maps each record id to the members who should see that
 * record as new, with the time each became eligible. It is rebuilt from the change log at startup,
 * adjusted on every record save, update, log or delete, and its entries expire after three days
 * when queried.
 */
package com.rentedex.ctp.report.category.manager;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.etag.ETagCacheManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.category.ReportCategoryConstants.RecordModule;
import com.rentedex.ctp.report.category.ReportCategoryConstants.RecordPlatform;
import com.rentedex.ctp.report.category.ReportCategoryConstants.RecordUseFlag;
import com.rentedex.ctp.report.category.ReportCategoryConstants.Target;
import com.rentedex.ctp.report.category.dao.ReportCategoryDao;
import com.rentedex.ctp.report.category.dao.ReportRecordAuthDao;
import com.rentedex.ctp.report.category.dao.ReportRecordDao;
import com.rentedex.ctp.report.category.dao.ReportRecordLogDao;
import com.rentedex.ctp.report.category.dao.ReportRecordReadDao;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.report.category.po.ReportRecordAuth;
import com.rentedex.ctp.report.category.po.ReportRecordLog;
import com.rentedex.ctp.report.category.po.ReportRecordRead;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.util.BeanUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class ReportCategoryManagerImpl extends AbstractSystemInitializer implements ReportCategoryAjaxManager, ReportCategoryManager {
	private static final Log LOG = CtpLogFactory.getLog(ReportCategoryManagerImpl.class);
	private ReportCategoryDao reportCategoryDao;
	private ReportRecordDao reportRecordDao;
	private ReportRecordAuthDao reportRecordAuthDao;
	private OrgManager orgManager;
	private ReportRecordReadDao reportRecordReadDao;
	private ReportRecordLogDao reportRecordLogDao;
	private AppLogManager appLogManager;
	private ETagCacheManager eTagCacheManager;

	public void setReportCategoryDao(ReportCategoryDao reportCategoryDao) {
		this.reportCategoryDao = reportCategoryDao;
	}


	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}


	public void setReportRecordDao(ReportRecordDao reportRecordDao) {
		this.reportRecordDao = reportRecordDao;
	}

	public void setReportRecordAuthDao(ReportRecordAuthDao reportRecordAuthDao) {
		this.reportRecordAuthDao = reportRecordAuthDao;
	}




	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setReportRecordReadDao(ReportRecordReadDao reportRecordReadDao) {
		this.reportRecordReadDao = reportRecordReadDao;
	}

	public void setReportRecordLogDao(ReportRecordLogDao reportRecordLogDao) {
		this.reportRecordLogDao = reportRecordLogDao;
	}

	public void seteTagCacheManager(ETagCacheManager eTagCacheManager) {
		this.eTagCacheManager = eTagCacheManager;
	}

	/**
	 * Both cache maps below come from this factory, keyed to this class, so they share its
	 * settings and naming scope.
	 */
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(ReportCategoryManagerImpl.class);
	/** 报表分类缓存
	 * 启动时加载 reportCategoryDao 中的全部数据 */
	private CacheMap<Long,ReportCategory> reportCategoryMap = cacheFactory.createMap("reportCategoryMap");
	/**recordRemindMap
	 * key1:recordId
	 * key2:memberId
	 * value:创建时间*/
	private CacheMap<Long,HashMap<Long,Long>> recordRemindMap = cacheFactory.createMap("recordRemindMap");



	public int getSortOrder() {
		return 10;
	}



	/**
	 * Does the loading on a new thread so startup does not wait for it. Until that thread
	 * finishes, category lookups, bindings and remind checks see empty or partial caches.
	 */
	public void initialize() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				LOG.info("启动ReportCategory初始化...");

				// When the factory says to skip filling data, both caches stay empty here. The
				// binding beans are still loaded in either case.
				if(!CacheFactory.isSkipFillData()){
					Map<String, Object> params = Collections.emptyMap();
					@SuppressWarnings("unchecked")
					List<ReportCategory> list = reportCategoryDao.findReportCategory(params);
					for(ReportCategory reportCategory : list){
						reportCategoryMap.put(reportCategory.getId(), reportCategory);
					}
					LOG.info("完成ReportCategory缓存更新...");
				}

				fillBeansOfType();

				if(!CacheFactory.isSkipFillData())
				{
					// Runs after the category cache and bindings are filled. It reads only the
					// record log, so it does not depend on them.
					initializeRemind();
					LOG.info("完成ReportCategory报表提醒缓存更新...");
				}

				LOG.info("完成ReportCategory初始化...");
			}
		});
		thread.start();
	}







	/**
	 * Maps a module number to a wrapped third-party binding. Only fillBeansOfType writes it, and
	 * the module-name, availability and binding lookups read it. It is a concurrent map because
	 * the fill runs on the startup thread while requests may read.
	 */
	private Map<Integer, ReportCategoryBinding> reportCategoryBindingMap = Maps.newConcurrentMap();

	@RefreshInterfacesAfterUpdate(inface=ReportCategoryBinding.class)
	public synchronized void fillBeansOfType() {
		Map<String, ReportCategoryBinding> bindingMap = AppContext.getBeansOfType(ReportCategoryBinding.class);
		if(MapUtils.isNotEmpty(bindingMap)){
			for(Map.Entry<String,ReportCategoryBinding> ent:bindingMap.entrySet()){
				DefaultReportCategoryBindingAdapter adapter = new DefaultReportCategoryBindingAdapter(ent.getValue());
				// On a duplicate module number, both the new and the existing binding are logged.
				// The put below then lets the later bean replace the earlier one, so which one
				// wins depends on the context's iteration order.
				if(reportCategoryBindingMap.containsKey(adapter.getModule())){
					LOG.error(String.format("第三方报表集成:module存在重复，请更换!module=%d,name=%s,class=%s", adapter.getModule(),adapter.getModuleDisplayName(),adapter.getClass().getCanonicalName()));
					DefaultReportCategoryBindingAdapter reportCategoryBinding = (DefaultReportCategoryBindingAdapter)reportCategoryBindingMap.get(adapter.getModule());
					LOG.error(String.format("第三方报表集成:module存在重复，请更换!module=%d,name=%s,class=%s", reportCategoryBinding.getModule(),reportCategoryBinding.getModuleDisplayName(),reportCategoryBinding.getClass().getCanonicalName()));
				}
				reportCategoryBindingMap.put(adapter.getModule(),adapter);
				LOG.info(String.format("第三方报表[%d,%s]初始化加载成功", adapter.getModule(),adapter.getModuleDisplayName()));
			}
		}else{
			LOG.info("无注册的报表挂接实现！");
		}
	}


	public void destroy() {
	}


	/**
	 * Predicate used by the private findReportCategory to pick cached categories. Each caller
	 * supplies an anonymous implementation.
	 */
	interface ReportCategoryFilter{
		boolean apply(ReportCategory inObject);
	}

	// 过滤并克隆返回报表分类列表
	private List<ReportCategory> findReportCategory(ReportCategoryFilter filter){
		// Each match is cloned so that callers can change the returned objects without altering
		// the shared cache entry.
		List<ReportCategory> list = Lists.newArrayList();
		for(ReportCategory entity:reportCategoryMap.values()){
			if(filter.apply(entity)){
				list.add(BeanUtil.clone(entity));
			}
		}
		// Orders by the sort field, and breaks ties by creation date. For example, sorts 1, 0, 0
		// with dates d2 and d1 on the two zeros come out as (0,d1), (0,d2), (1,…).
		Collections.sort(list,new Comparator<ReportCategory>(){
			@Override
			public int compare(ReportCategory o1, ReportCategory o2) {
				int comp = o1.getSort().compareTo(o2.getSort());
				if(comp == 0){
					comp = o1.getCreateDate().compareTo(o2.getCreateDate());
				}
				return comp;
			}
		});
		return list;
	}
	//事务提交后更新缓存
	private void putReportCategory(final ReportCategory reportCategory){
		// Inside a real transaction, the cache is changed only after commit, so a rollback leaves
		// the cache matching the database. Without a transaction, the put happens at once.
		if(TransactionSynchronizationManager.isActualTransactionActive()){
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter(){
				@Override
				public void afterCommit() {
					super.afterCommit();
					reportCategoryMap.put(reportCategory.getId(), reportCategory);
				}
			});
		}else{
			reportCategoryMap.put(reportCategory.getId(), reportCategory);
		}
	}
	//事务提交后更新缓存,批量放入对象
	private void putAllReportCategory(final List<ReportCategory> list){
		// Same commit-deferral rule as putReportCategory, applied to a whole batch. With a
		// transaction, every entry is put in one afterCommit callback.
		if(TransactionSynchronizationManager.isActualTransactionActive()){
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter(){
				@Override
				public void afterCommit() {
					super.afterCommit();
					for(ReportCategory entity:list){
						reportCategoryMap.put(entity.getId(), entity);
					}
				}
			});
		}else{
			for(ReportCategory entity:list){
				reportCategoryMap.put(entity.getId(), entity);
			}
		}
	}
	//事务提交后移除缓存
	private void removeReportCategory(final ReportCategory reportCategory){
		// Removal follows the same rule: after commit when a transaction is active, at once
		// otherwise.
		if(TransactionSynchronizationManager.isActualTransactionActive()){
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter(){
				@Override
				public void afterCommit() {
					super.afterCommit();
					reportCategoryMap.remove(reportCategory.getId());
				}
			});
		}else{
			reportCategoryMap.remove(reportCategory.getId());
		}
	}

	/**
	 * The params map is ignored; the tree is always built for the current user's login account.
	 */
	@Override
	public List<TreeNode<Long>> findCurrentReportCategory(Map<String, Object> params) throws BusinessException {
		return findCurrentVReportCategory();
	}

	/**
	 * 获取当前登录用户单位节点
	 */
	public List<TreeNode<Long>> findCurrentVReportCategory() throws BusinessException {
		// The list starts with a synthetic root node carrying ROOT_ID and a localized name. The
		// current account's categories follow in sort order, each pointing to its parent id.
		List<ReportCategory> list = findReportCategoryByAccountId(AppContext.currentAccountId());
		final List<TreeNode<Long>> treeList = new ArrayList<TreeNode<Long>>();
		TreeNode<Long> root = new TreeNode<Long>();
		root.setId(ReportCategory.ROOT_ID);
		root.setName(ResourceUtil.getString("report.category.rootNode"));
		root.setCategory(true);
		treeList.add(root);
		treeList.addAll(convertTreeNodes(list));
		return treeList;
	}

	/**
	 * Names go through ReportCategoryHelper.showReportCategoryName, so the tree shows the same
	 * display name that the duplicate-name checks compare against.
	 */
	private List<TreeNode<Long>> convertTreeNodes(List<ReportCategory> list) {
		List<TreeNode<Long>> treeList = Lists.newArrayList();
		for (ReportCategory category : list) {
			TreeNode<Long> node = new TreeNode<Long>();
			node.setId(category.getId());
			String reportCategoryName = ReportCategoryHelper.showReportCategoryName(category);
			node.setName(reportCategoryName);
			node.setParentId(category.getParentId());
			node.setCategory(true);
			treeList.add(node);
		}
		return treeList;
	}

	/**
	 * accountId must not be null, because equals is called on it for every cached category.
	 */
	@Override
	public List<ReportCategory> findReportCategoryByAccountId(final Long accountId) throws BusinessException {
		List<ReportCategory> list = findReportCategory(new ReportCategoryFilter(){
			public boolean apply(ReportCategory inObject) {
				return accountId.equals(inObject.getOrgAccountId());
			}
		});
		return list;
	}

	@Override
	public Map<String, Object> saveOrUpdateReportCategory(Map<String, Object> params) throws BusinessException {
		// A missing id falls back to ROOT_ID. That leads to the create branch unless a cached
		// category has that id, since only a cache miss counts as new.
		Long id = MapUtils.getLong(params, "id", ReportCategory.ROOT_ID);
		final String name = MapUtils.getString(params, "name");
		ReportCategory category = getReportCategory(id);
		if (category == null) {
			/* 校验新建时分类名称是否重复 */
			List<ReportCategory> list = findReportCategory(new ReportCategoryFilter() {
				Long accountId = AppContext.currentAccountId();
				public boolean apply(ReportCategory category) {
					return accountId.equals(category.getOrgAccountId())
						   && name.equals(ReportCategoryHelper.showReportCategoryName(category));
				}
			});
			if (CollectionUtils.isNotEmpty(list))
				throw new BusinessException(ResourceUtil.getString("report.category.valid.dupname"));

			Long parentId = MapUtils.getLong(params, "parentId");
			// nodePath is the parent's path plus "." plus the parent id. For example, a parent
			// with path "0" and id 5 gives "0.5". Directly under the root, the path is just the
			// root id.
			if (!isRootCategoryId(parentId)) {//检查父节点
				ReportCategory parent = getReportCategory(parentId);
				if (parent == null)
					throw new BusinessException(ResourceUtil.getString("report.category.valid.loseParent"));//缺失父节点
				params.put("nodePath", parent.getNodePath() + "." + parentId);
			} else {
				params.put("nodePath", parentId);
			}
			category = new ReportCategory();
			ParamUtil.mapToBean(params, category, true);
			// Assigns an id only if mapToBean did not already set one from params.
			category.setIdIfNew();
			category.setCreateMember(AppContext.currentUserId());
			category.setModifyMember(AppContext.currentUserId());
			category.setCreateDate(new Date());
			category.setModifyDate(new Date());
			category.setOrgAccountId(AppContext.currentAccountId());
			// The insert happens before the cache put. The put is deferred to commit, so a failed
			// insert never reaches the cache.
			reportCategoryDao.saveReportCategory(category);
			putReportCategory(category);
			appLogManager.insertLog(AppContext.getCurrentUser(), 6633, new String[] { AppContext.currentUserName(), category.getName() });
		} else {
			/* 校验修改时分类名称是否重复 */
			List<ReportCategory> list = findReportCategory(new ReportCategoryFilter() {
				Long accountId = AppContext.currentAccountId();
				public boolean apply(ReportCategory category) {
					  return (!id.equals(category.getId())
							  && accountId.equals(category.getOrgAccountId())
							  && name.equals(ReportCategoryHelper.showReportCategoryName(category)));
				 }
			});
			if (CollectionUtils.isNotEmpty(list))
				throw new BusinessException(ResourceUtil.getString("report.category.valid.dupname"));

			Long parentId = MapUtils.getLong(params, "parentId");

			if (!isRootCategoryId(parentId)) {//检查父节点
				ReportCategory parent = getReportCategory(parentId);
				if (parent == null)
					throw new BusinessException(ResourceUtil.getString("report.category.valid.loseParent"));//缺失父节点
				params.put("nodePath", parent.getNodePath() + "." + parentId);
			} else {
				params.put("nodePath", parentId);
			}
			// The params are copied onto the clone returned by getReportCategory. The cached
			// object stays unchanged until putAllReportCategory runs after the batch update.
			ParamUtil.mapToBean(params, category, false);
			category.setModifyMember(AppContext.currentUserId());
			category.setModifyDate(new Date());
			// 修改分类路径
			List<ReportCategory> batches = Lists.newArrayList();
			batches.add(category);
			recursionChildCategoryPath(category,batches);
			reportCategoryDao.updateBatch(batches);
			putAllReportCategory(batches);
			appLogManager.insertLog(AppContext.getCurrentUser(), 6634, new String[] { AppContext.currentUserName(), category.getName() });
		}
		Map<String, Object> result = Maps.newHashMap();
		result.put("success", true);
		return result;
	}

	/**
	 * ROOT_ID is the receiver of equals, so a null id simply returns false.
	 */
	public boolean isRootCategoryId(Long categoryId) throws BusinessException {
		return ReportCategory.ROOT_ID.equals(categoryId);
	}
	/** 递归获取子分类
	 * @param current 递归分类
	 * @param batches 分类结果集
	 * @throws BusinessException
	 */
	private void recursionChildCategoryPath(ReportCategory current,
			List<ReportCategory> batches) throws BusinessException {
		// Children are found among the cached clones of the category's account by parent id. Each
		// child's path is set from the current node before recursing, so a parent is always fixed
		// before its descendants. Batches list parents ahead of their subtrees.
		List<ReportCategory> children = findChidrenReportCategory(current, false);
		if(CollectionUtils.isEmpty(children)){
			return;
		}
		for(ReportCategory child : children){
			child.setNodePath(current.getNodePath() + "." +current.getId());
			batches.add(child);
			recursionChildCategoryPath(child, batches);
		}
	}

	@Override
	public Map<String, Object> removeReportCategory(Map<String, Object> params) throws BusinessException {
		Long id = MapUtils.getLong(params, "id");
		ReportCategory category = getReportCategory(id);
		if (category != null) {
			/* 校验不存在子目录 */
			List<ReportCategory> children = findChidrenReportCategory(category, false);
			if (CollectionUtils.isNotEmpty(children))
				throw new BusinessException(ResourceUtil.getString("report.category.valid.existChildren"));
			List<ReportRecord> records = findReportRecordByCategoryId(category.getId());
			if(CollectionUtils.isNotEmpty(records))
				throw new BusinessException(ResourceUtil.getString("report.category.valid.existChildren"));
			reportCategoryDao.removeReportCategory(category);
			removeReportCategory(category);
			appLogManager.insertLog(AppContext.getCurrentUser(), 6635, new String[] { AppContext.currentUserName(), category.getName() });
		}
		Map<String, Object> result = Maps.newHashMap();
		result.put("success", true);
		return result;
	}

	@Override
	public FlipInfo findReportRecords(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		// Non-administrators see only records they created. Everyone is limited to the current
		// login account.
		if (!AppContext.isAdministrator()) {
			params.put("createMember", AppContext.currentUserId());
		}
		params.put("orgAccountId", AppContext.currentAccountId());
		// The modules parameter arrives as comma-separated text and is replaced by a list of
		// integers. For example, "1, 3" becomes [1, 3]; a non-numeric piece throws
		// NumberFormatException.
		if (params.containsKey("modules")) {
			String modules = MapUtils.getString(params, "modules");
			List<Integer> list = Lists.newArrayList();
			for (String s : modules.split(",")) {
				list.add(Integer.parseInt(s.trim()));
			}
			params.put("modules", list);
		}
		@SuppressWarnings("unchecked")
		List<ReportRecord> list = reportRecordDao.findReportRecord(fi, params);
		// Each record becomes a flat map for the grid. The page's data is set only when the query
		// returned rows; otherwise fi is returned as the DAO left it.
		if (CollectionUtils.isNotEmpty(list)) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (ReportRecord record : list) {
				Map<String, Object> en = Maps.newHashMap();
				data.add(en);
				en.put("id", record.getId());
				en.put("subject", record.getRecordSubject());

				Long reportCategoryId = record.getReportCategoryId();
				ReportCategory reportCategory = getReportCategory(reportCategoryId);
				if (reportCategory != null) {
					en.put("reportCategoryName", ReportCategoryHelper.showReportCategoryName(reportCategory));
				}
				en.put("authInfo", showOrgEntities(record.getAuth()));
				en.put("auth", record.getAuth());

				en.put("type", record.getRecordType());
				en.put("createDate", record.getCreateDate());
				en.put("updateDate", record.getUpdateDate());
				en.put("useFlagText", RecordUseFlag.getEnumByKey(record.getUseFlag()).getText());
				en.put("useFlag", record.getUseFlag());
				// platform is used as an ordinal index into RecordPlatform.values(), unlike
				// useFlag, which is looked up by key.
				en.put("platformText", RecordPlatform.values()[record.getPlatform()].getText());
				en.put("platform", record.getPlatform());

				int module = record.getRecordModule();
				RecordModule recordModule = RecordModule.getEnumByKey(module);
				// For these two modules the column shows the design type chosen by recordType: 0
				// query, 1 statistics, 2 multi-statistics, 3 scheduled statistics. Any other value
				// falls back to the query label.
				if(RecordModule.GlobalReport == recordModule || RecordModule.CAP4Report == recordModule){
					String typeName = null;
					switch (record.getRecordType()) {
					case 0:
						typeName = ResourceUtil.getString(ReportConstants.DesignType.QUERY.getI18n());
						break;
					case 1:
						typeName = ResourceUtil.getString(ReportConstants.DesignType.STATISTICS.getI18n());
						break;
					case 2:
						typeName = ResourceUtil.getString(ReportConstants.DesignType.MULTSTATS.getI18n());
						break;
					case 3:
						typeName = ResourceUtil.getString(ReportConstants.DesignType.SCHEDULEDSTATS.getI18n());
						break;
					default:
						typeName = ResourceUtil.getString(ReportConstants.DesignType.QUERY.getI18n());
						break;
					}
					en.put("moduleName", typeName);
				} else {
					// Known enum modules use their own text. An unknown module number is looked up
					// among the registered bindings, and the name is null when none matches.
					if(null != recordModule){
						en.put("moduleName", recordModule.getText());
					} else {
						ReportCategoryBinding binding = getReportCategoryBinding(module);
						en.put("moduleName", binding == null ? null : binding.getModuleDisplayName());
					}
				}
				Long createMember = record.getCreateMember();
				en.put("createMemberName", OrgHelper.showMemberName(createMember));
				en.put("recordType", record.getRecordType());
			}
			fi.setData(data);
		}
		return fi;
	}

	@Override
	public List<ReportRecord> findReportRecordByReportId(Long reportId) throws BusinessException {
		Map<String, Object> params = Maps.newHashMap();
		params.put("relatedId", reportId);
		return findReportRecord(params,getFlipInfo());
	}

	/**
	 * Turns the stored "type|id" authorization text into entity names joined by the localized
	 * separator.
	 */
	private String showOrgEntities(String typeAndIds) {
		String seperate = ResourceUtil.getString("common.separator.label");
		return OrgHelper.showOrgEntities(typeAndIds, seperate);
	}


	@Override
	public ReportCategory getReportCategory(Long id) throws BusinessException {
		ReportCategory reportCategory = reportCategoryMap.get(id);
		if(reportCategory == null){
			return null;
		}
		return BeanUtil.clone(reportCategory);
	}

	public List<ReportRecord> findReportRecordByCategoryId(Long categoryId)
			throws BusinessException {
		FlipInfo fi = getFlipInfo();
		Map<String, Object> params = Maps.newHashMap();
		params.put("reportCategoryId", categoryId);
		return reportRecordDao.findReportRecord(fi, params);
	}

	/**
	 * Keeps the size and order of ids. An id with no cached category yields a null element in its
	 * place.
	 */
	public List<ReportCategory> findReportCategory(List<Long> ids)
			throws BusinessException {
		List<ReportCategory> list = Lists.newArrayList();
		for(Long id : ids){
			list.add(getReportCategory(id));
		}
		return list;
	}

	/**
	 * The batch is inserted and then cached; the cache step is deferred to commit when a
	 * transaction is active. An empty or null list does nothing.
	 */
	@Override
	public void saveReportCategory(List<ReportCategory> list)
			throws BusinessException {
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		reportCategoryDao.saveBatch(list);
		putAllReportCategory(list);
	}


	/**
	 * The given name is passed through ResourceUtil.getString before it is compared with each
	 * category's display name. A category whose display name equals the resolved text in that
	 * account matches.
	 */
	public List<ReportCategory> findReportCategoryByName(final String name,final Long accountId)
			throws BusinessException {
		return findReportCategory(new ReportCategoryFilter(){
			public boolean apply(ReportCategory inObject) {
				return accountId.equals(inObject.getOrgAccountId())
						&& ResourceUtil.getString(name).equals(ReportCategoryHelper.showReportCategoryName(inObject));
			}
		});
	}




	/**
	 * For each record, a type-0 log is written using the record's own creation date and
	 * authorization. Every member resolved from that authorization is marked new as of that date;
	 * in that case createDate must not be null. The remind cache is changed at once, not deferred
	 * to commit, and the records are batch-saved after all the logs.
	 */
	public void saveReportRecord(List<ReportRecord> list)
			throws BusinessException {
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		for(ReportRecord record : list){
			ReportRecordLog rLog = new ReportRecordLog();
			rLog.setIdIfNew();
			rLog.setRecordId(record.getId());
			rLog.setCreateDate(record.getCreateDate());
			rLog.setLogType(0);
			rLog.setAuth(record.getAuth());
			rLog.setUseFlag(record.getUseFlag());
			List<Long> memberIds = getMemberIds(record.getAuth());
			if(CollectionUtils.isNotEmpty(memberIds)){
				recordRemindMap.put(record.getId(), createRemindCacheObj(memberIds, rLog.getCreateDate().getTime()));
			}
			reportRecordLogDao.save(rLog);
		}
		reportRecordDao.saveBatch(list);
	}


	@Override
	public void saveReportRecordAuth(List<ReportRecordAuth> list)
			throws BusinessException {
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		reportRecordAuthDao.saveBatch(list);
	}

	@Override
	public ReportRecord getReportRecord(Long id) throws BusinessException {
		return reportRecordDao.getReportRecord(id);
	}

	@Override
	public void updateReportRecord(ReportRecord record) throws BusinessException {
		updateReportRecord(Lists.newArrayList(record));
	}



	@Override
	public List<ReportRecord> findReportRecord(List<Long> ids)
			throws BusinessException {
		return reportRecordDao.findReportRecord(ids);
	}

	/**
	 * The database is merged first. Then, for each record, the remind cache is adjusted and a
	 * type-1 log holding the new authorization and use flag is saved. Because that log is written
	 * last, the history read below still ends with the previous state.
	 */
	@Override
	public void updateReportRecord(List<ReportRecord> list)
			throws BusinessException {
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		reportRecordDao.mergeBatch(list);//先更新数据库

		ReportRecordLog rLog;
		for (ReportRecord record : list) {
			Long recordId = record.getId();
			// Disabling a record drops its remind entry entirely, whatever its authorization.
			if (RecordUseFlag.Disable.key == record.getUseFlag()) {//若停用，则失效
				invalidRecordRemind(record.getId());
			}else
			if(recordRemindMap.contains(recordId)){
				List<Long> memberIds = getMemberIds(record.getAuth());
				if (CollectionUtils.isEmpty(memberIds)) {
					invalidRecordRemind(recordId);
				}else{
					HashMap<Long, Long> hashMap = createRemindCacheObj(memberIds,System.currentTimeMillis());
					for(java.util.Map.Entry<Long, Long> entry : recordRemindMap.get(recordId).entrySet()){
						Long memberId = entry.getKey();
						if (hashMap.containsKey(memberId)) {
							hashMap.put(memberId, entry.getValue());
						}
					}
					recordRemindMap.put(recordId, hashMap);
				}
			}else{
				// With no cached entry, the previous log decides. A record going from disabled to
				// enabled marks all current members new. Otherwise, only members gained since the
				// last authorization string are marked. For example, a last auth covering {A,B}
				// and a new one covering {B,C} gives {C:now}. An unchanged string changes nothing.
				List<ReportRecordLog> history = reportRecordLogDao.findByRecordId(recordId);
				ReportRecordLog last = history.get(history.size() - 1);
				Integer lastUseFlag = last.getUseFlag();
				// 由停用改为启用时
				if (lastUseFlag == RecordUseFlag.Disable.key && record.getUseFlag() == RecordUseFlag.Enable.key) {
					recordRemindMap.put(recordId, createRemindCacheObj(getMemberIds(record.getAuth()),new Date().getTime()));
				} else {
					String lastAuth = last.getAuth();//上次修改的权限
					String auth = record.getAuth();//数据库最新的权限
					//数据库权限无变化，则不更新
					if (!StringUtils.equals(lastAuth, auth)) {
						List<Long> lastMemberIds = getMemberIds(lastAuth); // 上次修改得成员
						List<Long> memberIds = getMemberIds(auth); // 最新的成员
						memberIds.removeAll(lastMemberIds);//获取本次新增的权限人员
						if (CollectionUtils.isNotEmpty(memberIds)) {
							recordRemindMap.put(recordId, createRemindCacheObj(memberIds,new Date().getTime()));
						}
					}
				}
			}

			rLog = new ReportRecordLog();
			rLog.setIdIfNew();
			rLog.setRecordId(recordId);
			rLog.setCreateDate(new Date());
			rLog.setLogType(1);
			rLog.setAuth(record.getAuth());
			rLog.setUseFlag(record.getUseFlag());
			reportRecordLogDao.save(rLog);
		}
	}

	@Override
	public void deleteReportRecordAuthByRecordId(
			List<Long> recordIds) throws BusinessException {
		reportRecordAuthDao.deleteBatchByRecordId(recordIds);
	}



	public List<ReportRecord> findReportRecord(Map<String, Object> params, FlipInfo fi)
			throws BusinessException {
		return reportRecordDao.findReportRecord(fi, params);
	}

	public List<ReportRecord> findReportRecord(Map<String, Object> params) throws BusinessException {
		return findReportRecord(params, getFlipInfo());
	}


	@Override
	public void deleteReportRecordAndAuth(List<Long> recordIds) throws BusinessException {
		if (CollectionUtils.isEmpty(recordIds))
			return;
		reportRecordDao.deleteBatch(recordIds);
		invalidRecordRemind(recordIds);
		deleteReportRecordAuthByRecordId(recordIds);
}

	@Override
	public void saveReportRecord(ReportRecord record) throws BusinessException {
		saveReportRecord(Lists.newArrayList(record));
	}
	/**
	 * Same as the three-argument form with no extra query parameters.
	 */
	public List<ReportRecord> findAuthReportRecord(User user,RecordPlatform... platforms) throws BusinessException {
		Map<String, Object> emptyMap = Collections.emptyMap();
		return findAuthReportRecord(user, emptyMap, platforms);
	}
	/**
	 * The shared FlipInfo for the DAO queries here that get none from their caller: -1 for both
	 * constructor values and no total count.
	 */
	private FlipInfo getFlipInfo() {
		FlipInfo fi = new FlipInfo(-1, -1);
		fi.setNeedTotal(false);
		return fi;
	}

	@Override
	public void changeReportRecordOwner(List<Long> ids, final Long accountId, Long memberId) throws BusinessException {
		if(CollectionUtils.isEmpty(ids)){
			return;
		}
		List<ReportRecord> list = findReportRecord(ids);
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		// Holds categories created during this call, keyed by target account and name. Records
		// that share a category name therefore share one new category. For example, two records in
		// "Sales" moving to an account without "Sales" create it once.
		final Table<Long,String,ReportCategory> table = HashBasedTable.create();
		for(ReportRecord record : list){
			Long sAccountId = record.getOrgAccountId();
			if(!ObjectUtils.equals(sAccountId, accountId)){
				ReportCategory newCategory = getReportCategory(record.getReportCategoryId(),accountId,table);
				if(newCategory != null){
					record.setReportCategoryId(newCategory.getId());
				}else{
					record.setUseFlag(RecordUseFlag.Disable.key);
					LOG.error("报表["+"id="+record.getId()+"]记录无报表分类, 设置为停用状态");
				}
				record.setOrgAccountId(accountId);
			}
			record.setCreateMember(memberId);
			record.setUpdateDate(new Date());
		}
		updateReportRecord(list);
		saveReportCategory(Lists.newArrayList(table.values()));



	}

	/**
	 * Looks in four places in order: the source category by id (null if gone), the table of
	 * categories made in this call, an existing category with that name in the target account, and
	 * finally a new root-level category. The new one uses sort 0 and path "0" and is owned by the
	 * target account's administrator. Only the table gets the new category here; the caller saves
	 * it.
	 */
	private ReportCategory getReportCategory(Long categoryId, final Long accountId,
			Table<Long, String, ReportCategory> table) throws BusinessException {
		ReportCategory category = getReportCategory(categoryId);
		if(category == null){
			return null;
		}
		ReportCategory newCategory = table.get(accountId, category.getName());
		if(newCategory != null){
			return newCategory;
		}
		List<ReportCategory> nameList = findReportCategoryByName(category.getName(), accountId);
		if(CollectionUtils.isNotEmpty(nameList)){
			return  nameList.get(0);//accountId - name 唯一
		}
		newCategory = new ReportCategory();
		newCategory.setIdIfNew();
		newCategory.setName(category.getName());
		newCategory.setParentId(ReportCategory.ROOT_ID);
		newCategory.setCreateDate(new Date());
		newCategory.setModifyDate(new Date());
		newCategory.setOrgAccountId(accountId);
		newCategory.setSort(0);
		newCategory.setNodePath("0");
		// The target account's administrator is recorded as both creator and modifier, because the
		// category is created for the account rather than by the current user.
		Long adminId = getAdmin(accountId);
		newCategory.setCreateMember(adminId);
		newCategory.setModifyMember(adminId);
		table.put(accountId, newCategory.getName(), newCategory);
		return newCategory;
	}
	private Long getAdmin(Long accountId) throws BusinessException {
		return  orgManager.getAdministrator(accountId).getId();
	}

	/** 递归取得分类下的关联分类
	 *
	 * @param reportCategory
	 * @param multimap
	 * @param list
	 */
	private void recursionChildrenCateogry(ReportCategory reportCategory,Multimap<Long,ReportCategory> multimap,List<ReportCategory> list){
		// Appends all direct children of the category, then recurses into each of them. For a root
		// R with children A and B, where A has child A1, the result is [A, B, A1].
		Long parentId = reportCategory.getId();
		if(!multimap.containsKey(parentId))//无子分类
		{
			return;
		}
		final Collection<ReportCategory> col = multimap.get(parentId);
		list.addAll(col);
		for(ReportCategory rc : col)
		{
			recursionChildrenCateogry(rc,multimap,list);
		}
	}
	/**
	 * Builds a parent-id to children index from the cloned categories of the category's own
	 * account. It returns either just the direct children or, with recursion, every descendant.
	 * Results go into a UniqueList.
	 */
	public List<ReportCategory> findChidrenReportCategory(ReportCategory category,boolean recursion) throws BusinessException {
		List<ReportCategory> list = findReportCategoryByAccountId(category.getOrgAccountId());
		if(CollectionUtils.isEmpty(list)){
			return Collections.emptyList();
		}
		ArrayListMultimap<Long,ReportCategory> multimap = ArrayListMultimap.create();
		for(ReportCategory rc : list)
		{
			multimap.put(rc.getParentId(), rc);
		}
		List<ReportCategory> result = new UniqueList<ReportCategory>();
		if(recursion)
		{
			recursionChildrenCateogry(category, multimap, result);
		}
		else
		{
			result.addAll(multimap.get(category.getId()));
		}
		return result;
	}

	public List<ReportRecord> findAuthReportRecord(User user,
			Map<String, Object> params, RecordPlatform... platforms) throws BusinessException {
		FlipInfo fi = getFlipInfo();
		// Collects the ids of every organization entity of the eight listed types that the user
		// belongs to in the login account. A record matches when its authorization includes any of
		// these ids.
		List<Long> authIds = orgManager.getUserDomainIDs(user.getId(), user.getLoginAccount(),
				new String[] { OrgConstants.ORGENT_TYPE.Member.name(), OrgConstants.ORGENT_TYPE.Department.name(),
						OrgConstants.ORGENT_TYPE.Account.name(), OrgConstants.ORGENT_TYPE.Team.name(),
						OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name(),
						OrgConstants.ORGENT_TYPE.BusinessAccount.name(), OrgConstants.ORGENT_TYPE.BusinessDepartment.name() });
		// When the system property equals "2", the user's team ids under the group administrator's
		// account are added as well.
		if ("2".equals(AppContext.getSystemProperty("system.ProductId")))
			authIds.addAll(orgManager.getUserDomainIDs(user.getId(), orgManager.getGroupAdmin().getOrgAccountId(), new String[] { OrgConstants.ORGENT_TYPE.Team.name() }));

		// The caller's params are copied, so the filters added below never leak back into the
		// caller's map.
		Map<String, Object> map = Maps.newHashMap(params);
		V3xOrgAccount root = orgManager.getRootAccount();
		// Internal, non-guest users also match records authorized to the root account.
		if(root != null && !user.isGuest() && user.isInternal()){//内部用户可查看授权给集团的报表
			authIds.add(root.getId());
		}

		map.put("authIds", authIds);
		// Only enabled records are returned. The platform filter is added only when platforms are
		// given; with none, every platform matches.
		map.put("useFlag", RecordUseFlag.Enable.key);
		List<Integer> pList = Lists.newArrayList();
		if(ArrayUtils.isNotEmpty(platforms)){
			for (RecordPlatform platform : platforms) {
				pList.add(platform.key);
			}
			map.put("platforms", pList);
		}
		return findReportRecord(map,fi);
	}

	public List<ReportRecord> findReportRecordByAccountId(Long accountId) throws BusinessException {
		FlipInfo fi = getFlipInfo();
		Map<String, Object> params = Maps.newHashMap();
		params.put("orgAccountId", accountId);
		return findReportRecord(params,fi);
	}
	private Map<Integer, ReportCategoryBinding> getReportCategoryBindingMap(){
		return reportCategoryBindingMap;
	}




	/**
	 * ETag key that is bumped whenever a read mark is saved. The same string is passed as both
	 * arguments.
	 */
	public final static String MYVREPORT_USER_ETAG = "MYVREPORT_USER_ETAG";
	/**
	 * Lists the bindings whose menCheck accepts this member and account, as (module, display name)
	 * pairs sorted by module number in ascending order.
	 */
	public List<java.util.Map.Entry<Integer,String>> findReportBinding(Long memberId, Long accountId) throws BusinessException {
		Map<Integer, ReportCategoryBinding> map = getReportCategoryBindingMap();
		List<java.util.Map.Entry<Integer,String>> list = Lists.newArrayList();
		for(java.util.Map.Entry<Integer,ReportCategoryBinding> entry : map.entrySet()){
			ReportCategoryBinding binding = entry.getValue();
			if(binding.menCheck(memberId, accountId)){
				list.add(Pair.<Integer,String>of(entry.getKey(), binding.getModuleDisplayName()));
			}
		}
		Collections.sort(list,new Comparator<java.util.Map.Entry<Integer,String>>(){
			@Override
			public int compare(java.util.Map.Entry<Integer,String> o1, java.util.Map.Entry<Integer,String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		return list;
	}

	public ReportCategoryBinding getReportCategoryBinding(Integer module) throws BusinessException {
		return getReportCategoryBindingMap().get(module);
	}


	/**
	 * The order is: file reports if that plugin is present, CAP3, CAP4, this product's own reports
	 * if its plugin is present, global reports, report space, and then every registered binding
	 * module in the map's iteration order.
	 */
	public List<Integer> findAvailableRecordModule() {
		List<Integer> list = Lists.newArrayList();
		if(AppContext.hasPlugin("filereport")){
			list.add(Integer.valueOf(RecordModule.FileReport.key));
		}
		list.add(Integer.valueOf(RecordModule.CAP3Report.key));
		list.add(Integer.valueOf(RecordModule.CAP4Report.key));
		if(AppContext.hasPlugin("seeyonreport")){
			list.add(Integer.valueOf(RecordModule.RentedexReport.key));
		}
		list.add(Integer.valueOf(RecordModule.GlobalReport.key));
		list.add(Integer.valueOf(RecordModule.ReportSpace.key));
		list.addAll(getReportCategoryBindingMap().keySet());
		return list;
	}

	/**
	 * Forwards every call to the wrapped binding. Only getExtendFunctions adds behavior: a null
	 * result becomes an empty map, and any other result is copied into a new HashMap.
	 */
	class DefaultReportCategoryBindingAdapter implements ReportCategoryBinding{

		ReportCategoryBinding bingAdapter;
		DefaultReportCategoryBindingAdapter(ReportCategoryBinding binding)
		{
			bingAdapter = binding;
		}

		@Override
		public int getModule() {
			return bingAdapter.getModule();
		}

		@Override
		public String getModuleDisplayName() {
			return bingAdapter.getModuleDisplayName();
		}

		@Override
		public String getTypeDisplayName(Integer type) throws BusinessException {
			return bingAdapter.getTypeDisplayName(type);
		}

		@Override
		public List<TreeNode<?>> findSelectedTreeNodes(Map<String, Object> params)
				throws BusinessException {
			return bingAdapter.findSelectedTreeNodes(params);
		}

		@Override
		public ReportRecord createReportRecord(TreeNode<?> node)
				throws BusinessException {
			return bingAdapter.createReportRecord(node);
		}

		@Override
		public Target getTarget() throws BusinessException {
			return bingAdapter.getTarget();
		}

		@Override
		public String getResourceNavurl(ReportRecord record,
				RecordPlatform platform) throws BusinessException {
			return bingAdapter.getResourceNavurl(record, platform);
		}

		@Override
		public boolean menCheck(Long memberId, Long accountId) throws BusinessException {
			return bingAdapter.menCheck(memberId, accountId);
		}

		@Override
		public Map<String, ReportCategoryBinding.Function> getExtendFunctions() {
			if(bingAdapter.getExtendFunctions() == null)
			{
				return Collections.emptyMap();
			}
			return Maps.newHashMap(bingAdapter.getExtendFunctions());
		}

	}






	//消息
	public void saveReportRecordRead(ReportRecordRead read) throws BusinessException {
		// The ETag date is updated before the read row is saved, under one key for all users
		// rather than one per user.
		eTagCacheManager.updateETagDate(MYVREPORT_USER_ETAG, MYVREPORT_USER_ETAG);
		reportRecordReadDao.saveReportRecordRead(read);
	}
	@SuppressWarnings("unchecked")
	public List<ReportRecordRead> findReportRecordReads(Long userId, List<Long> list) throws BusinessException {
		// An empty or null id list returns an empty list without querying.
		if(CollectionUtils.isEmpty(list)){
			return Collections.emptyList();
		}
		return reportRecordReadDao.findReportRecordRead(userId, list);
	}

	/**
	 * Returns the first read mark for this user and record, or null when there is none.
	 */
	public ReportRecordRead findReportRecordRead(Long userId,Long reportRecordId) throws BusinessException {
	List<Long> reportRecordIds =Lists.newArrayList();
	reportRecordIds.add(reportRecordId);
		List<ReportRecordRead> recordReads =findReportRecordReads(userId, reportRecordIds);
		if(CollectionUtils.isNotEmpty(recordReads)){
			return recordReads.get(0);
		}
		return null;
	}

	/**
	 * Either inserts a new read mark dated now or refreshes the date on the existing one. Both
	 * paths go through saveReportRecordRead, so the ETag is bumped each time.
	 */
	public void saveReportRecordReadIfNew(Long userId, Long reportRecordId)
	throws BusinessException {
		ReportRecordRead reportRecordRead = findReportRecordRead(userId,reportRecordId);
		if(reportRecordRead==null){
			ReportRecordRead read =new ReportRecordRead();
			read.setIdIfNew();
			read.setReadUserId(userId);
			read.setReportRecordId(reportRecordId);
			read.setReadDate(DateUtil.currentDate());
			saveReportRecordRead(read);
		}else{
			reportRecordRead.setReadDate(DateUtil.currentDate());
			saveReportRecordRead(reportRecordRead);
		}
	}


	/**
	 * Per-thread cache from a "type|id" token to its member ids. getMemberIds removes it in its
	 * finally block, so it only avoids repeat lookups within a single call.
	 */
	private  ThreadLocal<Map<String, Set<Long>>> memberLocal = new ThreadLocal<Map<String, Set<Long>>>();




	/** 初始化提醒 */
	private void initializeRemind() {

		@SuppressWarnings("unchecked")
		List<ReportRecordLog> allLogs = (List<ReportRecordLog>) DBAgent.find("from ReportRecordLog WHERE createDate is not null order by createDate");
		if (CollectionUtils.isEmpty(allLogs))
			return;

		// The remind window is three days back from now. A log created at or before this instant
		// is treated as old.
		Date thirdDay = DateUtil.addDay(new Date(), -3);

		Set<Long> invalids = Sets.newHashSet();
		ArrayListMultimap<Long, ReportRecordLog> beforeThree = ArrayListMultimap.create();
		ArrayListMultimap<Long, ReportRecordLog> afterThree = ArrayListMultimap.create();
		// 查询最近3天的的报表权限
		// 可能存在以下情况：
		// 1.创建后，三天内无修改
		// 2.创建后，三天内有修改
		// 3.1创建后，三天内无修改，超过三天存在修改
		// 3.2创建后，三天内有修改，超过三天存在修改
		// 4.创建后，三天内无修改，但在之前存在修改
		// 5.创建后，三天内无修改，但在外三天内无修改，在再之前存在修改
		// 6.权限报表被删除
		for (ReportRecordLog rLog : allLogs) {
			// A record with any type-4 log is skipped entirely, whatever its other logs say.
			if (rLog.getLogType() == 4) {
				invalids.add(rLog.getRecordId());
			} else {
				// Records get a remind entry only if they have at least one log newer than the
				// cutoff. Older logs are kept only to compare against the first recent
				// modification.
				if (rLog.getCreateDate().compareTo(thirdDay) <= 0) {
					beforeThree.put(rLog.getRecordId(), rLog);
				} else {
					afterThree.put(rLog.getRecordId(), rLog);
				}
			}
		}

		Map<Long, HashMap<Long, Long>> tmpMap = Maps.newHashMap();
		for (Long recordId : afterThree.keySet()) {
			if (invalids.contains(recordId))
				continue;

			// Replays the recent logs in order to find who should still see the record as new.
			// Type 0 marks every authorized member. A type-1 log on a disabled record clears the
			// map. Re-enabling resets the map to all current members. Other type-1 logs mark only
			// members missing from the previous log. Any other type resets the map to all current
			// members.
			HashMap<Long, Long> hashMap = Maps.newHashMap();
			List<ReportRecordLog> list = Lists.newArrayList(afterThree.get(recordId));
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ReportRecordLog rLog = list.get(i);
				Integer logType = rLog.getLogType();
				if (logType == 0) {// 说明本次创建，权限设置为创建，其他情况均被合理覆盖
					hashMap.putAll(createRemindCacheObj(getMemberIds(rLog.getAuth()), rLog.getCreateDate().getTime()));
				} else if (logType == 1) { // 说明本次修改
					if (rLog.getUseFlag() == (RecordUseFlag.Disable.key)) {// 停用的情况下，标记为已读
						hashMap.clear();
					} else {
						List<Long> memberIds = getMemberIds(rLog.getAuth());
						if (i > 0) {
							ReportRecordLog lastLog = list.get(i - 1);
							if (rLog.getUseFlag() == RecordUseFlag.Enable.key && lastLog.getUseFlag() == RecordUseFlag.Disable.key) {// 由停用改为启用则重置提醒
								hashMap.clear();
								hashMap.putAll(createRemindCacheObj(memberIds, rLog.getCreateDate().getTime()));
							} else {
								memberIds.removeAll(getMemberIds(lastLog.getAuth()));
								hashMap.putAll(createRemindCacheObj(memberIds, rLog.getCreateDate().getTime()));
							}
						} else {// 第一次修改，有可能处于3天内修改的情况
							// The first recent modification is compared with the last old log,
							// when there is one. For example, an old auth covering {A,B} and a
							// recent one covering {A,B,C} at time t adds only {C:t}.
							if (beforeThree.containsKey(recordId)) {
								List<ReportRecordLog> hList = Lists.newArrayList(beforeThree.get(recordId));
								ReportRecordLog lastLog = hList.get(hList.size() - 1);
								memberIds.removeAll(getMemberIds(lastLog.getAuth()));
							}
							hashMap.putAll(createRemindCacheObj(memberIds, rLog.getCreateDate().getTime()));
						}
					}
				} else {// 发布操作,权限设置为发布，其他情况被砍
					hashMap.clear();
					hashMap.putAll(createRemindCacheObj(getMemberIds(rLog.getAuth()), rLog.getCreateDate().getTime()));
				}
			}
			tmpMap.put(recordId, hashMap);
		}
		// The cache is filled in one step after every record has been replayed.
		recordRemindMap.putAll(tmpMap);
	}

	public boolean isReportRecordRemindNew(Long recordId, Long memberId) throws BusinessException
	{
		HashMap<Long, Long> hashMap = recordRemindMap.get(recordId);
		if(hashMap!=null){
			Long time  = hashMap.get(memberId);
			if(time!=null){
				boolean overdue = ((System.currentTimeMillis() - time)>3*24*60*60*1000);
				if(overdue){
					hashMap.remove(memberId);
					recordRemindMap.notifyUpdate(recordId);
				}
				return !overdue;
			}
		}
		return false;
	}
	@Override
	public void saveReportRecordLog(ReportRecord record, int logType) throws BusinessException {
		ReportRecordLog rLog = new ReportRecordLog();
		rLog.setIdIfNew();
		rLog.setRecordId(record.getId());
		rLog.setCreateDate(new Date());
		rLog.setLogType(logType);
		rLog.setAuth(record.getAuth());
		rLog.setUseFlag(record.getUseFlag());
		List<Long> memberIds = getMemberIds(record.getAuth());
		if (CollectionUtils.isNotEmpty(memberIds)) {
			recordRemindMap.put(record.getId(), createRemindCacheObj(memberIds,System.currentTimeMillis()));
			reportRecordReadDao.deleteBatchByRecordId(record.getId());
		}
		reportRecordLogDao.save(rLog);
	}

	/** 使id失效
	 * @param recordId
	 */
	private void invalidRecordRemind(Long recordId) {
		// Drops the record's whole remind entry, so no member sees it as new until a later save or
		// log adds it back.
		recordRemindMap.remove(recordId);
	}
	/** 使id失效
	 * @param recordIds
	 */
	private void invalidRecordRemind(List<Long> recordIds) {
		// Batch form of the single-id invalidation, used when records are deleted.
		recordRemindMap.removeAll(recordIds);
	}



	/** 取得用户ID列表
	 * @param typeAndIds
	 * @return
	 */
	private List<Long> getMemberIds(String typeAndIds) {
		// Null or empty authorization text gives an empty, unmodifiable list.
		if (StringUtils.isEmpty(typeAndIds))
			return Collections.emptyList();

		Map<String, Set<Long>> memberCache = memberLocal.get();
		if (memberCache == null) {
			memberCache = Maps.newHashMap();
			memberLocal.set(memberCache);
		}

		Set<Long> set = Sets.newHashSet();
		try {
			// The text is a comma-separated list of "Type|id" tokens. For example,
			// "Member|5,Department|7" gives 5 plus the members returned for department 7. A type
			// name that ORGENT_TYPE does not know throws IllegalArgumentException, which is not
			// caught here.
			for (String typeAndId : typeAndIds.split(",")) {
				Set<Long> ids = memberCache.get(typeAndId);
				if (ids == null) {
					ids = Sets.newHashSet();
					OrgConstants.ORGENT_TYPE orgType;
					Long entityId;
					String[] array = typeAndId.split("\\|");
					orgType = OrgConstants.ORGENT_TYPE.valueOf(array[0]);
					entityId = Long.parseLong(array[1]);
					switch (orgType) {
					case Account:
						ids.addAll(getLong(orgManager.getAllMembers(entityId, true)));
						break;
					case Department:
						ids.addAll(getLong(orgManager.getMembersByDepartment(entityId, false)));
						break;
					case Post:
						ids.addAll(getLong(orgManager.getMembersByPost(entityId)));
						break;
					case Level:
						ids.addAll(getLong(orgManager.getMembersByLevel(entityId)));
						break;
					case Team:
						ids.addAll(getLong(orgManager.getMembersByTeam(entityId)));
						break;
					case Member:
						ids.add(entityId);
						break;
					// Types without a case, such as the business account and department types,
					// contribute no members, but their empty set is still cached for the token.
					default:
						break;
					}
					memberCache.put(typeAndId, ids);
				}
				set.addAll(ids);
			}
		} catch (BusinessException e) {
			   LOG.error("",e);
		} finally {
			memberLocal.remove();
		}
		return Lists.newArrayList(set);
	}

	/**
	 * Maps members to their ids. A null or empty list returns an empty list.
	 */
	private List<Long> getLong(List<V3xOrgMember> list) {
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();
		} else {
			List<Long> ids = Lists.newArrayList();
			for (V3xOrgMember member : list) {
				ids.add(member.getId());
			}
			return ids;
		}
	}




	/**
	 * Gives every member the same timestamp. A member id listed twice keeps a single entry.
	 */
	private HashMap<Long, Long> createRemindCacheObj(List<Long> memberIds, long createTime){
		HashMap<Long, Long> hashMap = Maps.newHashMap();
		for(Long memberId : memberIds){
			hashMap.put(memberId, createTime);
		}
		return hashMap;
	}
}
