/*
 * Holds static, process-wide registries of workflow engines, process definition managers,
 * user-matcher managers and work item managers, keyed by domain or manager id and filled through
 * setters. The init step loads the app and engine configuration, hands over the domain
 * configuration, gives each registered engine its key as domain and empty tracking maps, and
 * schedules a daily job once. The static getters run init lazily when their own map is null,
 * except the user-matcher getter. The engine getter falls back to a context bean on any failure.
 */
package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.workflow.config.BpmAppConfig;
import com.rentedex.ctp.workflow.config.EngineConfig;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessDefManager;
import com.rentedex.ctp.workflow.manager.WorkFlowMatchUserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 工厂类.用于得到 WAPI 实现接口实例.
 *
 */
public class WAPIFactory
{
	private static final Log    log = CtpLogFactory.getLog(WAPIFactory.class);
	/**
	 * Domain configuration passed to EngineConfig on each init run; it stays null if never set.
	 */
	private static Map<String, String> domainConfigMap;

	/**
	 * Instance setter that writes a static field, so the value is shared by every static method of
	 * the class.
	 */
	public void setDomainConfigMap(Map<String, String> domainConfigMap) {
		this.domainConfigMap = domainConfigMap;
	}
	/**
	 * Time of day for the daily history job, read when init schedules it; unset values stay 0, so
	 * the job would start at 00:00:00.000.
	 */
	private static int hour;
	private static int minute;
	private static int second;
	private static int milsecond;

	/**
	 * Registries filled by the setters; init reads engineMap, and the getters only look values up
	 * and never add entries.
	 */
	private static Map defManagerMap;
	private static Map engineMap;
	private static Map userMathersMap;
	private static Map workItemMap;

	public static Map getDefManagerMap() {
		return defManagerMap;
	}
	public void setDefManagerMap(Map defManagerMap) {
		this.defManagerMap = defManagerMap;
	}
	public static Map getUserMathersMap() {
		return userMathersMap;
	}
	public static void setUserMathersMap(Map userMathersMap) {
		WAPIFactory.userMathersMap = userMathersMap;
	}
	public static Map getEngineMap() {
		return engineMap;
	}
	public void setEngineMap(Map engineMap) {
		this.engineMap = engineMap;
	}
	public static Map getWorkItemMap() {
		return workItemMap;
	}
	public void setWorkItemMap(Map workItemMap) {
		this.workItemMap = workItemMap;
	}

    /**
     * Used as the lock object in init.
     */
    public static Date initTime = new Date();

	private WAPIFactory(){

    }



	private static void init(String init_code) throws BPMException
    {
        // Callers run init one at a time, but two threads that both see a null map in a getter
        // each run it in turn, and each run replaces every engine's tracking maps with empty ones.
        synchronized(initTime)
        {
	        try
	        {
	            BpmAppConfig.init();
	            EngineConfig.Init();
	            // Passes the injected domain map, possibly null, on to EngineConfig.
	            EngineConfig.setDomainConfigMap(domainConfigMap);

	            log.debug("workflow class_root_dir:" + EngineConfig.getBrirozo_Jar_Path());

	            //初始化各个引擎
	            Iterator engineMapIter = engineMap.keySet().iterator();

	            // Each registry value is cast to ProcessEngine; a value of another type, or a null
	            // engineMap at keySet, throws and comes back from the catch as a BPMException.
	            while(engineMapIter.hasNext()){
	            	Object key = engineMapIter.next();
	            	log.debug("key:=" + key);
	            	log.debug("value:=" + engineMap.get(key));
	            	ProcessEngine engine = (ProcessEngine)engineMap.get(key);

	            	// The key becomes the engine's domain, e.g. key Engine_1 gives domain
	            	// "Engine_1"; the new empty maps discard whatever the engine tracked before.
	            	engine.setDomain(String.valueOf(key));
	            	engine.setUpdateProcessMap(new HashMap<String, String>());
	            	engine.setReadyAddedMap(new HashMap<String, String>());
	            }

	            log.debug("初始化工作流流程模板定义管理器和引擎");
	            log.debug("defManagerMap:=" + defManagerMap);
	            log.debug("engineMap:=" + engineMap);
	            log.debug("workItemMap:=" + workItemMap);

	            // Schedules the job only when no job with that group and name exists, so repeated
	            // init calls add no duplicates.
	            if(!QuartzHolder.hasQuartzJob("t4_workflow", "WF_MoveWorkItemsToHistoryJob")) {
	            	// The start is today's date at the configured time, e.g. hour 2, minute 30 and
	            	// the rest 0 gives today at 02:30:00.000.
	            	Calendar currentDate = Calendar.getInstance();
	            	currentDate.set(Calendar.HOUR_OF_DAY, hour);
	            	currentDate.set(Calendar.MINUTE, minute);
	            	currentDate.set(Calendar.SECOND, second);
	            	currentDate.set(Calendar.MILLISECOND, milsecond);
	            	log.debug("每日定时运行时间为："+hour+":"+minute+":"+second+"."+milsecond);
	            	QuartzHolder.newQuartzJobPerDay("t4_workflow",
	                        "WF_MoveWorkItemsToHistoryJob",
	                        currentDate.getTime(),
	                        "moveWorkItemsToHistoryJob",null);
	            }
    	}
	        catch (Throwable e)
	        {
	        	// Any failure is logged and passed on to the caller.
	        	log.error(e.getMessage(), e);
	        	// A BPMException passes through unchanged; any other Throwable, errors included,
	        	// is wrapped.
	        	if (e instanceof BPMException) throw (BPMException) e;
	        	throw new BPMException(e);
	        }
        }
    }

