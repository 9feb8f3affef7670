package com.rentedex.ctp.portal.magnettemplete.manager;

import com.rentedex.ctp.portal.magnettemplete.MagnetTempleteConfig;
import java.util.List;
import java.util.Map;

public interface MagnettempleteManager {

    void init();

    String getTpltemplte(String arg0, String arg1);

    List<String> getPcMagnetTempleteList();

    List<String> getMobileMagnetTempleteList();

    MagnetTempleteConfig getMagnetConfig(String arg0);

    List<Map<String, Object>> getIconTypeStyles(String arg0);

    Map<String, String> getAllTpltempleteMap();

}
