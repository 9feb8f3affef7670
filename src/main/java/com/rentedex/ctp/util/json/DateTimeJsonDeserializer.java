package com.rentedex.ctp.util.json;

import java.io.IOException;
import java.util.Date;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.rentedex.ctp.util.Datetimes;

/**
 * JSON 中的日期：毫秒数，或 yyyy-MM-dd[ HH:mm[:ss]] 文本（按客户时区，见 Datetimes.parse）；空串为 null。
 */
public class DateTimeJsonDeserializer extends JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		if (p.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			return new Date(p.getLongValue());
		}
		String s = p.getValueAsString();
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		s = s.trim();
		if (s.matches("-?\\d{9,}")) {
			return new Date(Long.parseLong(s));
		}
		Date d = Datetimes.parse(s);
		if (d == null) {
			throw ctxt.weirdStringException(s, Date.class, "not a date");
		}
		return d;
	}
}
