package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.po.PortalLinkOption;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联系统：portal_link_system 中的系统，按 portal_link_acl 授权给人员、部门、单位等
 * (用户的组织域 id) 可见，按 orderNum 排序。findAllKnowledgeSystem 抛出 UnsupportedOperationException：
 * 只有 PortalApiImpl.findAllKnowledgeSystem 调用它，而那个方法没有调用方。
 */
public class LinkSystemManagerImpl implements LinkSystemManager {

	private OrgManager orgManager;

	/** 关联系统最后一次加载 (建立、init) 的时间，栏目用它作 ETag */
	private volatile Long linkSystemETagDate = System.currentTimeMillis();

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public void init() {
		linkSystemETagDate = System.currentTimeMillis();
	}

	@Override
	public PortalLinkSystem selectLinkSystemWithOptions(Long linkSystemId) {
		PortalLinkSystem system = DBAgent.get(PortalLinkSystem.class, linkSystemId);
		if (system != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("linkSystemId", linkSystemId);
			List<PortalLinkOption> options = DBAgent.find("from PortalLinkOption where linkSystemId = :linkSystemId order by orderNum", params);
			system.setLinkOptions(options);
		}
		return system;
	}

	/** 用户可见的全部关联系统 */
	@Override
	public List<PortalLinkSystem> findAllLinkSystem(Long userId) {
		return findAccessible(userId, false);
	}

	/** 全部关联系统，按分类分组，组内按 orderNum 排序 */
	@Override
	public List<List<PortalLinkSystem>> findAllLinkSystem(int doType) {
		List<PortalLinkSystem> all = DBAgent.find("from PortalLinkSystem order by linkCategoryId, orderNum", new HashMap<String, Object>());
		Map<Long, List<PortalLinkSystem>> groups = new java.util.LinkedHashMap<Long, List<PortalLinkSystem>>();
		for (PortalLinkSystem system : all) {
			List<PortalLinkSystem> group = groups.get(system.getLinkCategoryId());
			if (group == null) {
				group = new ArrayList<PortalLinkSystem>();
				groups.put(system.getLinkCategoryId(), group);
			}
			group.add(system);
		}
		return new ArrayList<List<PortalLinkSystem>>(groups.values());
	}

	@Override
	public List<PortalLinkSystem> findAllKnowledgeSystem(long userId, int size) {
		throw new UnsupportedOperationException("findAllKnowledgeSystem");
	}

	@Override
	public List<PortalLinkSystem> findSysLinkSystemByCache(long userId) {
		return findSysLinkSystem(userId);
	}

	@Override
	public Long getLinkSystemETagDate() {
		return linkSystemETagDate;
	}

	/** 用户可见的关联系统中分类为 categoryId 的 (为空时不限)，至多 size 个 (0 为不限) */
	@Override
	public List<PortalLinkSystem> findLinkSystemBySize(Long userId, int size, Long categoryId) {
		List<PortalLinkSystem> result = new ArrayList<PortalLinkSystem>();
		for (PortalLinkSystem system : findAccessible(userId, false)) {
			if ((categoryId == null || categoryId.equals(system.getLinkCategoryId())) && (size <= 0 || result.size() < size)) {
				result.add(system);
			}
		}
		return result;
	}

	/** 用户可见的系统关联系统 (system 为 true) */
	@Override
	public List<PortalLinkSystem> findSysLinkSystem(Long userId) {
		return findAccessible(userId, true);
	}

	@Override
	public PortalLinkSystem selectLinkSystemByUrl(String url) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", url);
		List<PortalLinkSystem> list = DBAgent.find("from PortalLinkSystem where url = :url order by orderNum", params);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private List<PortalLinkSystem> findAccessible(Long userId, boolean systemOnly) {
		List<Long> domainIds;
		try {
			domainIds = orgManager.getUserDomainIDs(userId);
		} catch (BusinessException e) {
			throw new IllegalStateException(e);
		}
		if (domainIds == null || domainIds.isEmpty()) {
			return new ArrayList<PortalLinkSystem>();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("domainIds", domainIds);
		String hql = "from PortalLinkSystem s where "
				+ (systemOnly ? "s.system = true and " : "")
				+ "s.id in (select a.linkSystemId from PortalLinkAcl a where a.userId in (:domainIds))"
				+ " order by s.orderNum";
		return DBAgent.find(hql, params);
	}
}
