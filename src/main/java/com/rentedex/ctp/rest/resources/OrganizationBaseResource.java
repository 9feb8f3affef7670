/*
 * Base for REST resources over organization entities. It fetches manager and DAO beans lazily from
 * the application context, serializes responses through ok, and offers helpers that find entities
 * by id, by code or by a named field. The element type T is read from the concrete subclass's
 * generic superclass and supplies the entity-type name passed to the managers. matchEntities and
 * matchEntity find targets from the "id" entry of a request map, removeMatchId drops that entry
 * unless it is a Long, and convertId turns a code map or numeric text into an id. Exclusion lists
 * are parsed from "Type|id" strings.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgCache;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.manager.BusinessOrgManagerDirect;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgIndexManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.VisitorManagerDirect;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.log4j.Logger;

public class OrganizationBaseResource<T extends V3xOrgEntity> extends BaseResource {
	private static final Logger logger = Logger.getLogger(OrganizationBaseResource.class);
	/**
	 * These collaborators stay null until their getter first runs; each getter fetches its bean by
	 * name from AppContext and keeps it in the field, so later calls reuse it.
	 */
	private OrgManager orgManager;
	private JoinOrgManagerDirect joinOrgManagerDirect;
	private BusinessOrgManagerDirect businessOrgManagerDirect;
	private OrgIndexManager orgIndexManager;
	private OrgManagerDirect orgManagerDirect;
	private VisitorManagerDirect visitorManagerDirect;
	private PrincipalManager principalManager;
	private AddressBookManager addressBookManager;
	private OrgCache orgCache;
	private OrgDao orgDao;

	/**
	 * Cached element type, filled on the first getActualClass call.
	 */
	private Class<T> t;

	public OrgManager getOrgManager() {
		if (orgManager == null) {
			orgManager = (OrgManager)AppContext.getBean("orgManager");
		}
		return orgManager;
	}

	public VisitorManagerDirect getVisitorManagerDirect() {
		if (visitorManagerDirect == null) {
			visitorManagerDirect = (VisitorManagerDirect)AppContext.getBean("visitorManagerDirect");
		}
		return visitorManagerDirect;
	}

	public JoinOrgManagerDirect getJoinOrgManagerDirect() {
		if (joinOrgManagerDirect == null) {
			joinOrgManagerDirect = (JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
		}
		return joinOrgManagerDirect;
	}

	public BusinessOrgManagerDirect getBusinessOrgManagerDirect() {
		if (businessOrgManagerDirect == null) {
			businessOrgManagerDirect = (BusinessOrgManagerDirect)AppContext.getBean("businessOrgManagerDirect");
		}
		return businessOrgManagerDirect;
	}

	public AddressBookManager getAddressBookManager() {
		if (addressBookManager == null) {
			addressBookManager = (AddressBookManager)AppContext.getBean("addressBookManager");
		}
		return addressBookManager;
	}

	public OrgIndexManager getOrgIndexManager() {
		if (orgIndexManager == null) {
			orgIndexManager = (OrgIndexManager)AppContext.getBean("orgIndexManager");
		}
		return orgIndexManager;
	}

	public PrincipalManager getPrincipalManager() {
		if (principalManager == null) {
			principalManager = (PrincipalManager)AppContext.getBean("principalManager");
		}
		return principalManager;
	}

	public OrgManagerDirect getOrgManagerDirect() {
		if (orgManagerDirect == null) {
			orgManagerDirect = (OrgManagerDirect)AppContext.getBean("orgManagerDirect");
		}
		return orgManagerDirect;
	}

	public OrgCache getOrgCache() {
		if (orgCache == null) {
			orgCache = (OrgCache)AppContext.getBean("orgCache");
		}
		return orgCache;
	}

	public OrgDao getOrgDao() {
		if (orgDao == null) {
			orgDao = (OrgDao)AppContext.getBean("orgDao");
		}
		return orgDao;
	}

	/**
	 * Wraps the base ok around toJSON; any failure in conversion or in building the response is
	 * logged and rethrown unchecked as WebApplicationException, so callers need no
	 * checked-exception handling here.
	 */
	protected Response ok(Object o) {
		try {
			return super.ok(toJSON(o));
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw new WebApplicationException(e);
		}
	}

	/**
	 * Queries the entity type by its simple class name on field "code", then keeps only entities
	 * whose code equals the argument exactly; no match still yields an OK response carrying an
	 * empty list.
	 */
	protected Response getEntityByCode(Class<? extends V3xOrgEntity> clazz, String code) throws BusinessException {
		List<V3xOrgEntity> resultEntity = new ArrayList();

		List<V3xOrgEntity> listEntity = getOrgManagerDirect().getEntityNoRelationDirect(clazz
				.getSimpleName(), "code", code, null, null);
		if (listEntity.size() > 0) {
			for (V3xOrgEntity ent : listEntity) {
				if (code.equals(ent.getCode())) {
					resultEntity.add(ent);
				}
			}
		}
		return ok(resultEntity);
	}

	/**
	 * Returns the manager's list when it has elements, otherwise a new empty ArrayList, so callers
	 * never receive the manager's own empty list.
	 */
	protected List<V3xOrgEntity> getEntityNoRelationDirect(Class<? extends V3xOrgEntity> clazz, String fieldName, String fieldValue)
	{
		List<V3xOrgEntity> listEntity = getOrgManagerDirect().getEntityNoRelationDirect(clazz
				.getSimpleName(), fieldName, fieldValue, null, null);
		if (listEntity.size() > 0) {
			return listEntity;
		}
		return new ArrayList();
	}

	/**
	 * Returns the first entity whose code equals value exactly, or null when none does.
	 */
	protected V3xOrgEntity getAllEntityByCode(Class<? extends V3xOrgEntity> clazz, String value)
	{
		List<V3xOrgEntity> listEntity = getEntityNoRelationDirect(clazz, "code", value);
		if (listEntity.size() > 0) {
			for (V3xOrgEntity ent : listEntity) {
				if (value.equals(ent.getCode())) {
					return ent;
				}
			}
		}
		return null;
	}

	/**
	 * Reads T from the runtime class's direct generic superclass, e.g. V3xOrgLevel for
	 * OrgLevelsResource; the concrete class must extend a parameterized type directly, otherwise
	 * the cast to ParameterizedType throws ClassCastException.
	 */
	protected Class<T> getActualClass() {
		if (this.t == null) {
			this.t = ((Class)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
		}
		return this.t;
	}

	/**
	 * Two selector forms for data["id"]: a Map whose "field" names another key of data, e.g.
	 * {"id":{"field":"code"},"code":"L01"} searches field code for "L01"; any other value goes
	 * through castToLong and is fetched by id. A Map without "field", or an id with no entity,
	 * gives an empty immutable list.
	 */
	protected List<T> matchEntities(Map data) throws BusinessException {
		Object o = data.get("id");
		if ((o instanceof Map)) {
			Map map = (Map)o;
			String field = (String)map.get("field");
			if (field != null) {
				Object value = data.get(field);
				List<T> res = new ArrayList();

				List<T> getList = getOrgManager().getEntityList(
						getActualClass().getSimpleName(), field, value, null);
				// With several results only those whose code equals the looked-up value are kept,
				// whichever field was searched; zero or one result is returned unfiltered.
				if ((getList != null) && (getList.size() > 1)) {
					for (T t : getList)
						if ((t.getCode() != null) && (t.getCode().equals(value))) {
							res.add(t);
						}
				}
				else {
					res = getList;
				}
				return res;
			}
		}
		else {
			Long id = castToLong(data.get("id"));
			T entity = getOrgManager().getEntityById(getActualClass(), id);
			if (entity != null) {
				ArrayList<T> list = new ArrayList();
				list.add(entity);
				return list;
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Exactly one match returns it, none returns null, and two or more throw BusinessException
	 * carrying the count and the id selector.
	 */
	protected T matchEntity(Map data) throws BusinessException {
		T entity = null;
		List<T> entities = matchEntities(data);
		int size = entities.size();
		if (size == 1) {
			entity = entities.get(0);
		}
		else if (size > 1) {
			throw new BusinessException("无法更新，找到超过" + size + "个对象:" + data.get("id"));
		}

		return entity;
	}

	/**
	 * Keeps a Long id and removes any other id entry, such as a Map selector or the string "42".
	 */
	protected void removeMatchId(Map data) {
		if (!(data.get("id") instanceof Long))
			data.remove("id");
	}

	/**
	 * Long passes through, other Numbers are truncated by longValue (3.9 becomes 3), Strings are
	 * parsed and throw NumberFormatException on non-digits, null returns null, and any other type
	 * throws ClassCastException at the final cast.
	 */
	protected Long castToLong(Object o)
	{
		if ((o instanceof Long)) {
			return (Long)o;
		}
		if ((o instanceof Number)) {
			return Long.valueOf(((Number)o).longValue());
		}
		if ((o instanceof String)) {
			return Long.valueOf(Long.parseLong((String)o));
		}

		return (Long)o;
	}

	/**
	 * Null or an empty string gives null. A Map is resolved by its "code" within accountId: a
	 * single hit is used as is, several hits are narrowed to non-blank exact code matches, and
	 * zero or several survivors raise BusinessException with the localized type name and the
	 * condition. Any other value is parsed from its toString, so 7 and "7" both give 7.
	 */
	protected Long convertId(Class<T> clazz, Object condition, Long accountId)
			throws BusinessException {
		if ((null != condition) && (!"".equals(condition))) {
			if ((condition instanceof Map)) {
				String code = (String)((Map)condition).get("code");
				List<T> entityList = getOrgManager().getEntityList(
						clazz.getSimpleName(), "code", code, accountId);
				if (CollectionUtils.isEmpty(entityList)) {
					throw new BusinessException("org.not.match.orgEntity", 
							new Object[]{ResourceUtil.getString("org.organization.bo." + clazz.getSimpleName()), condition.toString()});
				}
				if (entityList.size() == 1) {
					return ((V3xOrgEntity)entityList.get(0)).getId();
				}
				List<T> res = new ArrayList();
				for (T entity : entityList) {
					if ((Strings.isNotBlank(entity.getCode())) && (entity.getCode().equals(code))) {
						res.add(entity);
					}
				}
				if (res.isEmpty()) {
					throw new BusinessException("org.not.match.orgEntity", 
							new Object[]{ResourceUtil.getString("org.organization.bo." + clazz.getSimpleName()), condition.toString()});
				}
				if (res.size() == 1) {
					return ((V3xOrgEntity)res.get(0)).getId();
				}

				throw new BusinessException("org.match.multi.orgEntity", 
						new Object[]{ResourceUtil.getString("org.organization.bo." + clazz.getSimpleName()), condition.toString()});
			}

			return Long.valueOf(Long.parseLong(condition.toString()));
		}

		return null;
	}

	/**
	 * Parses jsonParam as a JSON object and returns the key's value as text; blank input or an
	 * absent or null value returns an empty string.
	 */
	protected String getParamByKey(String jsonParam, String key)
	{
		String value = "";
		if (Strings.isNotBlank(jsonParam)) {
			Map param = (Map)JSONUtil.parseJSONString(jsonParam);
			if (param.get(key) != null) {
				value = param.get(key).toString();
			}
		}
		return value;
	}

	/**
	 * Input is comma-separated "Type|id" items, e.g. "Member|1001,Department|5" looks up member
	 * 1001 only. The split uses the regex [|] because a bare | is an empty alternation that would
	 * split between every character. Only BusinessException is caught per item, so an item without
	 * | or with a non-numeric id throws out of the method.
	 */
	protected List<V3xOrgMember> getExcludeMembers(String excludeElements) {
		List<V3xOrgMember> excludeMembers = new ArrayList();
		if (Strings.isNotBlank(excludeElements)) {
			String[] items = excludeElements.split(",");
			for (String item : items) {
				try {
					String[] data = item.split("[|]");
					String type = data[0];
					String id = data[1];
					if ("Member".equals(type)) {
						excludeMembers.add(getOrgManager().getMemberById(Long.valueOf(id)));
					}
				} catch (BusinessException e) {
					logger.error("", e);
				}
			}
		}
		return excludeMembers;
	}

	protected List<V3xOrgMember> getExcludeMembersFromParams(Map params) {
		List<V3xOrgMember> excludeMembers = new ArrayList();
		String excludeElements = "";
		try {
			// Reads params.extParam.excludeElements; any failure here, such as extParam not being
			// a Map, is logged and leaves the string empty, giving an empty result.
			if ((params != null) && (params.containsKey("extParam"))) {
				Map<String, Object> extMap = (Map)params.get("extParam");
				if ((extMap.containsKey("excludeElements")) && (extMap.get("excludeElements") != null)) {
					excludeElements = extMap.get("excludeElements").toString();
				}
			}
		} catch (Exception e) {
			logger.error("获取扩展参数失败!", e);
		}
		if (Strings.isNotBlank(excludeElements)) {
			// Same per-item parsing and error handling as getExcludeMembers.
			String[] items = excludeElements.split(",");
			for (String item : items) {
				try {
					String[] data = item.split("[|]");
					String type = data[0];
					String id = data[1];
					if ("Member".equals(type)) {
						excludeMembers.add(getOrgManager().getMemberById(Long.valueOf(id)));
					}
				} catch (BusinessException e) {
					logger.error("获取过滤人员异常!", e);
				}
			}
		}

		return excludeMembers;
	}
}
