/*
 * Manages REST users and checks their logins, keeping every user in a CacheMap keyed by login
 * name. The first lookup loads all users from RestUserDao through init. Later creates, updates and
 * deletes write the DAO and then the cache, so reads are served from the cache. Passwords are
 * stored as the MessageEncoder output of login name and plain text, which authenticate recomputes.
 * Create, update and group changes write an AppLogManager entry when there is a current user, and
 * findUser filters and pages the cached list.
 */
package com.rentedex.ctp.usersystem.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.security.MessageEncoder;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.services.security.ServiceAuthenticator;
import com.rentedex.ctp.usersystem.dao.RestUserDao;
import com.rentedex.ctp.usersystem.po.ResourceGroup;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rest用户管理类
 *
 */
@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
@ProcessInDataSource(name = DataSourceName.BASE)
public class RestUserManagerImpl implements RestUserManager, ServiceAuthenticator
{
  private static final Log logger   = LogFactory.getLog(RestUserManagerImpl.class);
    private CacheAccessable factory =CacheFactory.getInstance(RestUserManagerImpl.class);

    // Holds every REST user after init, keyed by login name; all lookups read it rather than the
    // DAO.
    private CacheMap<String, RestUser> restuserCache = factory.createMap("restuser");

    // Compared by value in updateUser only; createUser checks a different marker.
    private String DEFAULT_PASSWORD="Def_Pwd 1234";
    private RestUserDao        restUserDao;
    // Set after the first load so the DAO is read once; later changes reach the cache through the
    // puts and removes in this class.
    private boolean inited = false;
    protected AppLogManager appLogManager;
    protected ResourceGroupManager resourceGroupManager;

    public RestUserDao getRestUserDao()
    {
        return restUserDao;
    }

    public void setRestUserDao(RestUserDao restUserDao)
    {
        this.restUserDao = restUserDao;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
      this.appLogManager = appLogManager;
    }

    public void setResourceGroupManager(ResourceGroupManager resourceGroupManager) {
      this.resourceGroupManager = resourceGroupManager;
    }

    /**
     * 初始化
     */
    private void init(){
        if(!inited){
            List<RestUser> restUsers = restUserDao.findUser(RestUser.class);
            for(RestUser restuser:restUsers){
                restuserCache.put(restuser.getLoginName(), restuser);
            }
        }
        inited = true;
    }

    /**
     * 新增rest用户
     */
    @Override
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
    public Long createUser(RestUser user) throws BusinessException  {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", user.getLoginName());
        // A taken login name returns 0L before anything is encoded or written.
        RestUser restUser=getUserByLoginName(user.getLoginName());
        if(restUser!=null){
            return 0L;
        }
        try{
            // This marker value in the password field is replaced by a random password before
            // encoding, so the user has no known password until one is set.
            if("~`@%^*#?".equals(user.getPassWord())){
                user.setPassWord(UUID.randomUUID().toString());
            }
            MessageEncoder encode = new MessageEncoder();
            user.setPassWord(encode.encode(user.getLoginName(), user.getPassWord()));
        } catch (Exception e) {
            logger.error("用户密码修改错误！");
        }
        user.setIdIfNew();
        user.setCreateTime(new Date());
        user.setUpdateTime(new Date());
       
        restUserDao.insertUser(user);
        restuserCache.put(user.getLoginName(), user);

        User loginUser =  AppContext.getCurrentUser();
        // The audit entry with code 1081 records the operator's name and the new user's name, and
        // is skipped when there is no current user.
        if(loginUser != null){
          appLogManager.insertLog(loginUser, Integer.valueOf(1081), new String[]{loginUser.getName(),user.getUserName()});
        }

        return user.getId();
    }

    /**
     * 修改rest用户
     */
    @Override
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
    public Long updateUser(RestUser user) throws BusinessException {
    	// ru is the stored version found by id; its login name and encoded password decide the
    	// password branch and the cache rekeying below.
    	RestUser ru = findUserById(user.getId());
    	RestUser restUser = getUserByLoginName(user.getLoginName());
    	//判断不能 loginName 相同的名字存在
    	if(restUser != null){
    		// Another user already holding the login name returns 0L with nothing changed; a match
    		// on the same id is this user and passes.
    		if(!restUser.getId().equals(user.getId())){
    			//New与修改都使用这个判断条件，所以加上这个判断。
    			return 0L;
    		}
    	}
    	
        // The marker keeps the stored encoded password. Any other value is treated as a new plain
        // password and is encoded. The stored password is encoded with the login name, so a new
        // login name needs the password again.
        if(!DEFAULT_PASSWORD.equals(user.getPassWord())){
	        try {
				MessageEncoder encode = new MessageEncoder();
				user.setPassWord(encode.encode(user.getLoginName(), user.getPassWord()));
			} catch (Exception e) {
				logger.error("用户密码修改错误！");
			}
        }else if(!user.getLoginName().equals(ru.getLoginName())){
        	throw new BusinessException("修改登录名时须重新设置密码！");
        }else{
        	user.setPassWord(ru.getPassWord());
        }

        user.setUpdateTime(new Date());
        restUserDao.updateUser(user);

        User loginUser =  AppContext.getCurrentUser();
        if(loginUser != null){
          appLogManager.insertLog(loginUser, Integer.valueOf(1082), new String[]{loginUser.getName(), user.getUserName()});
        }

        // A rename moves the cache entry: changing "alice" to "bob" removes "alice" and puts
        // "bob", so the old name stops resolving.
        if(user.getLoginName().equals(ru.getLoginName())){
        	restuserCache.put(user.getLoginName(), user);
        }else{
        	//loginName变了
        	restuserCache.remove(ru.getLoginName());
        	restuserCache.put(user.getLoginName(), user);
        }

        return user.getId();
    }

