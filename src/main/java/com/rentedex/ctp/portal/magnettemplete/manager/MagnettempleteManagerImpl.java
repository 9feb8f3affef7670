package com.rentedex.ctp.portal.magnettemplete.manager;

import com.rentedex.ctp.portal.magnettemplete.MagnetTempleteConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Magnet (shortcut tile) templates. No magnet template files ship in this repo, so the manager
 * finds none: no configs, styles or templates until such files exist.
 */
public class MagnettempleteManagerImpl implements MagnettempleteManager {

    private final Map<String, MagnetTempleteConfig> configs = new HashMap<String, MagnetTempleteConfig>();
    private final Map<String, String> tpltempletes = new HashMap<String, String>();

    @Override
    public void init() {
    }

    @Override
    public String getTpltemplte(String sectionId, String stylevalue) {
        return tpltempletes.get(sectionId + "_" + stylevalue);
    }

    @Override
    public List<String> getPcMagnetTempleteList() {
        return new ArrayList<String>();
    }

    @Override
    public List<String> getMobileMagnetTempleteList() {
        return new ArrayList<String>();
    }

    @Override
    public MagnetTempleteConfig getMagnetConfig(String category) {
        return configs.get(category);
    }

    @Override
    public List<Map<String, Object>> getIconTypeStyles(String category) {
        return new ArrayList<Map<String, Object>>();
    }

    @Override
    public Map<String, String> getAllTpltempleteMap() {
        return new HashMap<String, String>(tpltempletes);
    }
}
