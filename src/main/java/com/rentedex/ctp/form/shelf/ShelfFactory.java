/*
 * Builds ShelfEdoc instances from the class names listed in a shelf.properties resource beside
 * this class. newFactory hands out one shared factory. getShelfs reads the property map once
 * through initMap and getMapByProperties, then creates each class by reflection on every call. An
 * entry whose class cannot be loaded or created is logged and left out, so the result can be
 * shorter than the file.
 */
package com.rentedex.ctp.form.shelf;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.shelf.factoryProxy.ShelfEdoc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 涉及到上架的表单工厂
 * 
 */
public class ShelfFactory {
	
	private volatile static ShelfFactory factory = null;

	private static final Log LOGGER = CtpLogFactory.getLog(ShelfFactory.class);

	private ShelfFactory() {
	}

	public static ShelfFactory newFactory() {
		if (factory == null) {
			synchronized (ShelfFactory.class) {
				factory = new ShelfFactory();
			}
		} else {
			return factory;
		}
		return factory;
	}
	
	/**
	 * Order follows HashMap key iteration, not file order, and each call returns new instances.
	 */
	public List<ShelfEdoc> getShelfs(){
		List<ShelfEdoc> edocs = new ArrayList<ShelfEdoc>();
		final Map<String, String> shelfMap = initMap();
		Set<String> keys = shelfMap.keySet();
		ShelfEdoc edoc = null;
		for (String key : keys) {
			edoc = null;
			try {
				edoc = (ShelfEdoc)Class.forName(shelfMap.get(key)).newInstance();
				edocs.add(edoc);
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}
		return edocs;
	}

	private volatile Map<String, String> shelfMap = null;

	/**
	 * 获得所有的文档的flag和辅助方法类的映射集合
	 * 
	 * @return
	 */
	private Map<String, String> initMap() {
		if (shelfMap == null) {
			synchronized (ShelfFactory.class) {
				shelfMap = getMapByProperties();
			}
		}
		return shelfMap;
	}

	private Map<String, String> getMapByProperties() {
		final Map<String, String> shelfMap = new HashMap<String, String>();
		Properties properties = new Properties();
		// The relative name resolves against this class's package.
		InputStream inputStream = getClass().getResourceAsStream("shelf.properties");
		try {
			properties.load(inputStream);
			Enumeration<?> names = properties.propertyNames();
			while (names.hasMoreElements()) {
				String key = (String) names.nextElement();
				String value = properties.getProperty(key);
				shelfMap.put(key, value);
			}
		} catch (IOException e) {
			// Entries are copied only after a full load, so a read error leaves an empty map.
			LOGGER.error(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOGGER.error(e);
				}
			}
		}
		
		return shelfMap;
	}
}
