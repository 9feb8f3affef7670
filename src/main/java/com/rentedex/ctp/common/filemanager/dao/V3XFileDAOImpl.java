/*
 * Stores V3XFile records through BaseHibernateDao. Before saving, a missing update date is filled
 * in and an overlong name is shortened, and a key collision gets one retry; the batch save runs
 * each file through the same path.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.springframework.dao.DuplicateKeyException;

public class V3XFileDAOImpl extends BaseHibernateDao<V3XFile> implements V3XFileDAO {

    @Override
    public void save(final V3XFile v3xFile) {
        // A missing update date takes the creation date.
        if (v3xFile.getUpdateDate() == null)
            v3xFile.setUpdateDate(v3xFile.getCreateDate());

        String fname = v3xFile.getFilename();
        // The limit counts bytes in the platform default charset, not characters.
        if (fname.getBytes().length > 120) {//过长处理
            int n = fname.lastIndexOf(".");
            String exp = "";
            // n > 0 skips a leading dot, so ".profile" keeps no extension; for "report.final.pdf"
            // the extension is ".pdf".
            if (n > 0) {//取扩展名
                exp = fname.substring(n);
                fname = fname.substring(0, n);
            }

            // The extension is added after shortening, so it is not counted in the 120-byte limit.
            fname = Strings.getLimitLengthString(fname, 120, "..") +  exp;
            v3xFile.setFilename(fname);
        }

        try {
            super.getHibernateTemplate().saveOrUpdate(v3xFile);
        }
        catch (DuplicateKeyException e) {
        	logger.warn("发生id碰撞，尝试恢复。。。", e);
        	v3xFile.setId(null);
            v3xFile.setIdIfNew();
        	super.getHibernateTemplate().saveOrUpdate(v3xFile);
        }
    }


	@Override
	public void save(List<V3XFile> v3xFiles) {
		for(V3XFile v3xFile : v3xFiles){
			save(v3xFile);
		}
	}

	
	@Override
	public void delete(Long id) {
		super.delete(id.longValue());
	}

	
	@Override
	public V3XFile get(Long id) {

		// A lookup failure is logged and rethrown, so null means not found.
		try {
			return super.get(id);
		} catch (Exception e) {
			logger.error("Failed to load attachment " + id, e);
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public List<V3XFile> get(Long[] id) {

		// A null or empty array returns null, not an empty list.
		if(id!=null && id.length >= 1) {
			DetachedCriteria criteria = DetachedCriteria.forClass(V3XFile.class)
			.add(Expression.in("id", id));
			
			return super.executeCriteria(criteria, -1, -1);
		}
		
		return null;
		
	}
	
	@Override
	public List<V3XFile> findByFileName(String filename) {
		DetachedCriteria criteria = DetachedCriteria.forClass(V3XFile.class)
				.add(Expression.eq("filename", filename));
		
		return super.executeCriteria(criteria, -1, -1);
	}

	@Override
	public void update(V3XFile id) {
		super.update(id);
	}
}
