/*
 * Implements V3XFile persistence on a Hibernate base DAO. The thumbnail lookup runs HQL through
 * DBAgent, while the id-array and file-name queries use detached criteria. Before merging, saving
 * fills a missing update date from the creation date and shortens file names longer than 250
 * bytes. The list save applies those same steps to each item in turn, and single-id loads log any
 * failure and rethrow it unchecked.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.criterion.DetachedCriteria;

public class V3XFileDAOImpl extends BaseHibernateDao<V3XFile> implements V3XFileDAO {

	private static Log LOG = LogFactory.getLog(V3XFileDAOImpl.class);

	public void save(V3XFile f) {
		if (f.getUpdateDate() == null)
			f.setUpdateDate(f.getCreateDate());
		
		String fileName = f.getFilename();
		// Length is counted in bytes of the platform default charset, not characters, so 100
		// three-byte characters (300 bytes) trigger shortening.
		if(fileName.getBytes().length>250){
			int pointIndex = fileName.lastIndexOf(".");
			String ext = "";
			// A name with no dot, or one starting with a dot such as ".profile", leaves ext empty
			// and is shortened as a whole.
			if(pointIndex>0){
				ext = fileName.substring(pointIndex);
				fileName = fileName.substring(0, pointIndex);
			}
			// Only the base name is limited to 250 with ".." as marker; the extension is appended
			// afterwards so the suffix survives.
			fileName = Strings.getSafeLimitLengthString(fileName, 250, "..")+ext;
			f.setFilename(fileName);
		}
		// merge copies the object's state onto a persistent instance; the passed object itself
		// does not become attached.
		super.getHibernateTemplate().merge(f);
	}

	public void save(List<V3XFile> fileArray) {
		for (V3XFile f : fileArray) {
			save(f);
		}
	}

	public void delete(Long id) {
		LOG.warn("删除附件：" + id);
		super.delete(id.longValue());
	}

	public V3XFile get(Long id) {
		V3XFile v3xFile = null;
		try {
			// A lookup failure is logged and rethrown, so null means not found.
			v3xFile = super.get(id);
		}
		catch (Exception e) {
			LOG.error("Failed to load attachment " + id, e);
			throw new RuntimeException(e);
		}

		return v3xFile;
	}

	public V3XFile getByOriginImgIdAndWH(Long originImgId, Integer width, Integer height) {
		String hql = " from V3XFile as p where p.originImgId=:originImgId and p.width=:width and p.height=:height";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("originImgId", originImgId);
		params.put("width", width);
		params.put("height", height);

		List<V3XFile> list = DBAgent.find(hql, params);
		// Several rows may match the same origin and size; only the first is returned, and no
		// match gives null.
		if (Strings.isNotEmpty(list)) {
			V3XFile v3XFile = list.get(0);
			return v3XFile;
		}
		else {
			return null;
		}
	}

	public List<V3XFile> get(Long[] ids) {
		// Null or empty input yields null rather than an empty list, so callers must check for
		// null.
		if (ids == null || ids.length < 1)
			return null;
		DetachedCriteria criteria = DetachedCriteria.forClass(V3XFile.class);
		criteria.add(org.hibernate.criterion.Expression.in("id", ids));
		return super.executeCriteria(criteria, -1, -1);
	}

	public List<V3XFile> findByFileName(String fileName) {
		DetachedCriteria criteria = DetachedCriteria.forClass(V3XFile.class);
		criteria.add(org.hibernate.criterion.Expression.eq("filename", fileName));
		return super.executeCriteria(criteria, -1, -1);
	}

	public void update(V3XFile v3xFile) {
		super.update(v3xFile);

	}

}
