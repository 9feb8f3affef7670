/*
 * Base for persistent objects, holding a Long id and a lazily created DataContainer of extra
 * attributes keyed by string. An id that is null, 0 or -1 marks a record as new, and setIdIfNew
 * and setNewId draw fresh ids from UUIDLong. equals and hashCode both rest on the id. clone copies
 * properties into a fresh instance and then resets its id. toString and the JSON methods render
 * the object, and the JSON methods return null on failure rather than throwing.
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

/**
 * 所有数据库映射对象的基类。<br/>
 * 继承该类后可以动态添加属性。<br/>
 * 注意如果示例对象有并发修改，请自行加锁。
 * @see com.rentedex.ctp.common.po.DataContainer
 */
public abstract class BasePO extends ObjectToXMLBase implements Serializable, Cloneable {

    private static final long serialVersionUID = -7314092221646088220L;
    private static Log logger = CtpLogFactory.getLog(BasePO.class);

    /**
     * ID
     */
    protected Long id = null;

    /**
     * 额外属性
     */
    private DataContainer extraAttr = null;

    /**
     * Integer.MIN_VALUE marks the cached hash as not yet computed.
     */
    private int hashCode = Integer.MIN_VALUE;

    /**
     * 获取数据容器
     */
    public Map getExtraMap() {
        return getExtraDataContainer();
    }

    /**
     * Creates the container on first use, so objects that are never given extra attributes carry
     * no container.
     */
    private DataContainer getExtraDataContainer() {
        if (extraAttr == null) {
            extraAttr = new DataContainer();
        }
        return extraAttr;
    }

    /**
     * 获取动态属性
     */
    public Object getExtraAttr(String key) {
        // Returns early so that a read does not create an empty container.
        if (extraAttr == null) {
            return null;
        }
        return getExtraMap().get(key);
    }

