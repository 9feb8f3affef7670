package com.rentedex.ctp.form.modules.bizmap.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizmap.BizMapBo;
import com.rentedex.ctp.form.modules.bizmap.BizMapLinkType;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 业务地图Manager
 */
public interface BizMapManager {

	/**
	 * Id of the business map menu checker: BizMenuAuthCheck4BizMap.getId() returns this value.
	 * Changing it changes the id that checker reports.
	 */
	public static String BIZ_MENU_ID="bizMap";
	
	/**
	 * 获取地图关联项打开方式信息
	 * @return
	 * @throws BusinessException
	 */
	public List<BizMapLinkType> getLinkTypes() throws BusinessException;

	/**
	 * 根据ID获取地图关联项打开方式信息
	 * @param typeId
	 * @return
	 * @throws BusinessException
	 */
	public BizMapLinkType getLinkTypeById(String typeId) throws BusinessException;

	/** 
	 * 根据参数获取地图关联项链接
	 * @param params
	 */
	public String[] getLinkOpenTypeUrl(Map<String, String> params) throws BusinessException;
	
	/** 
	 * 根据参数校验地图关联项链接
	 * @param params
	 */
	public boolean checkLinkRight(Map<String, String> params) throws BusinessException;
	
	/**
	 * 获取业务地图列表
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo listBizMap(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
	
	/**
	 * 保存业务地图
	 * @param bizMap
	 * @throws BusinessException
	 */
	public void saveBizMap(CtpBizMap bizMap) throws BusinessException;
	/**
	 * 保存所有业务地图
	 * @param boList
	 * @throws BusinessException
	 */
	public void saveAllBizMap4Cap4(List<BizMapBo> boList) throws BusinessException;

	/**
	 * 清空地图项
	 * @param bizMapList
	 * @throws BusinessException
	 */
	public void clearMapItem4Cap4(List<CtpBizMap> bizMapList) throws BusinessException;
	
