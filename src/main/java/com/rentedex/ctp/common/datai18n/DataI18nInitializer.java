/*
 * Collects every CategoryDefinition bean at startup into a static registry keyed by category, and
 * later hands orphan-removal requests to the definition registered for a category. initialize must
 * run before removeOrphanByValue; until then the registry is empty and removal calls do nothing.
 */
package com.rentedex.ctp.common.datai18n;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;

import java.util.HashMap;
import java.util.Map;

public class DataI18nInitializer extends AbstractSystemInitializer implements PublicResourceInitializer {

    private static final Map<String, CategoryDefinition> categoryDefinitions = new HashMap<>();

    @Override
    public void initialize() {
        Map<String, CategoryDefinition> map = AppContext.getBeansOfType(CategoryDefinition.class);

        for (CategoryDefinition cd : map.values()) {
            String cat = cd.getCategory();

            // Two beans that report the same category stop initialization with an exception whose
            // message names the category and both classes.
            if (categoryDefinitions.containsKey(cat)) {
                throw new UnsupportedOperationException("category is existed:" + cat + categoryDefinitions.get(cat).getClass().getCanonicalName() + " " + cd.getClass().getCanonicalName());
            }

            categoryDefinitions.put(cat, cd);
        }

    }

    public static void removeOrphanByValue(String category, String language, String value) {
        CategoryDefinition cd = categoryDefinitions.get(category);

        // An unknown category is ignored without error.
        if (cd != null) {
            cd.removeOrphanByValue(language, value);
        }

    }

}
