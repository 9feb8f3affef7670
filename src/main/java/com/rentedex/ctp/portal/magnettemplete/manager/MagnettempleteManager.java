package com.rentedex.ctp.portal.magnettemplete.manager;

import com.rentedex.ctp.portal.magnettemplete.MagnetTempleteConfig;
import java.util.List;
import java.util.Map;

public interface MagnettempleteManager {

    void init();

    String getTpltemplte(String sectionId, String stylevalue);

    List<String> getPcMagnetTempleteList();

    List<String> getMobileMagnetTempleteList();

    MagnetTempleteConfig getMagnetConfig(String category);

    List<Map<String, Object>> getIconTypeStyles(String category);

    Map<String, String> getAllTpltempleteMap();

}
