/*
 * Stores desk categories, the layouts linked to them and the portlets placed in those layouts,
 * using static DBAgent calls with HQL and named parameters. A category is tied to layouts through
 * PortalDeskCateLayout link rows, and each portlet row points at a layoutId. Reads return rows in
 * their stored order columns. Deleting a category first collects its layout ids through the link
 * rows, then removes the portlets, layouts and links for those ids before removing the category
 * itself.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.portal.po.PortalDeskCate;
import com.rentedex.ctp.portal.po.PortalDeskCateLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayoutPortlet;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalDeskCateDaoImpl implements PortalDeskCateDao {

	@SuppressWarnings("unchecked")
	public List<PortalDeskCate> getAllDeskCate(Long entityId, Long accountId) {
		String hql = " from " + PortalDeskCate.class.getName()
				+ " where entityId = :entityId and deskId = :deskId order by categoryOrder";
		
		Map param = new HashMap();
		param.put("entityId", entityId);
		param.put("deskId", accountId);
		return DBAgent.find(hql, param);
	}

	@SuppressWarnings("unchecked")
	public List<PortalDeskLayout> getCateLayouts(Long cateId) {
		// Joins through the link rows, and distinct keeps a layout linked twice to the same
		// category from appearing twice.
		String hql = "select distinct layout from PortalDeskCateLayout as cateLayout,PortalDeskLayout as layout"
				+ " where cateLayout.cateId = :cateId and cateLayout.layoutId = layout.id order by layout.layoutOrder";
		
		Map param = new HashMap();
		param.put("cateId", cateId);
		return DBAgent.find(hql, param);
	}

	@SuppressWarnings("unchecked")
	public List<PortalDeskLayoutPortlet> getLayoutPortlets(Long layoutId) {
		String hql = " from " + PortalDeskLayoutPortlet.class.getName()
				+ " where layoutId = :layoutId order by portletOrder";
		Map param = new HashMap();
		param.put("layoutId", layoutId);
		return DBAgent.find(hql, param);
	}

	public PortalDeskCate savePortalDeskCate(PortalDeskCate cate) {
		// A null id marks a new row, which gets a fresh id from UUIDLong and a create time.
		// Otherwise the stored row is loaded so its createTime is kept and whatever the caller set
		// is replaced. This branch expects a row to exist for the id.
		if (cate.getId() == null) {
			cate.setId(UUIDLong.absLongUUID());
			cate.setCreateTime(new Date());
			DBAgent.save(cate);
		} else {
			PortalDeskCate oldCate = DBAgent.get(PortalDeskCate.class,
					cate.getId());
			cate.setUpdateTime(new Date());
			cate.setCreateTime(oldCate.getCreateTime());
			DBAgent.update(cate);
		}
		return cate;
	}

	public PortalDeskCateLayout savePortalDeskCateLayout(PortalDeskCateLayout layout) {
		// Ids are assigned only when missing, and the entity is then saved either way.
		if (layout.getId() == null) {
			layout.setIdIfNew();
		}
		DBAgent.save(layout);
		return layout;
	}

	public PortalDeskLayoutPortlet savePortalDeskLayoutPortlet(PortalDeskLayoutPortlet layoutPortlet) {
		if (layoutPortlet.getId() == null) {
			layoutPortlet.setIdIfNew();
		}
		DBAgent.save(layoutPortlet);
		return layoutPortlet;
	}

	@SuppressWarnings("unchecked")
	public void deletePortalDeskCate(Long cateId) {
		PortalDeskCate cate = DBAgent.get(PortalDeskCate.class, cateId);
		if ((cate != null)) {
			// The layout ids must be gathered before the link rows go, because this lookup joins
			// through them.
			List<PortalDeskLayout> cateLayouts = getCateLayouts(cateId);
			// With no linked layouts, no bulk delete runs with an empty id list.
			if ((cateLayouts != null) && (cateLayouts.size() > 0)) {
				List<Long> layouts = new ArrayList<Long>();
				for (PortalDeskLayout cateLayout : cateLayouts) {
					layouts.add(cateLayout.getId());
				}
				String deletePortlets = "delete from " + PortalDeskLayoutPortlet.class.getName()
						+ " where layoutId in (:layoutIds)";

				String deleteLayouts = "delete from " + PortalDeskLayout.class.getName() + " where id in (:layoutIds)";

				// Link rows are matched by layoutId, so links from any other category to these
				// layouts are removed too.
				String deleteDeskCateLayouts = "delete from " + PortalDeskCateLayout.class.getName()
						+ " where layoutId in (:layoutIds)";

				Map params = new HashMap();
				params.put("layoutIds", layouts);
				DBAgent.bulkUpdate(deletePortlets, params);
				DBAgent.bulkUpdate(deleteLayouts, params);
				DBAgent.bulkUpdate(deleteDeskCateLayouts, params);

			}
		}
		// Runs whether or not layouts were found, and an unknown cateId deletes nothing.
		if (cate != null) DBAgent.delete(cate);
	}

	public PortalDeskLayout savePortalDeskLayout(PortalDeskLayout layout) {
		if (layout.getId() == null) {
			layout.setIdIfNew();
		}
		DBAgent.save(layout);
		return layout;
	}

	public void deletePortlet(Long portletId) {
		// Matches the row's own id, not its portletId column.
		String hql = "delete from " + PortalDeskLayoutPortlet.class.getName() + " where id = :id";
		
		Map param = new HashMap();
		param.put("id", portletId);
		DBAgent.bulkUpdate(hql, param);
	}

	public void deletePortletByMultiParam(Map param) {
		Map p = new HashMap();
		p.put("portletId", param.get("portletId"));
		// cateId must arrive as a String holding a number. Otherwise the cast or Long.valueOf
		// throws before any delete runs.
		p.put("cateId", Long.valueOf((String) param.get("cateId")));
		
		// Removes this portlet from every layout linked to the category.
		String hql = "delete from " + PortalDeskLayoutPortlet.class.getName()
				+ " where portletId = :portletId and layoutId in ( select layoutId from "
				+ PortalDeskCateLayout.class.getName() + " where cateId = :cateId )";
		DBAgent.bulkUpdate(hql, p);
	}
}
