/*
 * Base for persistent objects identified by a Long id, where null, 0 or -1 mark an object as
 * unsaved. Equality and hashing follow the id once it is set. clone copies properties into a fresh
 * instance and resets its id, and toString and toJSON render the object through reflection and
 * JSONUtil. A DataContainer created on first write holds extra attributes, which the putExtraAttr
 * overloads fill and getExtraAttr reads.
 */
package com.rentedex.ctp.common.po;

import com.rentedex.ctp.common.cglib.CglibCopier;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.ObjectToXMLBase;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.util.json.mapper.JSONMapper;
import com.rentedex.ctp.util.json.mapper.MapperException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.logging.Log;

public abstract class BasePO extends ObjectToXMLBase implements Serializable, Cloneable {
	
    private static final long serialVersionUID = -7314092221646088220L;
    private static Log logger = CtpLogFactory.getLog(BasePO.class);
	/**
	 * Creates the extra-attribute container on first call, so even a read through this method
	 * leaves a non-null container behind. The returned map is the DataContainer itself, so changes
	 * made through it are stored.
	 */
	public Map getExtraMap(){
		return getExtraDataContainer();
	}
	
    private DataContainer getExtraDataContainer(){
    	if(extraAttr==null){
			extraAttr = new DataContainer();
		}
		return extraAttr;
	}
	
	/**
	 * Returns null without creating the container when no extra attribute has been set yet.
	 * Lookups go through DataContainer.get, so the key "json" yields the JSON of all extra
	 * attributes rather than a stored entry.
	 */
	public Object getExtraAttr(String key){
		if(extraAttr==null){
			return null;
		}
		return getExtraMap().get(key);
	}

	/**
	 * Each overload forwards to the matching DataContainer.add overload, which stores the value
	 * (boxed if primitive) in one map. A second put under the same key replaces the first.
	 */
	public void putExtraAttr(String key, int value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, long value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, short value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, byte value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, float value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, double value) {
		getExtraDataContainer().add(key, value);
	}

	public void putExtraAttr(String key, boolean value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, char value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, String value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, Date value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, BasePO value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, Object value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, List<? extends Object> value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, String[] value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, int[] value) {
		getExtraDataContainer().add(key, value);
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * @return 如果没有id值(为null、0或-1), 返回true 否则返回false
	 */
	public boolean isNew() {
		if (id == null) {
			return true;
		} else if (id == 0) {
			return true;
		} else if (id == -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Keeps an existing saved id and assigns a fresh UUIDLong value only when isNew is true.
	 * setNewId below replaces the id unconditionally.
	 */
	public void setIdIfNew() {
		if (isNew()) {
			setId(UUIDLong.longUUID());
		}
	}
	
	public void setNewId() {
		setId(UUIDLong.longUUID());
	}

	/*
	 * 缺省的copy方法，还需要复杂点的copy的话还是自己定义copy方法吧
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// The runtime class needs an accessible no-argument constructor, because newInstance
		// creates the copy before CglibCopier fills its properties. Any failure is logged and
		// rethrown as CloneNotSupportedException. The copy then gets Constants.GLOBAL_NULL_ID as
		// its id, so it does not keep the source's id.
		BasePO m = null;
		try {
			m = (BasePO) this.getClass().newInstance();
			CglibCopier.copy(this, m);
		} catch (Exception e) {
			logger.error(e);
			throw new CloneNotSupportedException(e.getLocalizedMessage());
		}
		/**
		 * 全局的id置为null
		 */
		m.setId(Constants.GLOBAL_NULL_ID);
		return m;
	}
	
	/**
	 * Lists fields by reflection through v3xToStringStyle, which omits every field whose value is
	 * null.
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this, v3xToStringStyle);
	}
	
	public String toJSON() {
	    // Any serialization failure is logged and yields null rather than an exception.
	    try {
	        return JSONUtil.toJSONString(this);
	    } catch (Exception e) {
	        logger.error(e);
	        return null;
	    }
	}
	
	/**
	 * 将实体对象转化为json数据
	 * @param level 未使用，结果与toJSON()相同
	 * @return json格式的实体
	 */
	public String toJSON(int level) {
	    return this.toJSON();
	}
	
	/**
	 * Renders without the extra attributes. A MapperException returns null without logging, unlike
	 * toJSON.
	 */
	public String toJSONnoAttr() {
	    try {
	        return JSONMapper.toJSONNOExtraAttr(this).render(false);
        } catch (MapperException e) {
            return null;
        }
	}
	
	/**
	 * Two distinct objects are equal only when both are BasePO instances with saved, equal ids.
	 * The concrete classes are not compared, so different subclasses with the same id are equal,
	 * and an unsaved object equals only itself.
	 */
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (this == other) {
			return true;
		}
		if (other instanceof BasePO) {
			BasePO another = (BasePO) other;
		
			if (another.isNew() || isNew()) {
				return false;
			}
			
			if (another.getId() == null) {
				return (getId() == null);
			}
			else {
				return (another.getId()).equals(getId());
			}
		}
		return false;
	}
	
	/**
	 * 
	 * 对hashCode方法进行重写 int类型最小值，这个值此处表示hashCode还没有被计算和赋值
	 */
	private int hashCode = 0x80000000;

	/**
	 * Computed once the object is saved (id not null, 0 or -1), then cached, so a later id change
	 * does not alter it. Until then the identity hash is returned and not cached. E.g. id 5 hashes
	 * the string ":5", whatever the class, as equals compares only ids.
	 */
	public int hashCode() {
	    // 如果hashCode值还没有被计算并赋值
	    if (0x80000000 == hashCode) {
	        // 如果对象还没有保存到数据库，没有生成Id
	        if (isNew())
	            return super.hashCode();
	        //与equals方法一致，只用getId
	        String hashStr = ":" + this.getId().hashCode();
	        // 对相加的字符串生成唯一的Hashcode
	        hashCode = hashStr.hashCode();
	    }
	    return hashCode;
	}
	
    /**
     * isNew treats null, 0 and -1 the same; setId is the path the other methods in this class use
     * to change it.
     */
    protected Long id = null;
    
    /**
     * Stays null until a putExtraAttr or getExtraMap call creates it. getExtraAttr checks it so
     * that a read does not create one.
     */
    private DataContainer extraAttr = null;
    
    /**
     * Drops null-valued fields entirely instead of printing them as null. Every other value is
     * appended as the base ToStringStyle would.
     */
    private static final class V3xToStringStyle extends ToStringStyle {
		private static final long serialVersionUID = -6192155606714372299L;
		
		public void append(StringBuffer buffer, String fieldName, Object value, Boolean fullDetail) {
			if (value==null) {
				return;
			}
			appendFieldStart(buffer, fieldName);
			appendInternal(buffer, fieldName, value, isFullDetail(fullDetail));
			appendFieldEnd(buffer, fieldName);
		}
		/**
		 * Deserialization returns the shared static instance instead of a new copy, so one style
		 * object stays in use.
		 */
		private Object readResolve() {
            return v3xToStringStyle;
        }
	}
	
	public static final ToStringStyle v3xToStringStyle = new V3xToStringStyle();
}
