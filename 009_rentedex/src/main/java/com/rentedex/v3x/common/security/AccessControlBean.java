/*
 * Keeps a process-wide, time-limited record of which user may open which object in which
 * application. addAccessControl stamps the current time under a key built from application key,
 * object id and user id; isAccess builds the same key, grants access only while that stamp is
 * under twelve hours old, and then refreshes it, so each successful check extends the window.
 * Collaboration and form requests share one key.
 */
package com.rentedex.v3x.common.security;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

import java.util.Map;

public class AccessControlBean {

    /**
     * Eagerly created singleton; the private constructor forces callers through getInstance.
     */
    private static AccessControlBean instance= new AccessControlBean();

    private AccessControlBean(){

    }

    public static AccessControlBean getInstance(){
        return instance;
    }

    /**
     * 访问授权缓存：键为 应用_对象_用户，值为最近一次授权或访问的时间
     * 协同和表单放在一起控制
     */
    private static Map<String,Long> cache =new ConcurrentLinkedHashMap.Builder<String, Long>().maximumWeightedCapacity(100000).build();
    /**
     * 43,200,000 ms is twelve hours; older stamps fail isAccess but remain in the map until
     * capacity eviction removes them.
     */
    private static final long LIMIT =(long)43200000;

    public void addAccessControl(ApplicationCategoryEnum app, String subjectId, long approver_id){
        //协同和表单识别为一个级别
        if(ApplicationCategoryEnum.collaboration.equals(app)||(ApplicationCategoryEnum.form.equals(app))){
            // A form grant for subject "42" and user 7 is stored under collaboration's key
            // followed by _42_7, so a later collaboration check finds it.
            String key = ApplicationCategoryEnum.collaboration.key()+"_"+subjectId+"_"+approver_id;
            cache.put(key, System.currentTimeMillis());
        }else{
            String key = app.key()+"_"+subjectId+"_"+approver_id;
            cache.put(key, System.currentTimeMillis());
        }
    }

    public boolean isAccess(ApplicationCategoryEnum app,String subjectId,long approver_id){
        String key =app.key()+"_"+subjectId+"_"+approver_id;
        if(ApplicationCategoryEnum.collaboration.equals(app)||(ApplicationCategoryEnum.form.equals(app))){
            key = ApplicationCategoryEnum.collaboration.key()+"_"+subjectId+"_"+approver_id;
        }
        Long value = cache.get(key);
        //超时控制，到达等待时间后，需要再次授权访问，避免一直持久有效。
        if(value!=null&&(System.currentTimeMillis()-value)<LIMIT){
            // Refreshing the stamp on each hit makes the twelve hours a sliding idle limit rather
            // than a fixed lifetime.
            cache.put(key, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Stores the key as given, so callers must build it in the app_subject_user form, or isAccess
     * will never match it.
     */
    public void addAccessCacheValue(String key){
        cache.put(key, System.currentTimeMillis());
    }

}