    /**
     * 查询Rest用户信息
     */
    @Override
    public FlipInfo findUser() throws BusinessException {
    	// Returns every cached user in one FlipInfo without filtering or paging.
    	FlipInfo flipInfo=new FlipInfo();
    	List<RestUser> restUsers= this.getAllRestUser();
    	flipInfo.setData(restUsers);
        return flipInfo;
    }

    @Override
    public FlipInfo findUser(FlipInfo userFlipInfo, Map params) throws BusinessException {
    	List<RestUser> restUsers = this.getAllRestUser();
    	// Filtering and paging happen in the private findUser below, on a fresh list from
    	// getAllRestUser.
    	userFlipInfo.setData(findUser(userFlipInfo,restUsers,params));
        return userFlipInfo;
    }

	@Override
	public RestUser getUserByLoginName(String loginName) {
        // init guarantees that the cache is loaded; the lookup is an exact key match and gives
        // null when absent.
        init();
		return restuserCache.get(loginName);
	}

    /**
     * 根据id查询信息
     */
    @Override
    public RestUser findUserById(Long id) throws BusinessException {
        // Linear scan of all users: the last id match wins, no match gives null, and a null id
        // throws NullPointerException.
        List<RestUser> userList=this.getAllRestUser();
        RestUser restUsers = null;
        for(RestUser restUse:userList){
        	if(restUse.getId().longValue()==id.longValue()){
        		restUsers=restUse;
        	}
        }
        return restUsers;

    }

    /**
     * 删除rest用户
     */
    @Override
    public String deleteUser(Long[] users) throws BusinessException {
        RestUser user=null;
        for(Long id:users){
            user=findUserById(id);
            if(user==null){
                break;
            }
            // The DAO row goes first, then the cache entry under the user's current login name.
            restUserDao.deleteUser(user);
            restuserCache.remove(user.getLoginName());
        }
        return null;
    }

	@Override
	public void updateResource(String groupid, Long userId) throws BusinessException {
		RestUser user = findUserById(userId);
		if(user != null){
		    // A user with a blank authority is treated as eleven "0" flags, meaning no group held.
		    String defalutAuthId = "00000000000";
            String oldAuthId = Strings.isBlank(user.getResourceAuthority()) ? defalutAuthId: user.getResourceAuthority();
			user.setResourceAuthority(groupid);//关联角色id
			restUserDao.updateUser(user);
			restuserCache.put(user.getLoginName(), user);

			String oldAuth = "";
			String newAuth = "";
            // Both flag strings are split into single characters; for example groupid "0100000000"
            // makes newGroupIds[1] "1".
            String[] oldGroupIds = oldAuthId.split("");
            String[] newGroupIds = groupid.split("");
			List<ResourceGroup> list = resourceGroupManager.findResourceGroup();
			for (ResourceGroup restGroup : list) {
			    String groupType = restGroup.getGroupType();
			    if(! Strings.isEmpty(groupType)){
                    // groupType is a 1-based flag position: a group with groupType "2" reads index
                    // 1, so with the example above it joins newAuth. A groupType past the end of
                    // the string throws ArrayIndexOutOfBoundsException, and a group with an empty
                    // groupType is skipped.
                    String oldGid = oldGroupIds[Integer.parseInt(groupType) -1];
                    if(Strings.equals("1",oldGid)){
                        // Group names are joined with "、" so that the log shows old and new group
                        // lists side by side.
                        if(Strings.equals(oldAuth,"")){
                            oldAuth = restGroup.getGroupName();
                        }else{
                            oldAuth = oldAuth + "、"+ restGroup.getGroupName();
                        }
                    }
                    String newGid = newGroupIds[Integer.parseInt(groupType) -1];
                    if(Strings.equals("1",newGid)){
                        if(Strings.equals(newAuth,"")){
                            newAuth = restGroup.getGroupName();
                        }else{
                            newAuth = newAuth + "、"+ restGroup.getGroupName();
                        }

                    }
                }
			}

            User loginUser =  AppContext.getCurrentUser();
            if(loginUser != null){
              appLogManager.insertLog(loginUser, Integer.valueOf(1083), new String[]{loginUser.getName(), user.getUserName(),oldAuth,newAuth});
            }

		}
	}

