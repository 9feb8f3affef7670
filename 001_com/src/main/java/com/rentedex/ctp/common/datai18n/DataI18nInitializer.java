/*
 * Registers every CategoryDefinition bean in the application context under its category name, then
 * sends orphan cleanup calls to the matching definition.
 */
package com.rentedex.ctp.common.datai18n;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;

import java.util.HashMap;
import java.util.Map;

public class DataI18nInitializer extends AbstractSystemInitializer {
	private static final Map<String, CategoryDefinition>	categoryDefinitions	= new HashMap<String, CategoryDefinition>();

	@Override
	public void initialize() {
		Map<String, CategoryDefinition> maps = AppContext.getBeansOfType(CategoryDefinition.class);
		for (CategoryDefinition definition : maps.values()) {
			String category = definition.getCategory();
			// Category names must be unique, and a clash throws with both class names. The map is
			// static and never cleared, so running initialize twice with the same beans also
			// throws.
			if (categoryDefinitions.containsKey(category)) {
				throw new UnsupportedOperationException("category is existed:" + category + categoryDefinitions.get(category).getClass().getCanonicalName() + " "
						+ definition.getClass().getCanonicalName());
			}
			categoryDefinitions.put(category, definition);
		}
	}

	public static void removeOrphanByValue(String category, String language, String value) {
		CategoryDefinition definition = categoryDefinitions.get(category);
		// Unknown categories are ignored.
		if (definition != null) {
			definition.removeOrphanByValue(language, value);
		}
	}
}
