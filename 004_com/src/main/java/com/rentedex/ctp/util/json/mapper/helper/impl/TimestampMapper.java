/*
 * Turns java.sql.Timestamp values into JSON strings holding only date, hour and minute, so seconds
 * and fractions are lost; toJSON and the static toRFC3339 produce the same text, in the JVM
 * default time zone that SimpleDateFormat uses.
 */
package com.rentedex.ctp.util.json.mapper.helper.impl;

import com.rentedex.ctp.util.json.mapper.MapperException;
import com.rentedex.ctp.util.json.model.JSONString;
import com.rentedex.ctp.util.json.model.JSONValue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * timestamp 类型
 * 格式如下： yyyy-MM-dd HH:mm
 *
 */

public class TimestampMapper extends DateMapper {


    /**
     * 支持的对象类型
     *
     * @return
     */
    @SuppressWarnings("rawtypes")
	@Override
    public Class getHelpedClass() {

        return Timestamp.class;
    }

    /**
     * 转换为json
     *
     * @param aPojo
     * @return
     * @throws com.rentedex.ctp.util.json.mapper.MapperException
     */
    @Override
    public JSONValue toJSON(Object aPojo) throws MapperException {

        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The cast throws ClassCastException for anything that is not a Timestamp.
        String dateString = dateFormat.format((Timestamp)aPojo);
        return new JSONString(dateString);
    }

    /**
     * 格式为：yyyy-MM-dd HH:mm 格式转换
     *
     * @param date
     * @param timezoneIgnored
     * @return
     */
    public static String toRFC3339(Timestamp date, boolean timezoneIgnored) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = dateFormat.format(date);
        return dateString;
    }
}
