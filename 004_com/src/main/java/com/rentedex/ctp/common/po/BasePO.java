/*
 * Base class for persistent objects that carries a Long id and a lazily created DataContainer of
 * extra attributes, and derives identity, cloning, string and JSON forms from them. The id rules
 * in isNew (a null, 0 or -1 id means unsaved) drive setIdIfNew and equals. Extra attributes go in
 * through the typed putExtraAttr overloads and come out through getExtraMap, getExtraAttr and
 * toJSON, while toJSONnoAttr leaves them out. hashCode caches its value the first time it is
 * called while an id is set.
 */
package com.rentedex.ctp.common.po;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.util.ObjectToXMLBase;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.mapper.JSONMapper;
import com.rentedex.ctp.util.json.mapper.MapperException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 框架中所有的PO对象都要继承此父类
 */
public abstract class BasePO extends ObjectToXMLBase implements Serializable, Cloneable {

	private static Log logger = LogFactory.getLog(BasePO.class);

	/**
	 * 本框架中PO对象的ID类型统一使用Long类型
	 */
	protected Long id = null;

	/**
	 * 扩展属性，非持久化对象，用于传递一些目标数据到页面.
	 */
	private DataContainer extraAttr = null;
	
    /**
     * Returns this object's own container, created on first use and never null, so entries put
     * through the returned map are stored on this object.
     */
    public Map getExtraMap(){
        return this.getExtraDataContainer();
    }
    
    private DataContainer getExtraDataContainer() {
        if (this.extraAttr == null) {
            this.extraAttr = new DataContainer();
        }
        return this.extraAttr;
    }

    /**
     * 获取扩展属性
     * @param key
     * @return
     */
	public Object getExtraAttr(String key) {
	    // Goes through DataContainer.get, so the key "json" returns the rendered JSON of all extra
	    // attributes instead of a stored entry.
	    return getExtraMap().get(key);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, int value) {
		// Each overload stores under key through DataContainer.add; a repeated key replaces the
		// earlier value but keeps its first position in the JSON output order.
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, long value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, short value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, byte value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, float value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, double value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, boolean value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, char value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, String value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, Date value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, BasePO value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, List<? extends Object> value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 设置扩展属性
	 * @param key
	 * @param value
	 */
	public void putExtraAttr(String key, String[] value) {
		getExtraDataContainer().add(key, value);
	}
	
	public void putExtraAttr(String key, int[] value) {
		getExtraDataContainer().add(key, value);
	}

	/**
	 * 获取ID
	 * 
	 * @return ID
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * 设置ID
	 * 
	 * @param id
	 *            ID
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Treats a null, 0 or -1 id as unsaved; setIdIfNew and equals depend on exactly this set.
	 */
	public boolean isNew() {
		if (this.id == null)
			return true;
		if (this.id.longValue() == 0)
			return true;
		if (this.id.longValue() == -1L)
			return true;
		return false;
	}

	public void setIdIfNew() {
		if (isNew()) {
			// The id is replaced only when isNew holds, so any id other than null, 0 and -1 is
			// kept.
			this.setId(UUIDLong.longUUID());
		}
	}

	public void setNewId() {
		// Unlike setIdIfNew, this always overwrites the current id with a fresh UUIDLong value.
		this.setId(UUIDLong.longUUID());
	}

	/**
	 * 复制对象用,不会复制对象的ID.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		BasePO m = null;
		try {
			// BeanUtils.cloneBean creates a new instance and copies bean properties onto it; any
			// failure is logged and rethrown as CloneNotSupportedException.
			m = (BasePO) BeanUtils.cloneBean(this);
		} catch (Exception e) {
			logger.error(e);
			throw new CloneNotSupportedException(e.getLocalizedMessage());

		}
		// The id is reset after the properties are copied, so the copy does not keep the source's
		// id.
		m.setId(Constants.GLOBAL_NULL_ID);
		return m;
	}

	@Override
	public String toString() {
		// Builds the text by reflection with the style below, which leaves null fields out
		// entirely.
		return ToStringBuilder.reflectionToString(this, v3xToStringStyle);
	}

	public String toJSON() {
		try {
			//返回结果包含extraAttr字段,如果不需要返回到页面，请使用下面的toJSONnoAttr()方法
			return JSONMapper.toJSON(this).render(false);
		} catch (MapperException e) {
			// Mapping errors are logged and callers receive null.
			logger.error(e);
			return null;
		}
	}
	public String toJSON(int level) {
	    // The level argument is ignored; the result is the same as toJSON().
	    return toJSON();
	}
	
	/**
	 * 与toJSON()区别在于，该方法不会解析extraAttr字段
	 * @return
	 */
	public String toJSONnoAttr() {
		try {
			// On a mapping error this returns null without logging, unlike toJSON.
			return JSONMapper.toJSONNOExtraAttr(this).render(false);
		} catch (MapperException e) {
			return null;
		}
	}

    public boolean equals(Object other) {

        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (other instanceof BasePO) {
            BasePO another = (BasePO) other;
            // An unsaved object equals only itself, a case the identity check above has already
            // handled, so two distinct new objects are never equal.
            if (another.isNew() || this.isNew()) {
                return false;
            }
            if (another.getId() == null) {
                if (this.getId() == null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Only the ids are compared, so objects of different BasePO subclasses with the
                // same saved id are equal.
                return another.getId().equals(this.getId());
            }

        } else {
            return false;
        }
    }

    /**
     * Integer.MIN_VALUE marks that no hash has been computed yet.
     */
    private int hashCode = Integer.MIN_VALUE;

    /**
     * 基于ID计算hashCode，计算后缓存；ID为空时使用默认实现
     */
    @Override
    public int hashCode() {
        if (Integer.MIN_VALUE == hashCode) {
            if (this.getId() == null) {
                // Without an id the identity hash is returned and nothing is cached, so a later
                // setId still changes the result.
                return super.hashCode();
            } else {
                // Example: id 42 has Long hash 42, and the string ":42" is then hashed; that
                // result is stored and reused on later calls even if the id changes afterwards.
                String hashStr = ":" + this.getId().hashCode();
                hashCode = hashStr.hashCode();
            }
        }

        return hashCode;
    }

	public static final ToStringStyle v3xToStringStyle = new V3xToStringStyle();

	private final static class V3xToStringStyle extends ToStringStyle {

		private static final long	serialVersionUID	= -6192155606714372299L;

		/**
		 * Null values are skipped completely, so not even the field name is written; non-null
		 * values go through the usual start, detail and end steps.
		 */
		public void append(StringBuffer buffer, String fieldName, Object value, Boolean fullDetail) {
			if (value == null) {
				return;
			} else {
				appendFieldStart(buffer, fieldName);
				appendInternal(buffer, fieldName, value, isFullDetail(fullDetail));
				appendFieldEnd(buffer, fieldName);
			}
		}

		/**
		 * On deserialization, the read instance is replaced with the shared static style.
		 */
		private Object readResolve() {
			return v3xToStringStyle;
		}
	}
}
