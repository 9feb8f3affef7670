/*
 * Loads every WeatherAreaInfo row through DBAgent with an entity query, sorted in ascending areaId
 * order.
 */
package com.rentedex.ctp.portal.weather.dao;

import com.rentedex.ctp.portal.po.WeatherAreaInfo;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;

public class WeatherAreaInfoDaoImpl implements WeatherAreaInfoDao {
	
	@Override
	public List<WeatherAreaInfo> getAllAreaList(){
		String sql = " from WeatherAreaInfo order by areaId asc";
		return DBAgent.find(sql);
	}
}
