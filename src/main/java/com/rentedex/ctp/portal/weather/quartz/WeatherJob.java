package com.rentedex.ctp.portal.weather.quartz;

public class WeatherJob {
}
