package com.rentedex.ctp.portal.weather.quartz;

// generated-skeleton
public class WeatherJob {
}
