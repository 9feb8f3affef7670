/*
 * Keeps form processing-page layouts in a database table, mirrors them in a cache keyed by form
 * app id, and builds the button lists shown on a workflow handling page. initialize loads every
 * stored layout into the cache once. save, update and changeLayout write through the DAO and then
 * the cache, and getLayoutByFormAppId reads only the cache, so initialize must run before any of
 * these. The button methods gather operation metadata from the permission manager, the operation
 * manager and any portal portlets named by the permission. getActionListMap then turns lists of
 * action keys into maps of button attributes.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.permission.bo.PermissionOperation;
import com.rentedex.ctp.common.permission.dao.PermissionLayoutDao;
import com.rentedex.ctp.common.permission.enums.PermissionOperationCategoryEnmus;
import com.rentedex.ctp.common.permission.po.PermissionLayout;
import com.rentedex.ctp.common.permission.vo.PermissionOperationVO;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.portlet.ImageLayout;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PermissionLayoutManagerImpl  extends AbstractSystemInitializer implements PermissionLayoutManager{
    private final static Log LOG = LogFactory.getLog(PermissionLayoutManagerImpl.class);
    private PermissionLayoutDao permissionLayoutDao ;
    /**
     * Maps form app id to layout name. It stays null until initialize creates it, and the null
     * check there is what makes a second initialize call do nothing.
     */
    private CacheMap<Long,String> permissionLayoutCache;
    private PermissionManager permissionManager;
    private CtpPermissionOperationManager ctpPermissionOperationManager;
    private PortalApi portalApi;
    public PermissionLayoutDao getpermissionLayoutDao() {
        return permissionLayoutDao;
    }
    
    public void setpermissionLayoutDao(PermissionLayoutDao permissionLayoutDao) {
        this.permissionLayoutDao = permissionLayoutDao;
    }
    @Override
    public void initialize() {
        // Returning here keeps an already loaded cache instead of replacing it and reloading it
        // from the database.
        if (permissionLayoutCache != null) {
            LOG.info( "已经初始化表单处理页面布局，不再初始化");
            return ;
        }
        long start=System.currentTimeMillis();
        CacheAccessable factory = CacheFactory.getInstance(PermissionLayoutManagerImpl.class);
        permissionLayoutCache=factory.createLinkedMap("permissionLayoutCache");
        List<PermissionLayout> layoutList=getAll();
        if(layoutList !=null){
            for(PermissionLayout layout : layoutList){
                // Rows with no form app id are skipped because the id is the cache key; a null
                // layout string is still cached.
                if(layout !=null && layout.getFormAppId()!=null){
                    permissionLayoutCache.put(layout.getFormAppId(),layout.getLayout());
                }
            }
        }
        LOG.info("初始化表单处理页面布局数据."+"耗时:"+(System.currentTimeMillis()-start)+" MS");
    }

    /**
     * Shared by save and update so that both leave the cache holding the newest layout for the
     * form app id; an existing entry is overwritten, not duplicated.
     */
    private void addOrUpdatepermissionLayoutCache(PermissionLayout permissionLayout){
        permissionLayoutCache.put(permissionLayout.getFormAppId(),permissionLayout.getLayout());
        permissionLayoutCache.notifyUpdate(permissionLayout.getFormAppId());
    }
    /**
     * 保存表单处理页面布局
     * 
     * @param permissionLayout
     * @throws BusinessException
     */
    @Override
    public void save(PermissionLayout permissionLayout)
            throws BusinessException {
        // The database write comes first, so if the DAO throws, the cache is left unchanged.
        permissionLayoutDao.save(permissionLayout);
        addOrUpdatepermissionLayoutCache(permissionLayout);
    }
    /**
     * 修改表单处理页面布局
     * 
     * @param permissionLayout
     * @throws BusinessException
     */
    @Override
    public void update(PermissionLayout permissionLayout)
            throws BusinessException {
        // Same order as save: the cache changes only after the DAO update returns.
        permissionLayoutDao.update(permissionLayout);
        addOrUpdatepermissionLayoutCache(permissionLayout);
    }

    /**
     * 获取表单处理页面布局
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    @Override
    public PermissionLayout getById(Long id)
            throws BusinessException {
        return permissionLayoutDao.getById(id);
    }
    /**
     * 获取所有表单处理页面布局
     * 
     * @return
     */
    @Override
    public List<PermissionLayout> getAll() {
        return permissionLayoutDao.getAll();
    }
    
    
    public void setPortalApi(PortalApi portalApi) {
        this.portalApi = portalApi;
    }

    public void setCtpPermissionOperationManager(
            CtpPermissionOperationManager ctpPermissionOperationManager) {
        this.ctpPermissionOperationManager = ctpPermissionOperationManager;
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * Turns an ordered list of action keys into button maps and keeps the key order. Each key is
     * matched against metadata in list order and the first operation with an equal key wins, so
     * operations appended later cannot override earlier ones with the same key. Keys with no match
     * produce nothing. The special values "line" and "label_..." are recognised inside the
     * metadata loop, so they are emitted only when metadata has at least one entry.
     */
    private List<Map<String, Object>> getActionListMap(List<String> actionList,
            List<PermissionOperation> metadata,int pctype) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

        if (Strings.isNotEmpty(actionList)) {
            int size = actionList.size();
            Map<String, Object> basicOp = null;
            for (int i = 0; i < size; i++) {
                String actionString = actionList.get(i);
                // Null or empty keys are skipped without adding a placeholder.
                if (Strings.isEmpty(actionString))
                    continue;
                for (PermissionOperation operation : metadata) {
                    String ckickStr=null;
                    if ("line".equals(actionString)) {
                        basicOp = new HashMap<String, Object>();

                        basicOp.put("id", "line");
                        resultList.add(basicOp);
                        break;
                    }
                    else if (actionString.indexOf("label_") > -1) {
                        basicOp = new HashMap<String, Object>();
                        basicOp.put("id", "text");
                        basicOp.put("label", actionString.substring(6));
                        resultList.add(basicOp);
                        break;
                    }
                    else if (actionString.equals(operation.getKey())) {
                        basicOp = new HashMap<String, Object>();
                        basicOp.put("id", operation.getKey());
                        // The stored label is treated as a resource key and resolved to display
                        // text here.
                        basicOp.put("label", ResourceUtil.getString(operation.getLabel()));
                        basicOp.put("img", operation.getIcon());
                        basicOp.put("isSystem", operation.getIsSystem());
                        basicOp.put("type", operation.getType());
                        basicOp.put("color", operation.getColor());
                        basicOp.put("hasSubmit", operation.isHasSubmit());
                        basicOp.put("hasProcessChange", operation.isHasProcessChange());
                        basicOp.put("isSpecifiesReturnToMe", operation.isSpecifiesReturnToMe());
                        basicOp.put("codes", operation.getCodes());
                        ckickStr=operation.getPcClick();
                        // A missing pcClick is sent as the number -1 rather than null.
                        basicOp.put("click",ckickStr ==null ? -1 : ckickStr);
                        resultList.add(basicOp);
                        break;
                    }
                }
            }
        }
        return resultList;
    }

    @Override
    public Map<String, Object> getLayOutDeal(Long permissionId,
            List<String> basicActionList, List<String> commonActionList,
            List<String> advanceActionList,int pcType , int isNewColl) throws BusinessException {
        // Always asks for JSON strings as the values of the returned map.
        return getLayOutDealObject(permissionId, basicActionList, commonActionList,
                advanceActionList,pcType, true, isNewColl);
    }
    
    /**
     * 从操作列表中去掉会修改流程的操作
     */
    @Override
    public void removeActionListByCanModify(List<String> actionList, Long permissionId, EnumNameEnum enumNameEnum){
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	List<PermissionOperation> metadata1 = null;
    	// Only col_basic_action selects the basic action metadata; every other enum value falls
    	// back to node_control_action. The enum must not be null, because equals is called on it.
    	if(enumNameEnum.equals(EnumNameEnum.col_basic_action)){
    		metadata1 = permissionManager.getPermissionOperation(EnumNameEnum.col_basic_action);
    	} else {
    		metadata1 = permissionManager.getPermissionOperation(EnumNameEnum.node_control_action);
    	}
        // Preset operations are appended after the base metadata so that their keys are also
        // checked for process changes.
        List<PermissionOperation> presetPermission = ctpPermissionOperationManager.findAllPermissionOperation();
        if(Strings.isNotEmpty(presetPermission)){
            metadata1.addAll(presetPermission);
        }

    	// actionList is edited in place, so callers see the removals in their own list.
    	this.getActionListByCanModify(actionList, metadata1);
    }
    
    /**
     * 去掉流程可修改的操作
     * @param actionList
     * @param metadata
     */
    private void getActionListByCanModify(List<String> actionList, List<PermissionOperation> metadata){
        // For each operation whose hasProcessChange flag is set, removes the first matching key
        // from actionList. With duplicate keys, for example ["a","a"] and one such operation "a",
        // one "a" remains. Operations without the flag never remove anything.
        if(Strings.isNotEmpty(metadata)){
	        for (PermissionOperation operation : metadata) {
				Iterator<String> iterator = actionList.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if(operation.getKey().equals(key)){
						if(operation.isHasProcessChange()){
							iterator.remove();
							break;
						}
					}
				}
			}
        }else{
            actionList =new ArrayList<String>();
        }
    }
    
    /**
     * Builds three button groups. advancedButs and commonButs are matched against node control
     * operations. basicButs is matched against basic collaboration operations, plus the node
     * control set when isNewColl is 1. Both sets are extended with every operation from the
     * operation manager and with portal buttons. isGetString chooses whether the map values are
     * JSON strings or the raw lists.
     */
    @Override
    public Map<String, Object> getLayOutDealObject(Long permissionId,
            List<String> basicActionList, List<String> commonActionList,
            List<String> advanceActionList,int pcType , boolean isGetString,int isNewColl) throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        PermissionVO permission=permissionManager.getPermission(permissionId);
        List<PermissionOperation> metadata1 = null;
        List<PermissionOperation> metadata2 = null;
        
        // Presets and portal buttons are appended after the base metadata, so for a repeated key
        // getActionListMap picks the base operation.
        List<PermissionOperation> presetPermission = ctpPermissionOperationManager.findAllPermissionOperation();
        metadata1 = permissionManager.getPermissionOperation(EnumNameEnum.node_control_action);
        metadata2 = permissionManager.getPermissionOperation(EnumNameEnum.col_basic_action);
        if(Strings.isNotEmpty(presetPermission)){
            metadata1.addAll(presetPermission);
            metadata2.addAll(presetPermission);
        }
        // portalValue is a comma-separated list of portlet ids; for example, "11,12" is looked up
        // as ["11","12"]. The lookup is skipped when the value is blank or no PortalApi was
        // injected.
        String portalValue = permission.getPortalValue();
        if (Strings.isNotBlank(portalValue) && portalApi != null) {
            List<ImagePortletLayout> portalList = portalApi.getImagePorletsByIds(Arrays
                    .asList(portalValue.split(",")));
            List<PermissionOperation> portalOperation = portalToPermission(portalList,pcType);
            if (Strings.isNotEmpty(portalOperation)) {
                metadata1.addAll(portalOperation);
                metadata2.addAll(portalOperation);
            }
        }
        List<Map<String, Object>> advancedList = this.getActionListMap(advanceActionList, metadata1,pcType);
        List<Map<String, Object>> commonList = this.getActionListMap(commonActionList, metadata1,pcType);
        // Appending metadata1 after metadata2 lets the basic group also show node control and
        // portal keys, while basic definitions still win on equal keys.
        if(1 == isNewColl){
        	metadata2.addAll(metadata1);
        }
        List<Map<String, Object>> basicList = this.getActionListMap(basicActionList, metadata2,pcType);

        if (isGetString) {
            map.put("advancedButs", JSONUtil.toJSONString(advancedList));
            map.put("commonButs", JSONUtil.toJSONString(commonList));
            map.put("basicButs", JSONUtil.toJSONString(basicList));
        }
        else {
            map.put("advancedButs", advancedList);
            map.put("commonButs", commonList);
            map.put("basicButs", basicList);
        }

        return map;
    }
    
    /**
     * Builds a condensed layout. Up to three operations from the first page of the operation list
     * become the commonButs group, the remaining keys of allList become advancedButs, and
     * basicButs is always an empty JSON array.
     */
    @Override
    public Map<String, Object> getBriefLayOutDeal(Long permissionId,
            List<String> allList,int pcType) throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        PermissionVO permission=permissionManager.getPermission(permissionId);
        List<PermissionOperation> metadata1 = null;
        List<PermissionOperation> metadata2 = null;
        
        // Keys below are searched in this order: node control, portal, preset, custom, then basic
        // collaboration operations, since getActionListMap takes the first match.
        List<PermissionOperation> presetPermission = ctpPermissionOperationManager.findPresetPermissionOperationVOList();
        List<PermissionOperation> customPermission = ctpPermissionOperationManager.findCustomPermissionOperationVOList();
        metadata1 = permissionManager.getPermissionOperation(EnumNameEnum.node_control_action);
        metadata2 = permissionManager.getPermissionOperation(EnumNameEnum.col_basic_action);
        //门户
        String portalValue = permission.getPortalValue();//门户按钮
        if (Strings.isNotBlank(portalValue) && portalApi != null) {
            List<ImagePortletLayout> portalList = portalApi.getImagePorletsByIds(Arrays
                    .asList(portalValue.split(",")));
            List<PermissionOperation> portalOperation = portalToPermission(portalList,pcType);
            if (Strings.isNotEmpty(portalOperation)) {
                metadata1.addAll(portalOperation);
            }
        }
        if(Strings.isNotEmpty(presetPermission)){
            metadata1.addAll(presetPermission);
        }
        if(Strings.isNotEmpty(customPermission)){
            metadata1.addAll(customPermission);
        }

        if(metadata1 == null){
            metadata1 = new ArrayList<PermissionOperation>();
        }
        metadata1.addAll(metadata2);
        
        // Only the first page of 20 operations is considered when picking the prominent buttons.
        FlipInfo flipInfo = new FlipInfo();
        flipInfo.setPage(1);
        flipInfo.setSize(20);//查询出来的条数
        ctpPermissionOperationManager.findAllPermissionOperationVOList(flipInfo);

        List<PermissionOperationVO> resultList = flipInfo.getData();
        List<String> submitList = new ArrayList<String>();

        // Operations are matched by id, not by key. The loop stops after three matches: if the
        // 2nd, 5th and 9th entries match, their keys are taken and the 10th onward are not
        // examined.
        if (Strings.isNotEmpty(resultList)) {
            int keySize = 0;
            for (PermissionOperationVO po : resultList) {
                for (PermissionOperation entity : metadata1) {
                    if (po.getId().equals(entity.getId())) {
                        submitList.add(entity.getKey());
                        ++keySize;
                        break;
                    }
                }
                if (keySize >= 3) {
                    break;
                }
            }
        }
        // allList is edited in place. Separators, label_ text items and keys already chosen for
        // submitList are removed so that no button appears in both groups.
        Iterator<String> iteams = allList.iterator();
        while (iteams.hasNext()) {
            String key = iteams.next();
            if ("line".equals(key)) {
                iteams.remove();
            }
            if (key.indexOf("label_") > -1) {
                iteams.remove();
            }
            for (String str : submitList) {
                if (Strings.isNotEmpty(str) && str.equals(key)) {
                    iteams.remove();
                    break;
                }
            }
        }

        List<Map<String, Object>> submitButs = this.getActionListMap(submitList, metadata1,1);
        List<Map<String, Object>> allBtnsList = this.getActionListMap(allList, metadata1,pcType);

        map.put("commonButs", JSONUtil.toJSONString(submitButs));
        map.put("advancedButs", JSONUtil.toJSONString(allBtnsList));
        // An empty list serialises to "[]".
        map.put("basicButs", JSONUtil.toJSONString(new ArrayList<String>()));

        return map;
    }
    
    /**
     * Wraps each portlet as a non-system operation of the portal category so it can be matched
     * like any other button. A pcType of 1 takes the portlet URL as the click target; any other
     * value takes the mobile URL.
     */
    private List<PermissionOperation> portalToPermission(
            List<ImagePortletLayout> portalList ,int pcType) {
        List<PermissionOperation> permissionList = new ArrayList<PermissionOperation>();
        for (ImagePortletLayout portal : portalList) {
            PermissionOperation permission = new PermissionOperation();
            permission.setIsSystem(Boolean.FALSE);
            permission.setKey(portal.getId());
            permission.setLabel(portal.getDisplayName());
            permission.setType(String.valueOf(PermissionOperationCategoryEnmus.portal.getKey()));
            if(pcType == 1){
                permission.setPcClick(portal.getPortletUrl());
            }else{
                permission.setPcClick(portal.getMobileUrl());
            }
            
            // The icon comes from the first image, and with no images it starts as "". An icon
            // name without vp- is turned into a class string: "d_chart.png" becomes "vportal
            // vp-chart", and an empty name becomes "vportal vp-".
            List<ImageLayout> imageList = portal.getImageLayouts();
            String iconName = null;
            if(Strings.isNotEmpty(imageList)){
                iconName = imageList.get(0).getImageUrl();
            }
            else {
                iconName = "";
            }
            if(iconName.indexOf("vp-")==-1){
                iconName="vportal vp-"+iconName.replace(".png", "").replace("d_", "");
            }
            permission.setIcon(iconName);
            permissionList.add(permission);
        }
        return permissionList;
    }
    
    /**
     * 通过表单app获取表单处理页面布局
     * 
     * @param formAppId
     * @return
     */
    @AjaxAccess
    public String getLayoutByFormAppId(String formAppId) {
        // Reads only the cache, never the database. The default Classic is returned for a blank id
        // or when no non-blank layout is cached. A non-numeric id makes Long.valueOf throw
        // NumberFormatException.
        String layout="Classic";
        if(Strings.isNotBlank(formAppId)){
            String savedLayout=permissionLayoutCache.get(Long.valueOf(formAppId));
            if(Strings.isNotBlank(savedLayout)){
                layout=savedLayout;
            }
        }
        return layout;
    }
    /**
     * 通过表单formAppId获取表单处理页面布局
     * 
     * @param formAppId
     * @return
     */
    @Override
    public PermissionLayout getByFormAppId(Long formAppId) {

        // When several rows share a form app id, the first one the DAO returns is used; a null or
        // empty result gives null.
        List<PermissionLayout> layoutList = permissionLayoutDao.getByFormAppId(formAppId);
        if(layoutList == null || layoutList.size() == 0){
            return null;
        }
        return layoutList.get(0);
    }
    
    @AjaxAccess
    @Override
    public String changeLayout(Map<String, String> param)
            throws BusinessException {
        // Both parameters default to "" when absent, which then counts as blank.
        String formAppId = ParamUtil.getString(param, "formAppId", "");
        String layout = ParamUtil.getString(param, "layout", "");

        // A current user must exist, because its id is stored as creator or modifier.
        User user = AppContext.getCurrentUser();
        if(Strings.isNotBlank(formAppId) && Strings.isNotBlank(layout)){
            // The cache decides the path. Only when it already holds a layout is the database row
            // looked up and updated. Otherwise, or if that row is gone, a new row with a fresh id
            // is saved. Both paths go through save or update, so the cache is refreshed too.
            String oldlayout=permissionLayoutCache.get(Long.valueOf(formAppId));
            Boolean isNewFlag=true;
            if(Strings.isNotBlank(oldlayout)){
                PermissionLayout permissionLayout = getByFormAppId(Long.valueOf(formAppId));
                if(permissionLayout != null) {
                    permissionLayout.setLayout(layout);
                    permissionLayout.setModifyDate(new Timestamp(System.currentTimeMillis()));
                    permissionLayout.setModifyMember(user.getId());
                    update(permissionLayout);
                    isNewFlag=false;
                }
            }
            if(isNewFlag){
                PermissionLayout perLayout = new PermissionLayout();
                perLayout.setNewId();
                perLayout.setFormAppId(Long.valueOf(formAppId));
                perLayout.setLayout(layout);
                perLayout.setCreateDate(new Timestamp(System.currentTimeMillis()));
                perLayout.setCreateMember(user.getId());
                perLayout.setModifyDate(new Timestamp(System.currentTimeMillis()));
                perLayout.setModifyMember(user.getId());
                save(perLayout);
            }
            return "success";
        } else if(Strings.isBlank(layout)){
            return "layout is null";
        } else {
            return "formAppId is null";
        }

    }
}