	/**
	 * 根据domain返回对应的流程定义管理器
	 * @param domain
	 * @throws BPMException
	 */
	public static ProcessDefManager getProcessDefManager(String domain) throws BPMException
    {
		// Runs init only while this map is null; init does not assign the map, so the lookup still
		// depends on the setter. Returns null for a domain with no entry.
		if(defManagerMap == null){
			init(null);
		}
        return (ProcessDefManager)defManagerMap.get(domain);
    }

	/**
	 * Does not trigger init; depends on the user-matcher map having been set and returns null for
	 * an unknown domain.
	 */
	public static WorkFlowMatchUserManager getWorkFlowOrgManager(String domain) {
		return (WorkFlowMatchUserManager)userMathersMap.get(domain);
    }

	/**
	 * 手工初始化引擎
	 * @throws BPMException
	 */
	public static void initEngine(String init_code) throws BPMException {
		init(init_code);
	}
	/**
	 * 手工初始化引擎
	 * @throws BPMException
	 */
	public static void initEngine() throws BPMException {
		init(null);
	}

	/**
	 * 关闭引擎
	 * @throws BPMException
	 */
	public static void shutdownEngine() throws BPMException {
		shutdown();
	}

	private static void shutdown()throws BPMException{

	}

	/**
	 *
	 * @param domain  根据domain返回对应的引擎
	 * @throws BPMException
	 */
	public static ProcessEngine getProcessEngine(String domain)
        throws BPMException
    {
		// Any Throwable from init or the lookup switches to the context bean named processEngine.
		ProcessEngine processEngine = null;
		try{
			if(engineMap == null){
				init(null);
			}
	        // A domain with no entry yields null here and is returned as is, since no exception
	        // reaches the fallback.
	        processEngine = (ProcessEngine)engineMap.get(domain);
		}catch(Throwable e){
			//初始化失败时退回到Spring中的processEngine
			processEngine = (ProcessEngine) AppContext.getBean("processEngine");
			// The fallback gets a fixed domain, whatever domain was requested.
			processEngine.setDomain("Engine_1");
		}

		return processEngine;
    }


    public static WorkItemManager getWorkItemManager(String managerId) throws BPMException
    {
    	// A null id returns null at once, before any init.
    	if(managerId == null){
    		return null;
    	}
    	if(workItemMap==null){
			init(null);
		}
        return (WorkItemManager)workItemMap.get(managerId);
    }


	public static int getHour() {
		return hour;
	}
	public static void setHour(int hour) {
		WAPIFactory.hour = hour;
	}
	public static int getMinute() {
		return minute;
	}
	public static void setMinute(int minute) {
		WAPIFactory.minute = minute;
	}
	public static int getSecond() {
		return second;
	}
	public static void setSecond(int second) {
		WAPIFactory.second = second;
	}
	public static int getMilsecond() {
		return milsecond;
	}
	public static void setMilsecond(int milsecond) {
		WAPIFactory.milsecond = milsecond;
	}

}
