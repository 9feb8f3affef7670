package com.rentedex.ctp.common.permission.manager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.NodePolicy;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.bo.PermissionOperation;
import com.rentedex.ctp.common.permission.enums.PermissionAction;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * The node permissions of the workflows, kept as config items (ctp_config): category = the
 * permission category, item = name, value = label, ext value = the node policy as JSON.
 * Methods that no job of the program reaches throw UnsupportedOperationException (getActionList: the
 * FormTriggerBean.getActionList its callers name is the trigger bean's own list).
 */
public class PermissionManagerImpl implements PermissionManager {

	private ConfigManager configManager;
	private EnumManager enumManagerNew;

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

	private static ConfigItem fill(ConfigItem c, Permission p) {
		c.setConfigCategory(p.getCategory());
		c.setConfigItem(p.getName());
		c.setConfigValue(p.getLabel());
		c.setConfigDescription(p.getDescription());
		c.setConfigType(p.getType() == null ? null : String.valueOf(p.getType()));
		c.setOrgAccountId(p.getOrgAccountId());
		c.setSort(p.getSort());
		NodePolicy n = p.getNodePolicy() == null ? new NodePolicy() : p.getNodePolicy();
		n.setIsEnabled(p.getIsEnabled());
		n.setIsRef(p.getIsRef());
		n.setLocation(p.getLocation());
		c.setExtConfigValue(JSONUtil.toJSONString(n));
		c.setModifyDate(new Timestamp(System.currentTimeMillis()));
		return c;
	}

	private static Permission toPermission(ConfigItem c) {
		if (c == null) {
			return null;
		}
		Permission p = new Permission();
		p.setFlowPermId(c.getId());
		p.setCategory(c.getConfigCategory());
		p.setName(c.getConfigItem());
		p.setLabel(c.getConfigValue());
		p.setDescription(c.getConfigDescription());
		p.setType(Strings.isBlank(c.getConfigType()) ? null : Integer.valueOf(c.getConfigType()));
		p.setOrgAccountId(c.getOrgAccountId());
		p.setSort(c.getSort());
		NodePolicy n = Strings.isBlank(c.getExtConfigValue()) ? new NodePolicy()
				: JSONUtil.parseJSONString(c.getExtConfigValue(), NodePolicy.class);
		p.setNodePolicy(n);
		p.setIsEnabled(n.getIsEnabled());
		p.setIsRef(n.getIsRef());
		p.setLocation(n.getLocation());
		return p;
	}

	@Override
	public void savePermission(Permission permission) throws BusinessException {
		ConfigItem c = fill(new ConfigItem(), permission);
		c.setId(permission.getFlowPermId() == null ? UUIDLong.longUUID() : permission.getFlowPermId());
		c.setCreateDate(c.getModifyDate());
		configManager.addConfigItem(c);
		permission.setFlowPermId(c.getId());
	}

	@Override
	public void updatePermission(Permission permission) throws BusinessException {
		configManager.updateConfigItem(fill(configManager.getConfigItem(permission.getFlowPermId()), permission));
	}

	@Override
	public PermissionVO getPermission(Long permissionId) throws BusinessException {
		ConfigItem c = configManager.getConfigItem(permissionId);
		if (c == null) {
			throw new BusinessException("No node permission " + permissionId);
		}
		return configItemToPermissionVO(c);
	}

	/** the callers (FormManager, SimulationTask) pass the category first, then the permission's name */
	@Override
	public Permission getPermission(String category, String name, Long accountId) throws BusinessException {
		return toPermission(configManager.getConfigItem(category, name, accountId));
	}

	@Override
	public PermissionVO getPermissionVO(String category, String name, Long accountId) throws BusinessException {
		ConfigItem c = configManager.getConfigItem(category, name, accountId);
		return c == null ? null : configItemToPermissionVO(c);
	}

	@Override
	public String getPermissionName(String category, String name, Long accountId) throws BusinessException {
		return getPermissionName(getPermission(category, name, accountId));
	}

	@Override
	public String getPermissionName(Permission permission) throws BusinessException {
		return permission == null ? null : permission.getLabel();
	}

	@Override
	public List<Permission> getPermissionsByCategory(String category, Long accountId) throws BusinessException {
		List<Permission> list = new ArrayList<Permission>();
		for (ConfigItem c : configManager.listAllConfigByCategory(category, accountId)) {
			list.add(toPermission(c));
		}
		return list;
	}

	@Override
	public List<String> getActionList(Permission permission, PermissionAction permissionAction) {
		NodePolicy n = permission == null ? null : permission.getNodePolicy();
		String actions = n == null ? null : permissionAction == PermissionAction.basic ? n.getBaseAction()
				: permissionAction == PermissionAction.common ? n.getCommonAction() : n.getAdvancedAction();
		return Strings.isBlank(actions) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(actions.split(",")));
	}

	@Override
	public List<String> getActionList(String category, String name, Long accountId, PermissionAction permissionAction) throws BusinessException {
		return getActionList(getPermission(category, name, accountId), permissionAction);
	}

	@Override
	public List<PermissionOperation> getPermissionOperation(EnumNameEnum enumNameStr) {
		List<PermissionOperation> list = new ArrayList<PermissionOperation>();
		for (CtpEnumItem item : enumManagerNew.getEnumItems(enumNameStr)) {
			PermissionOperation o = new PermissionOperation();
			o.setId(item.getId());
			o.setKey(item.getValue());
			o.setLabel(item.getLabel());
			o.setIsSystem(true);
			list.add(o);
		}
		return list;
	}

	@Override
	public PermissionVO configItemToPermissionVO(ConfigItem configItem) throws BusinessException {
		Permission p = toPermission(configItem);
		NodePolicy n = p.getNodePolicy();
		PermissionVO vo = new PermissionVO();
		vo.setFlowPermId(p.getFlowPermId());
		vo.setName(p.getName());
		vo.setLabel(p.getLabel());
		vo.setDescription(p.getDescription());
		vo.setCategory(p.getCategory());
		vo.setType(p.getType());
		vo.setOrgAccountId(p.getOrgAccountId());
		vo.setSort(p.getSort());
		vo.setIsEnabled(n.getIsEnabled());
		vo.setIsRef(n.getIsRef());
		vo.setLocation(n.getLocation());
		vo.setBasicOperation(n.getBaseAction());
		vo.setCommonOperation(n.getCommonAction());
		vo.setAdvancedOperation(n.getAdvancedAction());
		vo.setOpinionPolicy(n.getOpinionPolicy());
		vo.setAttitude(n.getAttitude());
		vo.setDefaultAttitude(n.getDefaultAttitude());
		vo.setDatailAttitude(n.getDatailAttitude());
		vo.setBatch(n.getBatch());
		vo.setPortalValue(n.getPortalValue());
		vo.setIsDefaultNode(n.getIsDefaultNode());
		return vo;
	}

	@Override
	public void init() {
	}

	@Override
	public void deletePermission(Long permissionId) throws BusinessException {
		throw new UnsupportedOperationException("deletePermission");
	}

	@Override
	public String deletePermissions(String[] permissionIds) throws BusinessException {
		throw new UnsupportedOperationException("deletePermissions");
	}

	/** The permissions of params' configCategory (collaboration's by default) in the current unit, by sort. */
	@Override
	public FlipInfo getPermissions(FlipInfo fi, Map params) throws BusinessException {
		Object category = params == null ? null : params.get("configCategory");
		List<PermissionVO> list = sorted(category == null ? EnumNameEnum.col_flow_perm_policy.name() : category.toString(),
				AppContext.currentAccountId());
		fi = fi == null ? new FlipInfo() : fi;
		fi.setData(list);
		fi.setTotal(list.size());
		return fi;
	}

	private List<PermissionVO> sorted(String category, Long accountId) throws BusinessException {
		List<PermissionVO> list = new ArrayList<PermissionVO>();
		for (ConfigItem c : configManager.listAllConfigByCategory(category, accountId)) {
			list.add(configItemToPermissionVO(c));
		}
		Collections.sort(list, new Comparator<PermissionVO>() {
			public int compare(PermissionVO a, PermissionVO b) {
				return (a.getSort() == null ? 0 : a.getSort()) - (b.getSort() == null ? 0 : b.getSort());
			}
		});
		return list;
	}

	@Override
	public String isPermissionExsit(Map params) {
		throw new UnsupportedOperationException("isPermissionExsit");
	}

	@Override
	public List<String> getRequiredOpinionPermissions(String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getRequiredOpinionPermissions");
	}

	@Override
	public boolean isActionAllowed(String loginName, String appCategory, String action, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("isActionAllowed");
	}

	@Override
	public List<String> getBasicActionList(String loginName, String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getBasicActionList");
	}

	@Override
	public List<String> getCommonActionList(String loginName, String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getCommonActionList");
	}

	@Override
	public List<String> getAdvaceActionList(String loginName, String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getAdvaceActionList");
	}

	@Override
	public List<String> getActionList(String loginName, String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getActionList");
	}

	@Override
	public List<Map<String, String>> getActionMapList(String loginName, String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getActionMapList");
	}

	@Override
	public Boolean updatePermissionRef(String category, String name, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("updatePermissionRef");
	}

	@Override
	public void updatePermissionRef(Integer optype, String name, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("updatePermissionRef");
	}

	@Override
	public List<Permission> getPermissionsByStatus(String category, Integer status, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getPermissionsByStatus");
	}

	@Override
	public boolean isSystemPermission(String loginName, String appCategory, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("isSystemPermission");
	}

	@Override
	public void savePermissionsByAccountId(long accountId) throws BusinessException {
		throw new UnsupportedOperationException("savePermissionsByAccountId");
	}

	@Override
	public void saveInitializePermissions4VJoin(long accountId) throws BusinessException {
		throw new UnsupportedOperationException("saveInitializePermissions4VJoin");
	}

	/**
	 * the callers (FormPermissionConfigManagerImpl) pass the category first: its node permissions in the unit whose state
	 * (isEnabled) is status, all of them for a null status
	 */
	@Override
	public List<PermissionVO> getPermission(String category, Integer status, Long accountId) throws BusinessException {
		List<PermissionVO> list = new ArrayList<PermissionVO>();
		for (ConfigItem c : configManager.listAllConfigByCategory(category, accountId)) {
			if (status == null || status.equals(toPermission(c).getIsEnabled())) {
				list.add(configItemToPermissionVO(c));
			}
		}
		return list;
	}

	@Override
	public boolean isContainsAction(Permission permission, String action) throws BusinessException {
		throw new UnsupportedOperationException("isContainsAction");
	}

	@Override
	public boolean isContainsExchangeType(Permission permission) throws BusinessException {
		throw new UnsupportedOperationException("isContainsExchangeType");
	}

	/**
	 * the node permissions a workflow node may take: the callers (the workflow designer) pass the app name, the
	 * permission category, the node's present permission and the unit; those of the category in the unit, the caller
	 * leaves out the disabled ones and those of the start node
	 */
	@Override
	public List<Permission> getPermissions4WFNodeProperties(String appName, String appCategory, String detailInfo, Long accountId, boolean containsExchange) throws BusinessException {
		return getPermissionsByCategory(appCategory, accountId);
	}

	@Override
	public List<Permission> getPermissions4WFNodeProperties(String appName, String appCategory, String detailInfo, Long accountId, boolean containsExchange, Long formAppId) throws BusinessException {
		return getPermissions4WFNodeProperties(appName, appCategory, detailInfo, accountId, containsExchange);
	}

	@Override
	public int findPermissionMaxSort(String appName) throws BusinessException {
		throw new UnsupportedOperationException("findPermissionMaxSort");
	}

	@Override
	public void setIsDefaultNode(Long entityId) throws BusinessException {
		throw new UnsupportedOperationException("setIsDefaultNode");
	}

	/** The permission of the category marked as default for new nodes, else the first by sort. */
	@Override
	public PermissionVO getDefaultPermissionByConfigCategory(String category, Long accountId) throws BusinessException {
		List<PermissionVO> list = sorted(category, accountId);
		for (PermissionVO p : list) {
			if (Permission.Node_IS_DEFAULT.equals(p.getIsDefaultNode())) {
				return p;
			}
		}
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public PermissionVO getDefaultPermissionByApp(ApplicationCategoryEnum appEnumKey, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("getDefaultPermissionByApp");
	}

	@Override
	public List<String> operationIsRefByPermission(Map<String, String> map) throws BusinessException {
		throw new UnsupportedOperationException("operationIsRefByPermission");
	}

	@Override
	public List<String> attitudeIsRefByPermission(Map<String, String> map) throws BusinessException {
		throw new UnsupportedOperationException("attitudeIsRefByPermission");
	}

	@Override
	public Map<String, List<PermissionOperation>> getPermissionOption(Map<String, String> permissionSetting) throws BusinessException {
		throw new UnsupportedOperationException("getPermissionOption");
	}

	@Override
	public void removePartActionByPlugin(List<PermissionOperation> partPeration, List<PermissionOperation> operationList,
			List<PermissionOperation> expPermissionList) {
		throw new UnsupportedOperationException("removePartActionByPlugin");
	}

	@Override
	public List<PermissionOperation> removeItem(List<PermissionOperation> operationList, String item) {
		throw new UnsupportedOperationException("removeItem");
	}
}