    /**
     * 添加int类型的动态属性值
     */
    public void putExtraAttr(String key, int value) {
        // Each overload forwards to DataContainer.add, and Java picks the overload by the
        // argument's static type. So putExtraAttr("n", 5) lands here, while a bare null does not
        // compile, because several reference overloads match, and needs a cast.
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加long类型的动态属性值
     */
    public void putExtraAttr(String key, long value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加short类型的动态属性值
     */
    public void putExtraAttr(String key, short value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加byte类型的动态属性值
     */
    public void putExtraAttr(String key, byte value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加float类型的动态属性值
     */
    public void putExtraAttr(String key, float value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加double类型的动态属性值
     */
    public void putExtraAttr(String key, double value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加boolean类型的动态属性值
     */
    public void putExtraAttr(String key, boolean value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加char类型的动态属性值
     */
    public void putExtraAttr(String key, char value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加string类型的动态属性值
     */
    public void putExtraAttr(String key, String value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加Date类型的动态属性值
     */
    public void putExtraAttr(String key, Date value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加BasePO类型的动态属性值
     */
    public void putExtraAttr(String key, BasePO value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加Object类型的动态属性值
     */
    public void putExtraAttr(String key, Object value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加List列表类型的动态属性值
     */
    public void putExtraAttr(String key, List<? extends Object> value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加String数组类型的动态属性值
     */
    public void putExtraAttr(String key, String[] value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 添加int数组类型的动态属性值
     */
    public void putExtraAttr(String key, int[] value) {
        getExtraDataContainer().add(key, value);
    }

    /**
     * 获取ID
     */
    public Long getId() {
        return id;
    }

    /**
     * 设定ID
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 是否是新增的记录（ID为空、0或-1）
     */
    public boolean isNew() {
        // Example: ids null, 0 and -1 all count as new, while 1 or -2 do not.
        if (id == null) {
            return true;
        }
        if (id.longValue() == 0L) {
            return true;
        }
        if (id.longValue() == -1L) {
            return true;
        }
        return false;
    }

    /**
     * 如果ID无效，则设置新ID
     */
    public void setIdIfNew() {
        if (isNew()) {
            // A fresh id replaces only a null, 0 or -1 id; any other id is kept.
            this.setId(UUIDLong.longUUID());
        }
    }

    /**
     * 设定新ID
     */
    public void setNewId() {
        this.setId(UUIDLong.longUUID());
    }

    
    public Object clone() throws CloneNotSupportedException {
        BasePO m = null;
        try {
            // Needs an accessible no-argument constructor on the concrete class; any failure to
            // create or copy is logged and rethrown as CloneNotSupportedException carrying the
            // cause's message.
            m = (BasePO) this.getClass().newInstance();
            CglibCopier.copy(this, m);
        }
        catch (Exception e) {
            logger.error(e);
            throw new CloneNotSupportedException(e.getLocalizedMessage());
        }

        // After copying, the clone's id is replaced with Constants.GLOBAL_NULL_ID, so it does not
        // carry the source's id.
        m.setId(Constants.GLOBAL_NULL_ID);
        return m;
    }

    /**
     * 输出非空属性的字符串表示
     */
    public String toString() {
        // Uses reflection with v3xToStringStyle, which leaves out fields whose value is null.
        return ToStringBuilder.reflectionToString(this, v3xToStringStyle);
    }

    /**
     * 可以把PO对象直接输出成JSON，出错时返回null。
     */
    public String toJSON() {
        try {
            return JSONUtil.toJSONString(this);
        } catch (Exception e) {
            // Failures are logged only at debug level, and the caller gets null.
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage());
            }
            return null;
        }
    }

    /**
     * 输出json字符串，level参数不起作用，等同于toJSON()
     *
     * @param level 输出信息的详细程度
     */
    public String toJSON(int level) {
        return toJSON();
    }

    /**
     * 把PO对象输出成不含动态属性的JSON，出错时返回null。
     */
    public String toJSONnoAttr() {
        try {
            return JSONMapper.toJSONNOExtraAttr(this).render(false);
        } catch (MapperException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage());
            }
            return null;
        }
    }

    /**
     * 判断两个数据库对象是否相同<br>
     * 因为对象clone后id一致，所以没办法只按照ID判断所以增加判断该对象是否是新建的对象。<br>
     * 再某些情况出于比较的需求，请自行覆盖 此处的equals方法<br>
     * 该方法要和hashCode一起改写
     *
     * @see java.lang.Object#equals(java.lang.Object)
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
            // A new object equals only itself: two new objects compare unequal even when both ids
            // are null.
            if (another.isNew() || this.isNew()) {
                return false;
            }
            if (another.getId() == null) {
                return this.getId() == null;
            }
            return another.getId().equals(this.getId());
        }
        return false;
    }

    public int hashCode() {
        // While id is null, the identity hash is returned and nothing is cached. The first
        // non-null id fixes the hash for the rest of the object's life, so later setId calls do
        // not change it. Example: id 42L caches 42.
        if (Integer.MIN_VALUE == hashCode) {
            if (null == getId()) {
                return super.hashCode();
            }
            else {
                // Only the id is used, matching equals, which compares ids regardless of type.
                hashCode = getId().hashCode();
            }
        }
        return hashCode;
    }

    /**
     * Single shared null-skipping style used by toString.
     */
    public static final ToStringStyle v3xToStringStyle = new V3xToStringStyle();

    private static final class V3xToStringStyle extends ToStringStyle {

        private static final long serialVersionUID = -6192155606714372299L;

        public void append(StringBuffer buffer, String fieldName, Object value, Boolean fullDetail) {
            // A null value produces no output at all, neither field name nor separator.
            if (value != null) {
                appendFieldStart(buffer, fieldName);
                appendInternal(buffer, fieldName, value, isFullDetail(fullDetail));
                appendFieldEnd(buffer, fieldName);
            }
        }

        /**
         * On deserialization the shared instance replaces the copy that was read, keeping the
         * style a single instance.
         */
        private Object readResolve() {
            return v3xToStringStyle;
        }
    }

}
