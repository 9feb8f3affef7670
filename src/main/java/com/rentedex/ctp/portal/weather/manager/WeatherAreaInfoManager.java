/*
 * Declares the weather and area service. Area lookups narrow from the province list to a
 * province's districts and then to a district's cities. Weather can be fetched by area, by city
 * name or as one batch string. Separate init methods load area and weather data, and the time of
 * the last weather update is exposed.
 */
package com.rentedex.ctp.portal.weather.manager;

import com.rentedex.ctp.portal.po.WeatherAreaInfo;
import com.rentedex.ctp.portal.weather.po.Weather;

import java.util.LinkedHashMap;
import java.util.List;

public interface WeatherAreaInfoManager{
	
	/**
	 * 初始化数据
	 */
	void initData();
	
	/**
	 * 获取省列表 
	 * @return LinkedHashMap<String,String>
	 */
	LinkedHashMap<String, String> getProvList();
	
	/**
	 * 传递省的英文名获取省下的地区列表
	 */
	LinkedHashMap<String, String> getDistrictListByProvEn(String prov);
	
	/**
	 * 传递地区的英文名获取地区中的城市列表
	 */
	List<WeatherAreaInfo> getNameListByDistrictEn(String district);
	
	/**
	 * 按地区获取天气
	 */
	Weather getWeatherByArea(String area);
	
	/**
	 * 按城市名字查询天气
	 * @param cityName 城市名字
	 */
	Weather getWeatherByCityName(String cityName);
	
	/**
	 * 初始化天气数据
	 */
	void initWeatherData();
	
	/**
	 * 批量获取天气
	 * @return String
	 */
	String getAllWeather();
	
	/**
	 * 获取上一次天气信息更新的时刻
	 */
	long getLastWeatherInfoUpdateTime();

}
