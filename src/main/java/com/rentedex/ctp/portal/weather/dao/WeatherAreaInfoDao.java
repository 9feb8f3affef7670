/*
 * Declares data access for weather area rows: a single query that returns all of them.
 */
package com.rentedex.ctp.portal.weather.dao;

import com.rentedex.ctp.portal.po.WeatherAreaInfo;

import java.util.List;

public interface WeatherAreaInfoDao {
	
	/**
	 * 数据库查询所有行政区信息
	 */
	List<WeatherAreaInfo> getAllAreaList();

}
