package com.rentedex.ctp.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 插件开关页可显示的插件：PluginConstant 各分类里的插件。
 */
public class PluginConstants {

    public static final List<String> plugins4Show;

    static {
        List<String> ids = new ArrayList<String>();
        for (List<String> category : new List[] { PluginConstant.culture, PluginConstant.coordination, PluginConstant.HR,
                PluginConstant.knowledge, PluginConstant.report, PluginConstant.map, PluginConstant.nc, PluginConstant.u8,
                PluginConstant.eas, PluginConstant.zx, PluginConstant.other }) {
            ids.addAll(category);
        }
        plugins4Show = Collections.unmodifiableList(ids);
    }
}
