/*
 * Keeps province, district and area lookups plus a cache of weather reports, and turns a cached
 * report into display text, an icon class and a temperature. initData fills the lookup maps from
 * the DAO, starts a background fetch of every report from the configured URL, fills the code
 * tables, removes three named Quartz jobs and then schedules three daily timer runs. Readers then
 * resolve a city name to an area id through mappingMap and build a Weather from the report under
 * that id. Only wMap is swapped after startup, as one whole map reference.
 */
package com.rentedex.ctp.portal.weather.manager;

import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.WeatherAreaInfo;
import com.rentedex.ctp.portal.weather.dao.WeatherAreaInfoDao;
import com.rentedex.ctp.portal.weather.po.Weather;
import com.rentedex.ctp.portal.weather.po.WeatherInfoF1;
import com.rentedex.ctp.portal.weather.po.WeatherReport;
import com.rentedex.ctp.portal.weather.quartz.WeatherJob;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.TypeReference;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class WeatherAreaInfoManagerImpl implements WeatherAreaInfoManager {
    private static final Log log = LogFactory.getLog(WeatherAreaInfoManagerImpl.class);
    /**
     * Province English name to Chinese name, kept in the order the DAO returned the rows.
     */
    private LinkedHashMap<String, String> provInfoMap = new LinkedHashMap<String, String>();
    /**
     * Province English name to its own ordered map of district English name to district Chinese
     * name.
     */
    private Map<String, LinkedHashMap<String, String>> districtInfoMap = new HashMap<String, LinkedHashMap<String, String>>();
    /**
     * District English name to every area row of that district.
     */
    private Map<String, List<WeatherAreaInfo>> nameInfoMap = new HashMap<String, List<WeatherAreaInfo>>();
    /**
     * Area id (the report's c1) to report; it is replaced as a whole and never changed in place.
     */
    private volatile Map<String, WeatherReport> wMap = new HashMap<String, WeatherReport>();
    private Map<String, String> fMap = new HashMap<String, String>();
    /**
     * District Chinese name to the area id of the first row seen with that name.
     */
    private Map<String, String> mappingMap = new HashMap<String, String>();
    /**
     * Weather code, plus a "1" day or "2" night suffix for some codes, to icon class.
     */
    private Map<String, String> classMap = new HashMap<String, String>();
    private WeatherAreaInfoDao weatherAreaInfoDao;
    private PortalCacheManager portalCacheManager;
    private String url;
    /**
     * Base hour of the three daily runs; the other two run at hour+4 and hour+10.
     */
    private int hour;
    private int minute;
    /**
     * Starts at construction time, so it holds a value before the first fetch ends.
     */
    private long lastWeatherInfoUpdateTime = System.currentTimeMillis();//天气缓存更新时间
    
    public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public WeatherAreaInfoDao getWeatherAreaInfoDao() {
		return weatherAreaInfoDao;
	}

	public void setWeatherAreaInfoDao(WeatherAreaInfoDao weatherAreaInfoDao) {
		this.weatherAreaInfoDao = weatherAreaInfoDao;
	}
	
	@Override
	public LinkedHashMap<String, String> getProvList() {
        // Returns the live map, so callers see and share the same instance.
        return provInfoMap;
    }

    @Override
    public LinkedHashMap<String, String> getDistrictListByProvEn(String provEn) {
        // Null for a province not loaded by initData.
        return districtInfoMap.get(provEn);
    }

    @Override
    public List<WeatherAreaInfo> getNameListByDistrictEn(String districtEn) {
        return nameInfoMap.get(districtEn);
    }    
    
    
    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}
    
    @Override
    public void initData() {
    	// When the DAO returns null, nothing below runs: no fetch, no code tables and no timers.
    	List<WeatherAreaInfo> areaList = weatherAreaInfoDao.getAllAreaList();
    	if(null != areaList){
    		for(WeatherAreaInfo weatherAreaInfo:areaList){
    			provInfoMap.put(weatherAreaInfo.getProvEn(), weatherAreaInfo.getProvCn());
    			
    			// The per-province map is created on first use, and put back each time so a new
    			// one is stored.
    			LinkedHashMap<String, String> didtrictListMap = districtInfoMap.get(weatherAreaInfo.getProvEn());
    			if(null == didtrictListMap){
    				didtrictListMap = new LinkedHashMap<String,String>();
    			}
    			didtrictListMap.put(weatherAreaInfo.getDistrictEn(), weatherAreaInfo.getDistrictCn());
    			districtInfoMap.put(weatherAreaInfo.getProvEn(), didtrictListMap);
    			
    			List<WeatherAreaInfo> nameList = nameInfoMap.get(weatherAreaInfo.getDistrictEn());
    			if(null == nameList){
    				nameList = new ArrayList<WeatherAreaInfo>();
    			}
    			nameList.add(weatherAreaInfo);
    			nameInfoMap.put(weatherAreaInfo.getDistrictEn(), nameList);
    			
    			// Only the first area of each district name is kept, so later rows with the same
    			// name do not overwrite it.
    			if(!mappingMap.containsKey(weatherAreaInfo.getDistrictCn())){
    				mappingMap.put(weatherAreaInfo.getDistrictCn(), String.valueOf(weatherAreaInfo.getAreaId()));
    			}
    		}

			// initWeatherData returns at once and fetches on its own thread, so the steps after it
			// do not wait, and getWeatherByArea returns null until that fetch fills the cache.
			initWeatherData();
			createWeatherStyle();
			createWeatherCode();
			// The old jobs are removed before the new timers are made; a failure there is only
			// logged and createTimer still runs.
			deleteOldTask();
			createTimer();
    	}
    }
    
    private void deleteOldTask(){
    	try {
	    	if(QuartzHolder.hasQuartzJob("weatherGroup", "getWeatherData1")){
	    		QuartzHolder.deleteQuartzJobByGroupAndJobName("weatherGroup", "getWeatherData1");
	    	}
	    	if(QuartzHolder.hasQuartzJob("weatherGroup", "getWeatherData2")){
	    		QuartzHolder.deleteQuartzJobByGroupAndJobName("weatherGroup", "getWeatherData2");
	    	}
	    	if(QuartzHolder.hasQuartzJob("weatherGroup", "getWeatherData3")){
	    		QuartzHolder.deleteQuartzJobByGroupAndJobName("weatherGroup", "getWeatherData3");
	    	}
    	} catch (Exception e) {
			log.error("",e);
		}
    }
    
    /**
     * Codes 00, 01, 03, 13 and 18 have a day entry ("...1") and a night entry ("...2"); every
     * other code maps bare, so getWeatherByArea adds the suffix only for those five.
     */
    private void createWeatherStyle() {
    	classMap.put("001", "icon-clear-day");	//晴-白天
    	classMap.put("011", "icon-cloud-day");	//云-白天
    	classMap.put("181", "icon-fog-day");		//雾-白天
    	classMap.put("131", "icon-snowShower-day");	//阵雪-白天
    	classMap.put("031", "icon-shower-day");			//阵雨-白天
    	classMap.put("002", "icon-clear-night");	//晴-夜晚
    	classMap.put("012", "icon-cloud-night");	//云-夜晚
    	classMap.put("182", "icon-fog-night");		//雾-夜晚
    	classMap.put("132", "icon-snowShower-night");//阵雪-夜晚
    	classMap.put("032", "icon-shower-night");		//阵雨-夜晚
    	classMap.put("02", "icon-cloudy");					//阴
    	classMap.put("07", "icon-rain_level_01"); 		//小雨
    	classMap.put("21", "icon-rain_level_02"); 		//小到中雨
    	classMap.put("08", "icon-rain_level_03"); 		//中雨
    	classMap.put("22", "icon-rain_level_04"); 		//中到大雨
    	classMap.put("09", "icon-rain_level_05"); 		//大雨
    	classMap.put("23", "icon-rain_level_06"); 		//大到暴雨
    	classMap.put("10", "icon-rain_level_07"); 		//暴雨
    	classMap.put("24", "icon-rain_level_08"); 		//暴雨到大暴雨
    	classMap.put("11", "icon-rain_level_09"); 		//大暴雨
    	classMap.put("25", "icon-rain_level_10"); 		//大暴雨到特大暴雨
    	classMap.put("12", "icon-rain_level_11"); 		//特大暴雨
    	classMap.put("04", "icon-thunderShower"); 		//雷阵雨
    	classMap.put("05", "icon-thunderStormHail"); 	//雷阵雨伴有冰雹
    	classMap.put("19", "icon-iceRain"); 					//冻雨
    	classMap.put("06", "icon-rainAndSnow"); 			//雨夹雪
    	classMap.put("14", "icon-snow_level_01"); 		//小雪
    	classMap.put("26", "icon-snow_level_02"); 		//小到中雪
    	classMap.put("15", "icon-snow_level_03"); 		//中雪
    	classMap.put("27", "icon-snow_level_04"); 		//中到大雪
    	classMap.put("16", "icon-snow_level_05"); 		//大雪
    	classMap.put("28", "icon-snow_level_06"); 		//大到暴雪
    	classMap.put("17", "icon-snow_level_07"); 		//暴雪
    	classMap.put("53", "icon-haze"); 						//霾
    	classMap.put("29", "icon-flyAsh"); 					//浮尘
    	classMap.put("30", "icon-blowingSand"); 		//扬沙
    	classMap.put("20", "icon-sandStorm"); 			//沙尘暴
    	classMap.put("31", "icon-severeSandStorm"); 				//强沙尘暴    	
    }
    
    /**
     * Code to Chinese weather text, used to build the text that getWeatherByArea returns.
     */
    private void createWeatherCode(){
    	fMap.put("00", "晴");
    	fMap.put("01", "多云");
    	fMap.put("02", "阴");
    	fMap.put("03", "阵雨");
    	fMap.put("04", "雷阵雨");
    	fMap.put("05", "雷阵雨伴有冰雹");
    	fMap.put("06", "雨夹雪");
    	fMap.put("07", "小雨");
    	fMap.put("08", "中雨");
    	fMap.put("09", "大雨");
    	fMap.put("10", "暴雨");
    	fMap.put("11", "大暴雨");
    	fMap.put("12", "特大暴雨");
    	fMap.put("13", "阵雪");
    	fMap.put("14", "小雪");
    	fMap.put("15", "中雪");
    	fMap.put("16", "大雪");
    	fMap.put("17", "暴雪");
    	fMap.put("18", "雾");
    	fMap.put("19", "冻雨");
    	fMap.put("20", "沙尘暴");
    	fMap.put("21", "小到中雨");
    	fMap.put("22", "中到大雨");
    	fMap.put("23", "大到暴雨");
    	fMap.put("24", "暴雨到大暴雨");
    	fMap.put("25", "大暴雨到特大暴雨");
    	fMap.put("26", "小到中雪");
    	fMap.put("27", "中到大雪");
    	fMap.put("28", "大到暴雪");
    	fMap.put("29", "浮尘");
    	fMap.put("30", "扬沙");
    	fMap.put("31", "强沙尘暴");
    	fMap.put("53", "霾");
    	fMap.put("99", "无");
    }
    
    /**
     * All three runs share one Timer and repeat every 86400000 ms (24 hours). With hour=6 and
     * minute=30 they start between 06:30 and 06:49, between 10:30 and 10:49 and between 16:30 and
     * 16:49. Calendar is lenient by default, so hour+10 past 23 rolls into the next day, e.g. 26
     * becomes 02 the next morning.
     */
    private void createTimer(){
		try{
			Timer timer = new Timer();

			Calendar startDate = Calendar.getInstance();
			startDate.set(Calendar.HOUR_OF_DAY, hour);
			startDate.set(Calendar.MINUTE,getRandomMinute(minute));
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			// A start time already past today is moved to tomorrow, because Timer runs a past
			// first time at once.
			if(new Date().after(startDate.getTime())){
				startDate.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH)+1);
			}
			timer.schedule(new WeatherJob(), startDate.getTime(), 86400000L);

	        startDate = Calendar.getInstance();
			startDate.set(Calendar.HOUR_OF_DAY, hour+4);
			startDate.set(Calendar.MINUTE, getRandomMinute(minute));
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			if(new Date().after(startDate.getTime())){
				startDate.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH)+1);
			}
			timer.schedule(new WeatherJob(), startDate.getTime(), 86400000L);
			
	        startDate = Calendar.getInstance();
			startDate.set(Calendar.HOUR_OF_DAY, hour+10);
			startDate.set(Calendar.MINUTE, getRandomMinute(minute));
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			if(new Date().after(startDate.getTime())){
				startDate.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH)+1);
			}
			timer.schedule(new WeatherJob(), startDate.getTime(), 86400000L);

		}catch(Exception e){
			log.error("天气定时任务创建异常!", e);
		}
    }
    
    //0-19    
    private int getRandomMinute(int minute) {
    	// Adds 0 to 19 to the base minute and caps the sum at 59: minute=50 with a draw of 15
    	// gives 65, which becomes 59.
    	Random r = new Random();
    	int i = r.nextInt(20);
    	return minute+i>59?59:minute+i;
	}

	/**
	 * Sends a GET to url and returns the body decoded as UTF-8. Any failure is logged and gives
	 * null. Connect and socket timeouts are 300000 ms (five minutes each). The finally block frees
	 * the connection and closes the client whether or not the call worked, and ignores errors from
	 * closing.
	 */
	private String getWeather(){
    	HttpClientBuilder hb = HttpClientBuilder.create();
    	CloseableHttpClient client = hb.build();
    	HttpGet get = new HttpGet(url);
    	try {
    		// 配置请求的超时设置  
    		RequestConfig requestConfig = RequestConfig.custom()  
    		        .setConnectTimeout(300000).setSocketTimeout(300000)  
    		        .build(); 
    		get.setConfig(requestConfig);  
    		HttpResponse response = client.execute(get);
    		return EntityUtils.toString(response.getEntity(), "UTF-8");
    	} catch (Exception e) {
			log.error("从云端同步天气信息失败", e);
			return null;
		}finally{
			try {
				get.releaseConnection();
				client.close();
			} catch (Exception e) {
			}
		}
    }
    
    @Override
    public void initWeatherData() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	String json = getWeather();
		    	Type type = new TypeReference<List<WeatherReport>>() {}.getType();
		    	List<WeatherReport> wList = (List<WeatherReport>)JSONUtil.parseJSONString(json,type);
		        // A null or empty result keeps the previous cache, but the update time below is
		        // still set.
		        if(wList!=null && wList.size()>0){
		        	Map<String, WeatherReport> newMap = new HashMap<String, WeatherReport>();
		        	for(WeatherReport w:wList){
		        		// Reports are keyed by c1; if two share an id, the later one wins.
		        		newMap.put(w.getC().getC1(), w);
		        	}
		        	// The new map is built fully before the volatile field is set, so a reader
		        	// sees either the old map or the new one, never a partly filled one.
		        	wMap = newMap;
		        }
		        
		        lastWeatherInfoUpdateTime = System.currentTimeMillis() ;

			}
		}).start(); 
    }
    
    @Override
    public Weather getWeatherByArea(String areaId) {
        // Reads the field once so that containsKey and get both use the same map, even if a fetch
        // swaps wMap in between.
        Map<String, WeatherReport> cache = wMap;
        if(cache.containsKey(areaId)){
        	Weather weather = new Weather();
        	WeatherReport w = cache.get(areaId);
        	// Only the first entry of the f1 list is used.
        	WeatherInfoF1 f1 = w.getF().getF1().get(0);
        	weather.setCityName(w.getC().getC3());
        	//当fa字段为空时代表未发布新的预报
        	if(Strings.isBlank(f1.getFa())){
        		//取fb的天气，使用夜晚图标
        		weather.setWeather(fMap.get(f1.getFb()));
        		// fb "01" gets "2" and looks up "012", icon-cloud-night; fb "07" stays "07",
        		// icon-rain_level_01.
        		String fix= "";
        		if("00".equals(f1.getFb())||
        		   "01".equals(f1.getFb())||
        		   "03".equals(f1.getFb())||
        		   "13".equals(f1.getFb())||
        		   "18".equals(f1.getFb())){
        			fix = "2";
        		}
        		weather.setWeatherIcon(classMap.get(f1.getFb()+fix));
        	}else{
        		// fa "00" with fb "01" gives "晴/多云". The icon comes from fa with a "1" suffix, so
        		// "001" gives icon-clear-day.
        		weather.setWeather(fMap.get(f1.getFa())+"/"+fMap.get(f1.getFb()));
        		
        		String fix= "";
        		if("00".equals(f1.getFa())||
        				"01".equals(f1.getFa())||
        				"03".equals(f1.getFa())||
        				"13".equals(f1.getFa())||
        				"18".equals(f1.getFa())){
        			fix = "1";
        		}
        		weather.setWeatherIcon(classMap.get(f1.getFa()+fix));
        	}
        	// An empty fc gives only fd, e.g. "3℃"; otherwise both are joined, e.g. "12/3℃".
        	if("".equals(f1.getFc())){
        		weather.setTemperature(f1.getFd()+"℃");
        	}else{
        		weather.setTemperature(f1.getFc()+"/"+f1.getFd()+"℃");
        	}
            return weather;
        }
        // Returned for an id not in the cache, including every id before the first fetch has
        // finished.
        return null;
    }
    
    @Override
    @AjaxAccess
    public Weather getWeatherByCityName(String cityName) {
    	if(Strings.isBlank(cityName)){
    		// A blank name falls back to this city.
    		cityName = "北京";
    	}
    	// Tries the full name, then its first two characters, then its first three, and takes the
    	// first hit. For "朝阳区" that means "朝阳区", "朝阳" and then "朝阳区" again.
    	String c = mappingMap.get(cityName);
    	if(c!=null){
    		return getWeatherByArea(c);
    	}
    	String fullName = cityName;
    	
    	//去除县/区/市字符
    	cityName = fullName.substring(0, Math.min(2, fullName.length()));
    	c = mappingMap.get(cityName);
    	if(c!=null){
    		return getWeatherByArea(c);
    	}
    	
    	//取前三个字
    	cityName = fullName.substring(0, Math.min(3, fullName.length()));
    	c = mappingMap.get(cityName);
    	if(c!=null){
    		return getWeatherByArea(c);
    	}
    	return null;
    }
    
    @Override
	public String getAllWeather(){
		// Serializes the map held by wMap at the moment of the call.
		return JSONUtil.toJSONString(wMap);
	}

	@Override
	public long getLastWeatherInfoUpdateTime() {
		// Set when each fetch thread ends, whether or not it got any reports.
		return lastWeatherInfoUpdateTime;
	}
}
