package com.rentedex.ctp.common.mq;

import java.util.HashMap;

/**
 * A message that carries a map of values.
 */
public class MapMessage extends Message {

	private final HashMap mapData;

	public MapMessage(HashMap mapData) {
		this.mapData = mapData;
	}

	public HashMap getMapData() {
		return mapData;
	}

	@Override
	public String toString() {
		return "MapMessage[" + getChannel() + "." + getKey() + "]";
	}
}