	/**
	 * Ajax 保存业务地图
	 * @param params
	 * @throws BusinessException
	 */
	public void saveBizMapForAjax(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 根据单位ID和地图状态获取业务地图列表
	 * @param accountId
	 * @param state
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapListByAccountId(Long accountId, int state) throws BusinessException;
	
	/**
	 * 根据单位ID和地图状态获取业务地图列表
	 * @param mapType
	 * @param state
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapList(Long mapType, int state) throws BusinessException;
	
	/**
	 * 根据业务地图状态和业务地图ID集合获取列表
	 * @param state
	 * @param bizMapIdList
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapListWithAuth(int state, List<Long> bizMapIdList) throws BusinessException;
	
	/**
	 * 根据ID获取业务地图
	 * @param mapId
	 * @return
	 * @throws BusinessException
	 */
	public CtpBizMap getBizMap(Long mapId) throws BusinessException;
	
	/**
	 * 根据ID删除业务地图
	 * @param mapId
	 * @throws BusinessException
	 */
	public void deleteBizMap(Long mapId) throws BusinessException;

	/**
	 * 根据ID删除业务地图
	 * @param mapIds
	 * @throws BusinessException
	 */
	public void deleteBizMap(List<Long> mapIds) throws BusinessException;
	
	/**
	 * Ajax 删除业务地图 id字符串：12121**21212
	 * @param idStrList
	 * @throws BusinessException
	 */
	public void deleteBizMapForAjax(List<String> idStrList) throws BusinessException;
	
	/**
	 * 根据mapId获取地图信息，及所有的关联项
	 * @param mapId 地图ID
	 * @param isValRight 是否进行权限校验 true 权限校验
	 * @return
	 * @throws BusinessException
	 */
	public BizMapBo getBizMapAndItem(Long mapId, boolean isValRight) throws BusinessException;
	
	/**
	 * 更新单个地图信息
	 * @param bizMap
	 * @throws BusinessException
	 */
	public void updateBizMap(CtpBizMap bizMap) throws BusinessException;
	
	/**
	 * Ajax 更新单个地图信息
	 * @param params
	 * @throws BusinessException
	 */
	public void updateBizMapForAjax(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 业务地图权限保存
	 * @param params
	 * @throws BusinessException
	 */
	public void saveBizMapAuthForAjax(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 业务地图权限保存
	 * @param authList
	 * @throws BusinessException
	 */
	public void saveBizMapAuth(List<FormModuleAuth> authList) throws BusinessException;
	
	/**
	 * 获取业务地图权限
	 * @param mapId
	 * @throws BusinessException
	 */
	public List<FormModuleAuth> getBizMapAuth(Long mapId) throws BusinessException;
	
	/**
	 * 根据map_id 创建业务地图菜单
	 * @param map_id 
	 */
	public void createBizMapMenu(Long map_id) throws BusinessException;
	
	/**
	 * 保存业务地图菜单
	 * @param mapIds
	 * @throws BusinessException
	 */
	public void saveOrUpdateBizMapMenu(List<Long> mapIds) throws BusinessException;
	
	/**
	 * 通过AJAX获取业务地图授权信息
	 * 授权信息字符串
	 * @throws BusinessException
	 */
	public String getBizMapAuthForAjax(String authType) throws BusinessException;
	
	/**
	 * 删除业务地图授权
	 * @param mapIds
	 * @throws BusinessException
	 */
	public void deleteBizMapAuth(List<Long> mapIds) throws BusinessException;
	
	/**
	 * 删除业务地图菜单信息
	 * @param mapIds
	 * @throws BusinessException
	 */
	public void deleteBizMapMenu(List<Long> mapIds) throws BusinessException;
	
	/**
	 * 查询数据时，通过 mapIds 筛选出已经被删除的地图
	 * @param mapIds
	 * @return 未被删除地图
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapNoCreator(List<Long> mapIds) throws BusinessException;
	
	/**
	 * Ajax 校验 打开页面时 地图创建人是否存在
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public String checkCreateorForAjax(List<String> params) throws BusinessException;
	
	/**
	 * 根据地图ID列表获取业务地图
	 * @param mapIds
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMap(List<Long> mapIds) throws BusinessException;
	
	/**
	 * 让户输入地图，显示下拉列表
	 * @param bizMapName
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapByName(String bizMapName) throws BusinessException;
	
	/**
	 * 让户输入地图，显示下拉列表
	 * @param bizMapName 地图名称
	 * @param accountId 单位ID
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapByNameAndAccount(String bizMapName, Long accountId) throws BusinessException;
	
	/**
	 * 校验地图名称
	 * @param name
	 * @return
	 * @throws BusinessException
	 */
	public boolean checkExistsNameForAjax(String name) throws BusinessException;
	
	/**
	 * 保存所有的地图
	 * @param bizMapList
	 * @throws BusinessException
	 */
	public void saveAllBizMap(List<CtpBizMap> bizMapList) throws BusinessException;
	
	/**
	 * 获取业务元素ID查询，业务地图列表
	 * @param bizId 业务元素ID
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapByBizId(Long bizId) throws BusinessException;
	
	/**
	 * 组件激活或保存回调激活地图
	 * @param bizId 业务元素ID
	 * @throws BusinessException
	 */
	public void activeBizMapByBizId(Long bizId) throws BusinessException;
	
	/**
	 * 业务元素删除接口，地图停用，ajax调用
	 * @param bizId 业务元素ID
	 * @throws BusinessException
	 */
	public void inactiveBizMapByBizId(Long bizId) throws BusinessException;
	
	/**
	 * 批量修改授权人的授权
	 * @param authType  授权类型登陆人：0，部门：1，角色：2，组：99
	 * @param authId 被授权人ID
	 * @param newType 新授权类型登陆人：0，部门：1，角色：2，组：99
	 * @param newId 新授权被授权人ID
	 * @throws BusinessException
	 */
	public void updateBizMapBelongs(String authType,Long authId,String newType,Long newId)throws BusinessException ;
}
