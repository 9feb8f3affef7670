/*
 * Reads recorded collision ids from the database through Hibernate and swaps them into a
 * generator's CollisionBuffer, creating the buffer on first use.
 */
package com.rentedex.ctp.util.uuidlong.buffer;

import com.rentedex.ctp.util.uuidlong.dao.CollisionUUIDLong;
import com.rentedex.ctp.util.uuidlong.worker.ResolvedCollisionUUIDLongGenerator;

import java.time.Instant;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class CollisionBufferLoader extends HibernateDaoSupport {
	
	private static final Logger log = LoggerFactory.getLogger(CollisionBufferLoader.class);
	
	protected void loadData(ResolvedCollisionUUIDLongGenerator generator) {

		Long currentTimes = Instant.now().toEpochMilli();
		// The generator derives the id range from the current epoch millisecond, so only
		// collisions whose ids fall in that window are loaded.
		loadData(generator, generator.getOneHourMinId(currentTimes), generator.getOneHourMaxId(currentTimes));
		
	}
	
	/**
	 * 按ID范围读取碰撞记录
	 */
	protected void loadData(ResolvedCollisionUUIDLongGenerator generator, Long minId, Long maxId) {
		if (generator.getCollisionBuffer() == null) {
			generator.setCollisionBuffer(new CollisionBuffer());
		}
		
		// The query result replaces the buffer's whole content, dropping ids loaded earlier.
		generator.getCollisionBuffer().loadData(find(minId, maxId));
		log.info("完成加载碰撞缓冲区数据: {}", generator.getCollisionBuffer());
	}
	
	
	
	
	 public List<Long> find(Long minId, Long maxId) {
		 
	    	DetachedCriteria criteria = DetachedCriteria.forClass(CollisionUUIDLong.class); 
	     
	    	// between includes both ends, and the projection returns only collId values, not whole
	    	// entities.
	    	criteria.add(Restrictions.between("collId", minId, maxId));
	    	criteria.setProjection(Projections.property("collId"));
	    	List<Long> collids = (List<Long>) this.getHibernateTemplate().findByCriteria(criteria);
	    	
	    	return collids;
	    }
}