	/**
	 * ServiceManager.getToken checks a REST user through this bean: enabled, and the password
	 * encoded as createUser stores it.
	 */
	@Override
	public boolean authenticate(String userName, String password) throws BusinessException {
		RestUser user = getUserByLoginName(userName);
		// An unknown user, or one with enabled 0 (RestUserEnableEnum.enum0), fails before any
		// encoding is done.
		if (user == null || user.getEnabled() == 0) {
			return false;
		}
		try {
			// Encoding the given plain text with the login name reproduces the stored value only
			// when both match what was saved.
			return new MessageEncoder().encode(userName, password).equals(user.getPassWord());
		} catch (Exception e) {
			logger.error("REST用户密码校验错误！", e);
			return false;
		}
	}

	 public List<RestUser> getAllRestUser(){
	     init();
		 // A new list on each call, so findUser can remove entries from it without touching the
		 // cache.
		 List<RestUser> restUsers = new ArrayList<RestUser>();
		 for(RestUser restUser:restuserCache.values()){
			 restUsers.add(restUser);
		 }
		 return restUsers;
	 }

	 private List<RestUser> findUser(FlipInfo userFlipInfo,List<RestUser> restUsers,Map params){
	     List<RestUser> restUsersInfo = new ArrayList<RestUser>();
	     if(restUsers!=null){
	         List<RestUser> removeRest = new ArrayList<RestUser>();
	         for(RestUser restuser:restUsers){
	             // Users with these three ids, and users of type "v_join", are dropped before any
	             // filter or paging.
	             if("-5696413097743266344".equals(String.valueOf(restuser.getId()))||
	                     "3999629970725294078".equals(String.valueOf(restuser.getId()))||
	                     "-6369649920320059388".equals(String.valueOf(restuser.getId()))||
	                     "v_join".equals(restuser.getType())){
	                 removeRest.add(restuser);
	             }
	         }
	         restUsers.removeAll(removeRest);

         }


		 // With no params, page 1 returns the whole list and any other page goes through
		 // splitList.
		 if(params.isEmpty()){
	        	if(userFlipInfo.getPage() == 1){
	        	    return restUsers;
	    		}else{
	        		restUsers = splitList(restUsers, userFlipInfo);
	        		return  restUsers;
	        	}
        }else if(params.get("userName")!=null){
        	for(RestUser name : restUsers){
        	    if(params.get("userName").equals(name.getUserName())){
        	    	restUsersInfo.add(name);
        	    }
        	}
	    }else if(params.get("loginName")!=null){
	        for(RestUser name : restUsers){
	        	if(params.get("loginName").equals(name.getLoginName())){
	        		restUsersInfo.add(name);
	        	}
        	}
	    }else if(params.get("enabled")!=null){
	        for(RestUser name : restUsers){
	        	if(Integer.parseInt((String)params.get("enabled"))==name.getEnabled()){
	        		restUsersInfo.add(name);
	        	}
        	}
        }
        return restUsersInfo;
	 }

	 public List<RestUser> splitList(List<RestUser> t,FlipInfo userFlipInfo){
		 int listSize = t.size();               // list大小
		 int  pageSize = userFlipInfo.getSize(); // 每页大小
		 int remain =pageSize -1;
		 // The page count is a ceiling division: 25 users with size 10 gives (25+9)/10 = 3 pages.
		 int page = (listSize + remain) / pageSize; //页数
		 List<List<RestUser>> listArray = new ArrayList<List<RestUser>>();
         for (int i = 0; i < page; i++) {
        	 List<RestUser> subList = new ArrayList<RestUser>();
        	 for (int j = 0; j < listSize; j++) {
        	 	 // The 1-based page of element j is also a ceiling division: j = 10 with size 10
        	 	 // gives (11+9)/10 = 2.
        	 	 int pageIndex = ((j + 1) + (pageSize - 1)) / pageSize;
        		 if (pageIndex == (i + 1)) {
        			 subList.add(t.get(j));
        		 }
        		 if ((j + 1) == ((j + 1) * pageSize)) {
        			 break;
        		 }
        	 }
        	 listArray.add(subList);
         }
		 // A page beyond the page count, or page 0, makes listArray.get throw
		 // IndexOutOfBoundsException, and a size of 0 throws ArithmeticException earlier.
		 return listArray.get(userFlipInfo.getPage()-1);
	 }
}
