/*
 * A generic Hibernate DAO on Spring's HibernateTemplate that adds paged and counted queries, a
 * uniqueness check, and bulk HQL update and delete built from column maps and where arrays. Paged
 * reads come out two ways: findBy and pagedQuery return Page objects built by CriteriaPage or
 * HqlPage, while paginate returns plain lists. Paginate reads the offset, page size and count flag
 * from Pagination's static methods and writes the row count back there. Bulk statements use the
 * alias "a" and positional "?" placeholders, and fill one value array in the same order the
 * placeholders are appended.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.dao.support.CriteriaSetup;
import com.rentedex.ctp.common.dao.support.page.CriteriaPage;
import com.rentedex.ctp.common.dao.support.page.HqlPage;
import com.rentedex.ctp.common.dao.support.page.Page;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.impl.AbstractQueryImpl;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public abstract class BaseHibernateDao<T> extends AbstractHibernateDao<T> implements CTPBaseHibernateDao<T>{
	private static Log log = LogFactory.getLog(BaseHibernateDao.class);
	/**
	 * Page modes. This class tests only COUNT_MODE; any other value is passed straight to
	 * CriteriaPage or HqlPage.
	 */
	public static int COUNT_MODE=1;
	public static int SCROLL_MODE=2;
	public static int LIST_MODE=3;

	/**
	 * Builds a Criteria on the entity class. criteriaSetup is called only when filterMap is
	 * non-empty, so it may be null when there are no filters, and orderMap is applied only when
	 * non-empty. The page uses COUNT_MODE.
	 */
	public Page findBy(final Map filterMap,final Map orderMap,final int pageNo,final  int pageSize,final CriteriaSetup criteriaSetup) {
		
		return (Page)super.getHibernateTemplate().execute(new HibernateCallback() {

			@SuppressWarnings({ "unchecked", "unchecked" })
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Criteria criteria= session.createCriteria(getEntityClass());
				
				 if(!CollectionUtils.isEmpty(filterMap)){					
					 try{
						 criteriaSetup.setup(criteria, filterMap);
					 }catch(Exception e){
						 // Wraps any setup failure so it leaves the callback as a
						 // HibernateException, which the template then translates.
						 throw new HibernateException(e);
					 }
					
				 }
				 
				 if(!CollectionUtils.isEmpty(orderMap)){				
					sortCriteria(criteria, orderMap, null);
				}
				 
				// Makes the list return distinct root entities, not row arrays, even if the setup
				// added joins or aliases.
				criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
				return pagedQuery(criteria, pageNo, pageSize);

			}
		});
		
	}
	
	
	public Page pagedQuery(Criteria criteria, int pageNo, int pageSize) {
		return pagedQuery(criteria, pageNo, pageSize, COUNT_MODE);
	}
	
	
	
	public Page pagedQuery(Criteria criteria, int pageNo, int pageSize, int mode) {
		return CriteriaPage.getPageInstance(criteria, pageNo, pageSize, mode);
	}
	
	/**
	 * Same as the mode variant with COUNT_MODE.
	 */
	public Page pagedQuery(String hql, int pageNo, int pageSize, Object... args) {
		return pagedQuery(hql,pageNo,pageSize,COUNT_MODE,args);
	}
	 /**
     * 使用hql(不带order by语句)，对结果集进行分页.
     *
     * @param pageNo 第几页，从第1页开始
     * @param pageSize 每页记录条数
     * @param hql String hql语句
     *
     * @return Page 包含1条记录和分页信息的Page对象
     */
    public Page pagedQuery(final String hql, final int pageNo, final int pageSize,final int mode, final Object... args) {
        // A null or blank hql throws IllegalArgumentException before any session work starts.
        Assert.hasText(hql);
        return (Page)getHibernateTemplate().execute(
            new HibernateCallback() {
                public Object doInHibernate(Session session)
                    throws HibernateException {
                    Query query = session.createQuery(hql);
                    // Positional parameters are bound from index 0 in argument order, so args must
                    // match the "?" placeholders one for one.
                    for (int i = 0; i < args.length; i++) {
                        query.setParameter(i, args[i]);
                    }
                    
                    if(mode==COUNT_MODE){       
                        // For "select u from User u where u.age>? order by u.name", removeOrders
                        // gives "select u from User u where u.age>? ", and removeSelect then gives
                        // "from User u where u.age>? ". The count HQL is " select count (*) from
                        // User u where u.age>? ", run with the same args.
                        String countQueryString = " select count (*) " +
                            removeSelect(removeOrders(hql));
                        List countlist = getHibernateTemplate().find(countQueryString,
                                args);
                        int totalCount = ((Number) countlist.get(0)).intValue();
                        // A pageSize of -1 puts every row on one page: with 37 matching rows, the
                        // page size becomes 37.
                        int ps=(pageSize==-1)?totalCount:pageSize;
                        return HqlPage.getPageInstanceByCount(query, pageNo,ps,totalCount);
                    }else{
                    	return HqlPage.getPageInstance(query, pageNo, pageSize,mode);
                    }
                    
                }
            });
    }

    
    /**
     * 去除hql的select 子句，未考虑union的情况,用于pagedQuery.
     *
     * @param hql String
     * @return String
     */
    private static String removeSelect(String hql) {
        Assert.hasText(hql);
        // Cuts at the first "from" found in any letter case. If there is none, Assert.isTrue
        // throws IllegalArgumentException with the hql in the message.
        int beginPos = hql.toLowerCase().indexOf("from");
        Assert.isTrue(beginPos != -1,
            new StringBuilder(" hql : ").append(hql).append(" must has a keyword 'from'").toString());
        return hql.substring(beginPos);
    }

    /**
     * 去除hql的orderby 子句，用于pagedQuery.
     *
     * @param hql String
     * @return String
     */
    private static String removeOrders(String hql) {
        Assert.hasText(hql);
        // The character class matches any character, so one match runs from the first "order by"
        // (spaces optional) to the end of the string, and all of it is removed.
        Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(hql);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            m.appendReplacement(sb, "");
        }

        m.appendTail(sb);

        return sb.toString();
    }
	
	 /**
	  * Prefixes "select count(*) " to the query text, so qryHql must begin at its from clause with
	  * no select. For example, "from User u where u.id>?" becomes "select count(*) from User u
	  * where u.id>?". Values and types are bound only when both are non-null.
	  */
	 public int getQueryCount(final String qryHql,final Object[] values, final Type[] types){
           return (Integer)super.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException, SQLException{
				// This query is built only to read back its HQL string.
				Query query= createQuery(session, qryHql, values, types);
				String queryString=query.getQueryString();			
				String countString = new StringBuilder("select count(*) ").append(queryString).toString();
				Query countQuery=createQuery(session, countString, values, types);
				return ((Number) countQuery.uniqueResult()).intValue();
			}
			
			});
	}
	 
	 /**
	  * If either array is null, no parameters are bound, and a query with placeholders will then
	  * fail on execution.
	  */
	 private Query createQuery(Session session,String qryHql,Object[] args,Type[] types){		
		 if(args!=null&&types!=null)
		  return session.createQuery(qryHql).setParameters(args,types);
		 
		 return session.createQuery(qryHql);
	 }
	
  	  /**
  	   * Adds one Order per map key. A value equal to "asc" in any case sorts ascending, and
  	   * anything else sorts descending. Orders are added in the map's iteration order, so a
  	   * LinkedHashMap is needed to control sort precedence.
  	   */
  	  protected void sortCriteria(Criteria criteria, Map sortMap) {
	    	  if (!sortMap.isEmpty()) {
	             for (Iterator iterator = sortMap.keySet().iterator(); iterator.hasNext();) {
	          	   
	          	   String fieldName = iterator.next().toString();
	                 String orderType = sortMap.get(fieldName).toString();
	                 if ("asc".equalsIgnoreCase(orderType)) {
	                     criteria.addOrder(Order.asc(fieldName));
	                 } else {
	                     criteria.addOrder(Order.desc(fieldName));
	                 }
	             }
	         }       
	    	 }
	   /**
	     * 将Hibernate Criteria分页查询的结果转换成List. 从Pagination对象读取分页参数.
	     * 即Pagination对象的needCount属性为true则做count查询.
	     * 
	     * @return List
	     */
	   public List paginate(Criteria criteria) {
	       // No ordering is added.
	       return paginate(criteria, null);
	   }

	   /**
	     * 将Hibernate Criteria分页查询的结果转换成List. 从Pagination对象读取分页参数.
	     * 即Pagination对象的needCount属性为true则做count查询.
	     * 
	     * @param order
	     *            排序方式，传入null则不排序
	     * 
	     * @return List
	     */
	   public List paginate(Criteria criteria, Order order) {
         // count query
         if (Pagination.isNeedCount()) {
              // Setting a projection also switches the result transformer to projection mode. The
              // projection is then cleared and ROOT_ENTITY restored, because without this the
              // following list() would return counts rather than entities.
              int rowCount = ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).intValue();
              criteria.setProjection(null);
              criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
              Pagination.setRowCount(rowCount);
         }
         // query
         criteria.setFirstResult(Pagination.getFirstResult()).setMaxResults(Pagination.getMaxResults());
         
         // The order is added after counting, so the count query never carries it.
         if(order != null) {
              criteria.addOrder(order);
         }
         
         List result = criteria.list();         

         return result;
	   }
	   
	   /**
	     * 将Query的分页查询的结果转换成List. 从Pagination对象读取分页参数.
	     * 即Pagination对象的needCount属性为true则做count查询.
	     * 
	     * @return List
	     */
	    public List paginate(Query query) {
	         // count query
	         if (Pagination.isNeedCount()) {
	        	   // As in getQueryCount, the query text must have no select clause. Positional
	        	   // values and types are copied from the original query, which must therefore be
	        	   // Hibernate's AbstractQueryImpl. The count runs on getSession(), so it follows
	        	   // the template's allowCreate flag.
	        	   String queryString=query.getQueryString();			
		           String countString = new StringBuilder("select count(*) ").append(queryString).toString();
		           Query countQuery=createQuery(getSession(), countString, ((AbstractQueryImpl) query).valueArray(), ((AbstractQueryImpl) query).typeArray());
		           Integer rowCount=((Number) countQuery.uniqueResult()).intValue();

	               Pagination.setRowCount(rowCount);
	         }
	             
	         // query
	         query.setFirstResult(Pagination.getFirstResult()).setMaxResults(Pagination.getMaxResults());
	         List result = query.list();         

	         return result;
		   }
           public  void removeById(Long id) {
                    super.delete(id);
           }
           /**
            * Both remove and deleteObject end in the superclass delete(Object).
            */
           public void remove(final Object entity){
        	   this.deleteObject(entity); 
 	      
           }
           public void  deleteObject(final Object entity) {        	
        	       super.delete(entity);
        	     	  
           }    
           
           /**
            * names is a comma-separated list of property names with no spaces. For "code,orgId",
            * it counts rows of the entity's class where code and orgId equal this entity's values,
            * excluding the row whose identifier equals this entity's. An entity with a null id is
            * checked against all rows. It returns true when at least one row matches.
            */
           public boolean isNotUnique(final Object entity, final String names) {
        	   Assert.hasText(names);
        	   return ((Boolean)getHibernateTemplate().execute(new HibernateCallback() {
        		  public Object doInHibernate(Session session)
        		  throws HibernateException {
        	          Criteria criteria = session.createCriteria(entity.getClass()).setProjection(Projections.rowCount());
        	          String[] nameList = names.split(",");
        	  			  try {
        	  				for(String name : nameList){
	        				  criteria.add(Restrictions.eq(name, PropertyUtils.getProperty(entity, name)));
	        			  	}
	        		        // exclude the entity itself by its identifier property
        	  				String keyName =BaseHibernateDao.this.getSessionFactory().getClassMetadata(entity.getClass()).getIdentifierPropertyName();
	        			  	if (keyName != null) {
	        			  	   Object id = PropertyUtils.getProperty(entity, keyName);
	        			  	   if (id != null)
	        			  	        criteria.add(Restrictions.not(Restrictions.eq(keyName, id)));
	        			  	 }
	        			  } 
	        			  catch (Exception e) {
	        			  	// Any error while reading properties or metadata is logged and
	        			  	// rethrown to the caller.
	        			  	logger.error(e.getMessage());
	        				// Errors from reading properties or class metadata reach the caller as
	        				// a HibernateException.
	        				throw new HibernateException(e);
	        			  }	
	        			  if(((Number) criteria.uniqueResult()).intValue() > 0){
	        				  return Boolean.valueOf(true);
	        			  }else 
	        			  return Boolean.valueOf(false);
	              }}));
	     }
           
           public void withPagination() {
        	   // Registers the runtime subclass with Pagination, not BaseHibernateDao.
        	   Pagination.withPagination(this.getClass());
           }
           
           public void withoutPagination() {
        	   Pagination.withoutPagination(this.getClass());
           }
	     /**
	      * Saves one object at a time. Unlike updateAll, a null collection is not checked here.
	      */
	     public void saveAll(final Collection<? extends Object> objects) {
	    	 for(Object object:objects){
	    		 this.save(object);
	    	 }
	     }
	     public void updateAll(final Collection<Object> entities) {		
		        if(entities==null)
		        	return;
		        for(Object entity:entities)
		        	this.update(entity);
	      }


		/**
		 * Targets entityClass with the condition id = the given id.
		 */
		public void update(final Long id, final Map<String, Object> columns) {
			update(entityClass,columns,new Object[][]{{"id",id}});
		}


		public void update(final Class entityClazz, final Long id, final Map<String, Object> columns) {
			update(entityClazz,columns,new Object[][]{{"id",id}});			
		}
		
		/**
		 * 
		 * 按列更新，where为空时不带查询条件
		 */
		public void update(final Class clazz, final Map<String, Object> columns, Object[][] where) {
			// With no columns, nothing is executed. A null where means no condition, so the update
			// applies to every row of the class.
			if (columns == null || columns.size() == 0) return;
			if (where == null) {
				where = new Object[0][2];
			}
			//a=? and b=?
			StringBuilder sb = new StringBuilder();
			sb.append("update "+clazz.getName()).append(" a set ");
			// Column values fill the first slots and where values follow. For columns {name:"x",
			// status:1} and where {{"id",5}}, the HQL is "update com.X a set a.name= ?, a.status=
			// ? where (a.id=?)" with values ["x",1,5].
			Object[] values = new Object[columns.size() + where.length];
			Set<String> keys = columns.keySet();
			int i = 0;
			int len = keys.size();
			for(String key : keys){
				sb.append("a."+key+"= ?");
				if(i < len-1) sb.append(", ");
				// Reading values in the same keySet loop that writes the placeholders keeps them
				// aligned.
				values[i++] = columns.get(key);
			}
			
			if(where != null && where.length > 0){
				sb.append(" where ");
				int j = 0;
				len = where.length;
				for(Object[] key : where){
					sb.append("(a."+key[0]+"=?)");
					if(j < len-1) sb.append(" and ");
					j++;
					values[i++] = key[1];
				}
			}
			getHibernateTemplate().bulkUpdate(sb.toString(), values);
			return;
		}

		/**
		 * If columns, values or types is null or empty, or their lengths differ, the method logs a
		 * warning and returns without updating.
		 */
		public void update(final Class clazz, final String[] columns, final Object[] values, final Type[] types, final Object[][] where) {
			if (columns == null || values == null || types == null 
				 || columns.length == 0 
				 || (columns.length != values.length)
				 || (columns.length != types.length)) {
				log.warn("Update列没有指定"+clazz+", "+columns+", "+values+", "+types);
				return;
			}
			//a=? and b=?
			StringBuilder sb = new StringBuilder();
			sb.append("update "+clazz.getName()).append(" a set ");
			int i = 0;
			int len = columns.length;
			for(String column : columns){
				sb.append("a."+column+"=?");
				if(i < len-1) sb.append(",");
				i++;
			}
			
			if(where != null && where.length > 0){
				sb.append(" where ");
				int j = 0;
				len = where.length;
				for(Object[] key : where){
					sb.append("(a."+key[0]+"=?)");
					if(j < len-1) sb.append(" and ");
					j++;
				}
			}
			
			super.getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException 
				{
					Query queryObject = session.createQuery(sb.toString());
					if(values != null)
					{
						int i = 0;
						for(Object value : values)
						{
							// Set values are bound with their given Hibernate types. Where values
							// are bound afterward without an explicit type, with numbering
							// continuing after the last set column.
							queryObject.setParameter(i, value, types[i]);
							i++;
						}
						if(where != null)
						{
							for(Object[] key : where)
							{
								queryObject.setParameter(i++, key[1]);
							}
						}
					}
					// The affected-row count is returned to the template, and this method discards
					// it.
					return new Integer(queryObject.executeUpdate());
				}
			});
			return;
		}
		

		public void update(String fieldName, Object fieldValue,
				Map<String, Object> columns) {
			// A single condition fieldName = fieldValue on entityClass.
			update(entityClass,columns,new Object[][]{{fieldName,fieldValue}});
		}
		
		@SuppressWarnings("unchecked")
		public List<T> findByExample(final T example){
			// Delegates to HibernateTemplate.findByExample, which matches on the example's
			// non-null properties.
			return getHibernateTemplate().findByExample(example);
		}

		public void delete(Class entityType,long id) {
			// The id is autoboxed into the where pair {"id", id}.
			delete(entityType, new Object[][] { { "id", id} });
		}

		public void delete(String[] columns, Object[] values) 
		{
			// Returns silently when columns is null or empty, or when the lengths differ.
			// Otherwise it pairs columns[i] with values[i] and deletes on entityClass.
			if(columns == null || columns.length <= 0 || (columns.length != values.length))
				return;
			Object[][] _columns = new Object[columns.length][2];
			for(int i = 0; i < values.length; i++)
			{
				_columns[i] = new Object[] {columns[i], values[i]};
			}
			
			delete(_columns);
		}

		public void delete(Object[][] where) {
			delete(entityClass, where);
		}


		public void delete(Class entityType, Object[][] where) {
			//a=? and b=?
			StringBuilder sb = new StringBuilder();
			// With a null where, no where clause is added, so every row of entityType is deleted.
			// For where {{"status",0},{"orgId",7}}, the HQL is "delete from com.X a where
			// a.status=? AND a.orgId=?" with values [0,7].
			sb.append("delete from "+entityType.getName()).append(" a");
			Object[] values = null;
			
			if(where != null){
				sb.append(" where ");
				values = new Object[where.length];
				int i = 0;
				int len = where.length;
				for(Object[] key : where){
					sb.append("a."+key[0]+"=?");
					if(i < len-1) sb.append(" AND ");
					values[i++] = key[1];
				}	
			}
			
			getHibernateTemplate().bulkUpdate(sb.toString(), values);
		}
		
}
