package com.rentedex.ctp.plugin.sensor.dao;

public interface IDbInfoDao {

	public String getDbVersion();
}
