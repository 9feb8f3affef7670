/*
 * Filters privilege menu entries down to those a user may see, for menus generated by the business
 * builder. Both checkMenuAuth overloads work in two passes. The first pass collects the ext12
 * source-type codes present, so each permission source is queried only when some menu needs it.
 * The second pass dispatches each entry on its source type and tests its ext17 id (and ext18 form)
 * against those permission sets. The collaborators are injected through setters and must all be
 * wired before either overload runs.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.apps.seeyonreport.api.SeeyonreportApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.BizMenuAuthCheckInterface;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 业务生成器 菜单 二级 菜单 校验权限类
 */
public class BizMenuAuthCheck4Biz implements BizMenuAuthCheckInterface {
	private final Log logger = LogFactory.getLog(BizMenuAuthCheck4Biz.class);
	/**
	 * Prefix that is joined with the member id to form the thread-context key. The first overload
	 * caches its module-id map under that key, so repeated calls in one thread for the same member
	 * skip the DAO query.
	 */
	private final String CAP3_AUTH_FLAG="CAP3_AUTH_FLAG";
	/**
	 * None of these collaborators is assigned anywhere except its setter; a checkMenuAuth call
	 * reaching a branch that uses an unset one fails with a NullPointerException.
	 */
	private BusinessManager businessManager ;
	private TemplateManager templateManager;
	private FormCacheManager formCacheManager;
	private FormAuthManager formAuthManager; 
	private OrgManager orgManager;
	private FormAuthModuleDAO formAuthModuleDAO;
	private BizMapManager bizMapManager;
	private SeeyonreportApi seeyonreportApi;
	
	
	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	@Override
    public String getId() {
	    return "formBiz";
    }
	@Override
	public List<PrivMenuBO> checkMenuAuth(List<PrivMenuBO> menuList,Long roleId) throws BusinessException {
		List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();//用于保存最终有权限的节点
        // For example, a list holding only query menus triggers only the module-id lookup; the
        // template, report and report-template sets stay empty.
        Set<Integer> sourceTypes = new HashSet<Integer>(); //记录出现的菜单类型，只拉取需要的数据
        for (PrivMenuBO privMenuBO : menuList) {
            if(privMenuBO!=null && privMenuBO.getExt12()!=null){
            	sourceTypes.add(privMenuBO.getExt12());
            }
        }	     
		//业务生成器数据权限，页面权限，管理权限获取
		Long memberId = AppContext.currentUserId();
		// The six org kinds make orgIds cover every unit of these types the user belongs to. The
		// form-binding and biz-map checkRight calls below match against it.
		String[] orgTypes = {Enums.FormModuleAuthOrgType.Member.getText(),Enums.FormModuleAuthOrgType.Department.getText()
				,Enums.FormModuleAuthOrgType.Level.getText(),Enums.FormModuleAuthOrgType.Post.getText(),Enums.FormModuleAuthOrgType.Team.getText(),Enums.FormModuleAuthOrgType.Account.getText()};
		List<Long> orgIds = this.orgManager.getUserDomainIDs(memberId, orgTypes);
		Set<Long> templeteIds = new HashSet<Long>();
		// Template ACL ids are fetched only when a flow-template menu is present. Entries with
		// ext14 2 pass later without them.
		if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey())){
			List<Long> templetes = templateManager.getSystemTemplateIdsByAcl(memberId);
			templeteIds.addAll(templetes);
		}
		EnumMap<Enums.FormModuleAuthModuleType,List<Long>> _baseInfoQueryBizMapIds = new EnumMap<Enums.FormModuleAuthModuleType,List<Long>>(Enums.FormModuleAuthModuleType.class);		
			if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_QUERY.getKey())){
				// The cached value is the whole map, including its BindAppForm and BIZMAP entries,
				// although this overload reads only Query.
				Object threadCache = AppContext.getThreadContext(CAP3_AUTH_FLAG + memberId);
				if(null == threadCache){
					_baseInfoQueryBizMapIds = formAuthModuleDAO.selectModuleIdByOrgList(new Enums.FormModuleAuthModuleType[]{Enums.FormModuleAuthModuleType.BindAppForm,Enums.FormModuleAuthModuleType.Query,Enums.FormModuleAuthModuleType.BIZMAP}, orgIds);
					AppContext.putThreadContext(CAP3_AUTH_FLAG + memberId, _baseInfoQueryBizMapIds);// 放入线程缓存，以备下次不用重新查
				}else{
					_baseInfoQueryBizMapIds = (EnumMap<Enums.FormModuleAuthModuleType, List<Long>>)threadCache;
				}
			}
		// escapeNULL substitutes an empty list for a missing entry, so queryIds is never null.
		Set<Long> queryIds = new HashSet<Long>(Strings.escapeNULL(_baseInfoQueryBizMapIds.get(Enums.FormModuleAuthModuleType.Query), new ArrayList<Long>(0)));
		
		Set<Long> reportIds = new HashSet<Long>();
	    if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_REPORT.getKey())){
	    	List<Long> reportIdTems = formAuthManager.listAuthByReportIdAndUserId(memberId);
	    	reportIds.addAll(reportIdTems);
	    }

	    Set<Long> reportTempateIds = new HashSet<Long>();
	    // Report-template ids are loaded only when the plugin is present and a report-template
	    // menu exists. Otherwise the set stays empty and every such menu is dropped.
	    if(AppContext.hasPlugin("seeyonreport")){
		    if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_SEEYONREPORT.getKey())){
		    	reportTempateIds.addAll(seeyonreportApi.findAuthReportTemplateIdList(memberId));
		    }
	    }

	    // biz may be null. In that case both merge rules are skipped and the default branch adds
	    // nothing.
	    CtpBizConfig biz = businessManager.findBizConfigByMenuId(roleId);
	    
	    for (PrivMenuBO privMenuBO : menuList) {
            if(privMenuBO==null || privMenuBO.getExt12()==null){
                continue;
            }
            // 栏目不做权限判断
            if(privMenuBO.getParentId()==0){//0为栏目
            	// Entries with parent id 0 (columns) are kept before any merge rule or source-type
            	// check.
            	list.add(privMenuBO) ;
            	continue; 
            }
            /*
			 * 业务生成器：合并显示时子项不单独显示，由上一级权限显示
			 */
            if(biz!=null&&biz.getBizMerge()==1&&privMenuBO.getExt12()==Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()
            		&&privMenuBO.getExt14()==2&&privMenuBO.getExt17()!=0){            	
            	// When the config merges, a generated flow-template child (ext14 2, non-zero
            	// ext17) is hidden, because its parent entry stands for it.
            	continue ;
            }
            // The edoc-merge flag applies the same hiding to non-flow-template children. Null
            // checks guard ext14, ext17 and the flag before comparing them.
            if(privMenuBO!=null&&privMenuBO.getExt14()!=null&&privMenuBO.getExt17()!=null
            		&&biz!=null&& biz.getBizEdocMerge()!=null&&biz.getBizEdocMerge()==1&&privMenuBO.getExt12()!=Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()
            		&&privMenuBO.getExt14()==2&&privMenuBO.getExt17()!=0){            	
            	continue ;
            }
            
            //第二级菜单处理
            Enums.SourceType sourceType = Enums.SourceType.getEnumByKey(privMenuBO.getExt12());
            // The manager is resolved from the ext12 code as a string. Entries without one are
            // dropped, even for the cases below that never call it.
            BusinessSourceTypeManager sourceTypeManager = BizUtil.getSourceTypeByCode(privMenuBO.getExt12()+"");
            if(sourceTypeManager==null){
            	continue;
            }
            switch (sourceType){
            // Base data and info entries are checked against the form itself. The ext18 form must
            // be cached, enabled and bound, and the unflow template chosen by ext17 must accept
            // orgIds.
            case SOURCE_TYPE_BASEDATA:
            case SOURCE_TYPE_INFOMANAGE:{
            	//基础数据和系统信息的校验
            	FormBean formBean =  formCacheManager.getForm(privMenuBO.getExt18());
            	if(privMenuBO.getExt17()!=null&&formBean!=null&&formBean.isEnabled()&&null != formBean.getBind()){
            		FormBindAuthBean formBindAuthBean = formBean.getBind().getUnFlowTemplateById(privMenuBO.getExt17());
            		if(formBindAuthBean!=null&&formBindAuthBean.checkRight(orgIds)){
            			list.add(privMenuBO);//有权限就加到集合中
            		}
            	}
            	break;
                   }
            case SOURCE_TYPE_FLOWTEMPLATE:{//模板 ext14=2是业务生成器
            	// An ext14 value of 2 passes with no ACL test. Otherwise, for example, an entry
            	// with ext14 1 and ext17 5 passes only if 5 is among the ACL template ids.
            	if(privMenuBO.getExt14()==2||templeteIds.contains(privMenuBO.getExt17())){
            		list.add(privMenuBO);
            	}
            	break;
            	}
            // A query entry needs its ext17 among the Query module ids granted to orgIds, and its
            // ext18 form enabled.
            case SOURCE_TYPE_QUERY:{//高级查询
            	//设置数据按照流程模板或者数据（表单，视图）有权限的放入list中待展示
            	if(queryIds.contains(privMenuBO.getExt17())&&formCacheManager.isEnabled(privMenuBO.getExt18())){
	   			  list.add(privMenuBO);//有权限就加到集合中
            	}
            	break;
            	}
            case SOURCE_TYPE_REPORT:{//统计
            	// Report ids come from the user-level report authorization, not from orgIds. The
            	// ext18 form must also be enabled.
            	if(reportIds.contains(privMenuBO.getExt17())&&formCacheManager.isEnabled(privMenuBO.getExt18())){
            		list.add(privMenuBO);
            	}
            	break;
	            }
            case SOURCE_TYPE_SEEYONREPORT:{//报表模板
            	if(reportTempateIds.contains(privMenuBO.getExt17())){
            		list.add(privMenuBO);
            	}
            	break;
	            }
            case SOURCE_TYPE_BIZMAP:{//业务地图
            	// A biz map must exist, be a second-level menu, be enabled and accept orgIds
            	// through its own checkRight. The other overload uses the DAO's BIZMAP ids
            	// instead.
            	CtpBizMap ctpBizMap = bizMapManager.getBizMap(privMenuBO.getExt17());
            	if(ctpBizMap!=null&&ctpBizMap.isSecondLevelMenu()&&ctpBizMap.isEnable()&&ctpBizMap.checkRight(orgIds)){
            		list.add(privMenuBO);
            	}
            	break;
	            }      
            default:{
            		// Any other source type delegates to its manager with a CtpBizConfigItem
            		// wrapping the entry and config. No config means nothing is added.
            		if(biz!=null&&sourceTypeManager.checkRight(AppContext.getCurrentUser(), new CtpBizConfigItem(privMenuBO,biz), biz)){
            			list.add(privMenuBO);
            		}
            	}
            }
        }
	    
	    return list;
	}
	
	@Override
    public List<PrivMenuBO> checkMenuAuth(Long memberId,Long accountId, Map<V3xOrgRole, List<PrivMenuBO>> roleMenus) throws BusinessException {
        List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
        
        if(roleMenus == null || roleMenus.isEmpty()) {
            return result;
        }
        
        // A single scan over every role's list, so the permission sets below are fetched once and
        // shared by all roles.
        Set<Integer> sourceTypes = new HashSet<Integer>(); //记录出现的菜单类型，只拉取需要的数据
        for (Map.Entry<V3xOrgRole, List<PrivMenuBO>> roleMenu : roleMenus.entrySet()) {
            List<PrivMenuBO> list = roleMenu.getValue();
            for (PrivMenuBO privMenuBO : list) {
                if(privMenuBO!=null && privMenuBO.getExt12()!=null){
                    sourceTypes.add(privMenuBO.getExt12());
                }
            }
        }       
        
      //业务生成器数据权限，页面权限，管理权限获取
		List<Long> orgIds = this.orgManager.getAllUserDomainIDs(memberId);
        
		Set<Long> templeteIds = new HashSet<Long>();
        // The four government-document types share the flow-template ACL lookup and are accepted
        // by the same rule below.
        if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey())
        		||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_GOVDOCSEND.getKey())
        		||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE.getKey())
        		||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_GOVDOCREC.getKey())
        		||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN.getKey())){
            List<Long> templetes = templateManager.getSystemTemplateIdsByAcl(memberId);
            templeteIds.addAll(templetes);
        }
        
        
		EnumMap<Enums.FormModuleAuthModuleType,List<Long>> _baseInfoQueryBizMapIds = new EnumMap<Enums.FormModuleAuthModuleType,List<Long>>(Enums.FormModuleAuthModuleType.class);		
			if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey())||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey())
					||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_QUERY.getKey())||sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey())){
				 // A single DAO query serves base data, info, query and biz-map entries. Unlike
				 // the first overload, no thread cache is consulted.
				 _baseInfoQueryBizMapIds = formAuthModuleDAO.selectModuleIdByOrgList(new Enums.FormModuleAuthModuleType[]{Enums.FormModuleAuthModuleType.BindAppForm,Enums.FormModuleAuthModuleType.Query,Enums.FormModuleAuthModuleType.BIZMAP}, orgIds);
			}
		
		// Here base data and info entries are matched against these BindAppForm module ids rather
		// than against the form's binding.
		Set<Long> baseInfoIds = new HashSet<Long>(Strings.escapeNULL(_baseInfoQueryBizMapIds.get(Enums.FormModuleAuthModuleType.BindAppForm), new ArrayList<Long>(0)));
		
		Set<Long> queryIds = new HashSet<Long>(Strings.escapeNULL(_baseInfoQueryBizMapIds.get(Enums.FormModuleAuthModuleType.Query), new ArrayList<Long>(0)));
		 
        
        Set<Long> reportIds = new HashSet<Long>();
        if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_REPORT.getKey())){
            List<Long> reportIdTems = formAuthManager.listAuthByReportIdAndUserId(memberId);
            reportIds.addAll(reportIdTems);
        }

        Set<Long> reportTempateIds = new HashSet<Long>();
        if(AppContext.hasPlugin("seeyonreport")){
            if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_SEEYONREPORT.getKey())){
                reportTempateIds.addAll(seeyonreportApi.findAuthReportTemplateIdList(memberId));
            }
        }

        // This stays null unless a biz-map entry exists. The BIZMAP case is reached only for such
        // an entry, so the set is always built by then.
        Set<Long> bizMaps = null;
        if(sourceTypes.contains(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey())){
        	bizMaps = new HashSet<Long>(Strings.escapeNULL(_baseInfoQueryBizMapIds.get(Enums.FormModuleAuthModuleType.BIZMAP), new ArrayList<Long>(0)));
        }
        
        for (Map.Entry<V3xOrgRole, List<PrivMenuBO>> roleMenu : roleMenus.entrySet()) {
            List<PrivMenuBO> list = roleMenu.getValue();
            V3xOrgRole role = roleMenu.getKey();
            List<PrivMenuBO> temp = new ArrayList<PrivMenuBO>();
            // Collects the parent ids of entries kept or hidden by merging. It is later used to
            // decide whether an admin category entry has at least one child.
            Set<Long> parentMenuId = new HashSet<Long>();
            Set<PrivMenuBO> catgMenuSet=new HashSet<PrivMenuBO>();//需要最终做处理的一级菜单管理员   必须有下级才能显示
            // Counts SOURCE_TYPE_CATG entries seen in this role's list; catgMenuSet keeps the
            // entries themselves.
            int catg=0;//判断是不是给的管理员 权限
            for (PrivMenuBO privMenuBO : list) {
                if(privMenuBO==null
                        || privMenuBO.getExt12()==null){
                    continue;
                }
                
                // 栏目不做权限判断
                if(privMenuBO.getParentId()==0){//0为栏目
                    temp.add(privMenuBO) ;
                    continue; 
                }
                
                /*
                 * 业务生成器：合并显示时子项不单独显示，由上一级权限显示
                 */
                CtpBizConfig biz = businessManager.findBizConfigByMenuId(role.getId());
                // The config is looked up again for each non-column entry. Without one, the entry
                // is logged and skipped, while columns already added stay.
                if(biz==null){
                	logger.error("没有找到对应的业务配置==================角色id(菜单)："+role.getId());
                	continue ;
                }
                if(biz!=null&&biz.getBizMerge()==1&&privMenuBO.getExt12()==Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()
                        &&privMenuBO.getExt14()==2&&privMenuBO.getExt17()!=0){              
                    // A merged child is hidden, but its parent is still recorded, so a category
                    // whose only children are merged still counts as having one.
                    parentMenuId.add(privMenuBO.getParentId());
                    continue ;
                }
                // Comparing through String.valueOf lets a null flag read as "null" and fail,
                // instead of throwing on unboxing.
                if(biz!=null&&"1".equals(String.valueOf(biz.getBizEdocMerge()))&&privMenuBO.getExt12()!=Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()//Ext14 为空 不加控制
                        &&privMenuBO.getExt14()!=null&&privMenuBO.getExt14()==2&&privMenuBO.getExt17()!=0){                
                    continue ;
                }
                //第二级菜单处理
                Enums.SourceType sourceType = Enums.SourceType.getEnumByKey(privMenuBO.getExt12());
                // An unknown ext12 code is logged with the config and menu ids, then skipped.
                if(sourceType==null){
                	logger.error("=================="+biz.getName()+"\t"+biz.getId()+"\t"+privMenuBO.getId()+"\t"+privMenuBO.getExt12());
                	continue ;
                }
                BusinessSourceTypeManager sourceTypeManager = BizUtil.getSourceTypeByCode(privMenuBO.getExt12()+"");
                if(sourceTypeManager==null){
                    continue;
                }
                switch (sourceType){
                case SOURCE_TYPE_BASEDATA:
                case SOURCE_TYPE_INFOMANAGE:{
                    //基础数据和系统信息的校验
                    if(baseInfoIds.contains(privMenuBO.getExt17())&&formCacheManager.isEnabled(privMenuBO.getExt18())){//有权限就加到集合中
                       temp.add(privMenuBO);
                       parentMenuId.add(privMenuBO.getParentId());
                    }
                    break;
                           }               
                case SOURCE_TYPE_FLOWTEMPLATE:
                case SOURCE_TYPE_GOVDOCSEND:
                case SOURCE_TYPE_GOVDOCSIGN:
                case SOURCE_TYPE_GOVDOCREC:
                case SOURCE_TYPE_GOVDOCEXCHANGE:{//模板 ext14=2是业务生成器
                    if(privMenuBO.getExt14()==2||templeteIds.contains(privMenuBO.getExt17())){
                        temp.add(privMenuBO);                      
                        parentMenuId.add(privMenuBO.getParentId());
                    }
                    break;
                    }
                case SOURCE_TYPE_QUERY:{//高级查询
                    
                    //设置数据按照流程模板或者数据（表单，视图）有权限的放入list中待展示
                    if(queryIds.contains(privMenuBO.getExt17())&&formCacheManager.isEnabled(privMenuBO.getExt18())){
                        temp.add(privMenuBO);//有权限就加到集合中
                        parentMenuId.add(privMenuBO.getParentId());
                    }
                    break;
                    }
                case SOURCE_TYPE_REPORT:{//统计
                    if(reportIds.contains(privMenuBO.getExt17())
                            &&formCacheManager.isEnabled(privMenuBO.getExt18())){
                        temp.add(privMenuBO);
                        parentMenuId.add(privMenuBO.getParentId());
                    }
                    break;
                    }
                case SOURCE_TYPE_SEEYONREPORT:{//报表模板
                    if(reportTempateIds.contains(privMenuBO.getExt17())){
                        temp.add(privMenuBO);
                        parentMenuId.add(privMenuBO.getParentId());
                    }
                    break;
                }
                case SOURCE_TYPE_BIZMAP:{//业务地图
                	CtpBizMap ctpBizMap = bizMapManager.getBizMap(privMenuBO.getExt17());
                	if(ctpBizMap!=null&&ctpBizMap.isSecondLevelMenu()&&ctpBizMap.isEnable()&&bizMaps.contains(privMenuBO.getExt17())){
                		temp.add(privMenuBO);
                		parentMenuId.add(privMenuBO.getParentId());
                	}
                	break;
                }      
                // Bulletin board, bulletin and inquiry entries depend only on whether their plugin
                // is installed.
                case SOURCE_TYPE_ADMIN_BBS:
                case SOURCE_TYPE_GROUP_BBS:
                {
                    if(AppContext.hasPlugin("bbs")){
                    	parentMenuId.add(privMenuBO.getParentId());
                        temp.add(privMenuBO);
                    }
                    break;
                }
                case SOURCE_TYPE_ADMIN_BUL:
                case SOURCE_TYPE_GROUP_BUL:
                {
                    if(AppContext.hasPlugin("bulletin")){
                    	parentMenuId.add(privMenuBO.getParentId());
                        temp.add(privMenuBO);
                    }
                    break;
                }
                case SOURCE_TYPE_ADMIN_INQUIRY:
                case SOURCE_TYPE_GROUP_INQUIRY:
                {
                    if(AppContext.hasPlugin("inquiry")){
                    	parentMenuId.add(privMenuBO.getParentId());
                        temp.add(privMenuBO);
                    }
                    break;
                }
                case SOURCE_TYPE_DOCUMENT:
                case SOURCE_TYPE_ADMIN_NEWS:
                case SOURCE_TYPE_GROUP_NEWS:
                {
                    // Document and news entries delegate to their source-type manager with the
                    // current user from AppContext, not memberId.
                    if(sourceTypeManager.checkRight(AppContext.getCurrentUser(), new CtpBizConfigItem(privMenuBO,biz), biz)){
                    	temp.add(privMenuBO);
                    	parentMenuId.add(privMenuBO.getParentId());
                    }
                    break;
                }
                case SOURCE_TYPE_CATG:{
                	// A category entry is counted and remembered. With no break, control falls
                	// into default, which adds it to temp and records its own parent.
                	catg++;
                	catgMenuSet.add(privMenuBO);
                }
                default:{
                    // Any other resolved type is kept without a check.
                    parentMenuId.add(privMenuBO.getParentId());
                    temp.add(privMenuBO);
                }
                }
            }
            //只有栏目和管理员菜单时不显示
            if(catg+1==temp.size()){
            	continue;
            }
            if(catg>0){//有管理员有其他权限 需要校验 管理员是不是直接下级有
                //管理员权限 的 菜单  一级 ==》 二级有 ==》 三级有 直接遍历 筛选
            	for(PrivMenuBO privMenuBO:catgMenuSet){
            		// A category entry with id 7 survives only if some kept or merged entry has
            		// parent id 7; remove drops its first equal occurrence.
            		if(!parentMenuId.contains(privMenuBO.getId())){
            			temp.remove(privMenuBO);
            		}
            	}
            }
            // Results are appended per role without removing duplicates, so an entry granted
            // through two roles can appear twice.
            result.addAll(temp) ;         
        }
       
        return result;
         
    }
	
	public void setBusinessManager(BusinessManager businessManager) {
		this.businessManager = businessManager;
	}
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}
	public void setFormAuthManager(FormAuthManager formAuthManager) {
		this.formAuthManager = formAuthManager;
	}
	public void setSeeyonreportApi(SeeyonreportApi seeyonreportApi) {
		this.seeyonreportApi = seeyonreportApi;
	}
	
	
	
	
}
