/*
 * Supplies the shortcut portlet section. projection fetches the personal shortcut groups named by
 * the source_value preference, drops groups that have no shortcuts, and builds a MagnetTemplete.
 * transTempletePreference fills that template's property map from the stored shortcut property
 * JSON, falling back to defaults. The shortcutStyle in that map selects the template function from
 * magnettempleteManager. For the avatarShortcutWeather style it also adds weather for a city
 * chosen by getCityNameFromPreference. The managers must be injected through their setters before
 * projection or getResolveFunction runs.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.magnettemplete.manager.MagnettempleteManager;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;
import com.rentedex.ctp.portal.portlet.manager.PortletManager;
import com.rentedex.ctp.portal.portlet.manager.ShortCutManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MagnetTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.portal.weather.manager.WeatherAreaInfoManager;
import com.rentedex.ctp.portal.weather.po.Weather;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShortCutSection extends BaseSectionImpl {
    private static Log logger = LogFactory.getLog(ShortCutSection.class);

    public SpaceManager spaceManager;

    public PortletManager portletManager;

    public ShortCutManager shortCutManager;
    private WeatherAreaInfoManager weatherAreaInfoManager;
    private MagnettempleteManager magnettempleteManager;

    public MagnettempleteManager getMagnettempleteManager() {
        return magnettempleteManager;
    }

    public void setMagnettempleteManager(MagnettempleteManager magnettempleteManager) {
        this.magnettempleteManager = magnettempleteManager;
    }

    public void setWeatherAreaInfoManager(WeatherAreaInfoManager weatherAreaInfoManager) {
        this.weatherAreaInfoManager = weatherAreaInfoManager;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setPortletManager(PortletManager portletManager) {
        this.portletManager = portletManager;
    }

    public void setShortCutManager(ShortCutManager shortCutManager) {
        this.shortCutManager = shortCutManager;
    }

    @Override
    public String getId() {
        return "shortCutSection";
    }

    @Override
    public String getBaseName() {
        return ResourceUtil.getString("section.name.shortcut.label");
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {

        // Here the style comes from the preference map, with icon as default. projection instead
        // takes it from the stored shortcut properties, so the two paths can pass different styles
        // to getTpltemplte.
        String shortcutstyle = ParamUtil.getString(preference, "shortcutStyle", "icon");
        return magnettempleteManager.getTpltemplte(getId(), shortcutstyle);

    }

    @Override
    public String getName(Map<String, String> preference) {
        return SectionUtils.getSectionName(this.getBaseName(), preference);
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    public Long getLastModify(Map<String, String> preference) {
        // 返回本次登录的毫秒数
        return AppContext.getCurrentUser().getLoginTimestamp().getTime();
    }

    @Override
    public boolean isNoHeaderSection() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
        MagnetTemplete t = new MagnetTemplete();
        // source_value names the stored shortcut setting; an empty value leaves
        // transTempletePreference on its defaults.
        String sourceString = ParamUtil.getString(preference, "source_value", "");
        // entityId 必须是数字
        Long.valueOf(preference.get(PortletPropertyContants.PropertyName.entityId.name()));
        String sectionUuids = preference.get(PortletPropertyContants.PropertyName.sectionUuids.name());
        // Falls back to the panelId preference when sectionUuids is blank; the value ends up in
        // the property map under sectionUuids.
        if (Strings.isBlank(sectionUuids)) {
            sectionUuids = preference.get(PortletPropertyContants.PropertyName.panelId.name());
        }
        List<ShortCutGroupBo> groupList = shortCutManager.getSelectedPortletLayouts(sourceString, "personal");
        /**过滤没有快捷方式的分组*/
        List<ShortCutGroupBo> groupCheckList = new ArrayList<ShortCutGroupBo>();
        // A null or empty group list gives an empty data list, and groups whose portlet list is
        // null or empty are left out.
        if (groupList != null && groupList.size() > 0) {
            for (ShortCutGroupBo shortCutGroupBo : groupList) {
                List<ImagePortletLayout> portlets = shortCutGroupBo.getPortlets();
                if (portlets != null && portlets.size() > 0) {
                    groupCheckList.add(shortCutGroupBo);
                }
            }
        }
        // Must run before the style is read below, because it replaces the template's property map
        // with one that always holds shortcutStyle.
        transTempletePreference(t, sourceString);

        String shortcutStyleStr = "";
        Object shortCutStyle = t.getPropertyMap().get("shortcutStyle");
        if (shortCutStyle != null && shortCutStyle instanceof String) {
            shortcutStyleStr = shortCutStyle.toString();
        }
        // Only the avatarShortcutWeather style gets weather, city and prov entries. city and prov
        // are copied from the preference even when they are null.
        if ("avatarShortcutWeather".equals(shortcutStyleStr)) {
            String defaultCityName = getCityNameFromPreference(preference);
            if (Strings.isNotBlank(defaultCityName)) {
                Weather weather = weatherAreaInfoManager.getWeatherByCityName(defaultCityName);
                t.getPropertyMap().put("weather", weather);
            }
            t.getPropertyMap().put("city", preference.get("city"));
            t.getPropertyMap().put("prov", preference.get("prov"));
        }

        // The resolve function follows the stored style, e.g. "image" or the default "icon", not
        // the shortcutStyle preference.
        String tplTemplete = magnettempleteManager.getTpltemplte(getId(), shortcutStyleStr);

        t.setCustomizeResolveFunction(tplTemplete);
        t.getPropertyMap().put("sourceValue", sourceString);
        t.getPropertyMap().put("sectionUuids", sectionUuids);
        t.getPropertyMap().put("data", groupCheckList);
        return t;
    }

    /**
     * Each palette string lists eight colours three times, 24 semicolon-terminated entries. The
     * whole string goes into iconBackGroundColor when iBGCType is 0, 1 or 2.
     */
    private static String color0 = "#64d0c6;#1f85ec;#5246c5;#ff6d68;#26a3ed;#f9b954;#24bde3;#00d58b;#64d0c6;#1f85ec;#5246c5;#ff6d68;#26a3ed;#f9b954;#24bde3;#00d58b;#64d0c6;#1f85ec;#5246c5;#ff6d68;#26a3ed;#f9b954;#24bde3;#00d58b;";
    private static String color1 = "#5484ff;#aa5fb9;#f83c7b;#3598dc;#3755a4;#36c6d3;#f1c40f;#6c9ad4;#5484ff;#aa5fb9;#f83c7b;#3598dc;#3755a4;#36c6d3;#f1c40f;#6c9ad4;#5484ff;#aa5fb9;#f83c7b;#3598dc;#3755a4;#36c6d3;#f1c40f;#6c9ad4;";
    private static String color2 = "#53d192;#32c5d2;#a979d1;#ff916e;#1ba39c;#43d7b9;#f6b95e;#5bce6b;#53d192;#32c5d2;#a979d1;#ff916e;#1ba39c;#43d7b9;#f6b95e;#5bce6b;#53d192;#32c5d2;#a979d1;#ff916e;#1ba39c;#43d7b9;#f6b95e;#5bce6b;";

    @SuppressWarnings("unchecked")
    private void transTempletePreference(MagnetTemplete t, String sourceValue) {
        Map<String, Object> map = new HashMap<String, Object>();
        String shortcutStyle = "icon";
        String showName = "0";
        String iconStyle = "lineStyle";
        String iconType = "0";
        String borderRadius = "5";
        String iconSize = "small";
        String iBGCType = "0";
        String customIBGColor = "#00f";
        String iconBackGroundColor = "#00f";
        String iconColor = "#fff";
        String fontColor = "#000";
        String groupStyle = "1";
        String groupLabelColor = "#49A4EA";
        String groupLableFontColor = "#ffffff";
        String imageShowType = "scalingAdaptive";
        if (Strings.isNotBlank(sourceValue) && sourceValue.indexOf("|") == -1) {
            String pro = shortCutManager.getShortCutPropertyById(sourceValue);
            if (Strings.isNotBlank(pro)) {
                Map<String, Object> property = (Map<String, Object>) JSONUtil.parseJSONString(pro);
                if (null != property) {
                    Set<String> propertyKeys = property.keySet();
                    for (String propertyKey : propertyKeys) {
                        Object propertyValue = property.get(propertyKey);
                        if (propertyValue instanceof String) {
                            map.put(propertyKey, propertyValue.toString());
                        }
                    }
                }
                String alignStyle = (String) map.get("alignStyle");
                String maxColNum = (String) map.get("maxColNum");
                // A tiling layout without maxColNum gets 8 columns; other alignments are left as
                // they are.
                if (Strings.isNotBlank(alignStyle) && "tiling".equals(alignStyle) && Strings.isBlank(maxColNum)) {
                    map.put("maxColNum", "8");
                }
                shortcutStyle = ParamUtil.getString(property, "shortcutStyle", "icon");
                showName = ParamUtil.getString(property, "showName", "0");
                iconStyle = ParamUtil.getString(property, "iconStyle", "lineStyle");
                iconType = ParamUtil.getString(property, "iconType", "0");
                borderRadius = ParamUtil.getString(property, "borderRadius", "5");
                iconSize = ParamUtil.getString(property, "iconSize", "small");
                iBGCType = ParamUtil.getString(property, "iBGCType", "0");
                customIBGColor = ParamUtil.getString(property, "customIBGColor", "#00f");
                iconBackGroundColor = ParamUtil.getString(property, "iconBackGroundColor", "#00f");
                iconColor = ParamUtil.getString(property, "iconColor", "#fff");
                fontColor = ParamUtil.getString(property, "fontColor", "#000");
                groupStyle = ParamUtil.getString(property, "groupStyle", "1");
                groupLabelColor = ParamUtil.getString(property, "groupLabelColor", "#49A4EA");
                groupLableFontColor = ParamUtil.getString(property, "groupLableFontColor", "#ffffff");
                imageShowType = ParamUtil.getString(property, "imageShowType", "scalingAdaptive");
            }
        }
        map.put("shortcutStyle", shortcutStyle);
        // The image style writes showName, groupStyle and imageShowType. Every other style writes
        // the icon keys and the group colour keys instead.
        if ("image".equals(shortcutStyle)) {
            map.put("showName", showName);
            map.put("groupStyle", groupStyle);
            map.put("imageShowType", imageShowType);
        } else {
            map.put("iconStyle", iconStyle);
            map.put("iconType", iconType);
            map.put("borderRadius", borderRadius);
            map.put("iconSize", iconSize);
            String colorStrs = "#00f";
            // Example: iBGCType "3" with iconBackGroundColor "#00f" and customIBGColor "#abc"
            // gives "#abc". A non-default iconBackGroundColor such as "#123" wins over the custom
            // colour. Any type other than 0 to 3 keeps "#00f".
            if ("0".equals(iBGCType)) {
                colorStrs = color0;
            } else if ("1".equals(iBGCType)) {
                colorStrs = color1;
            } else if ("2".equals(iBGCType)) {
                colorStrs = color2;
            } else if ("3".equals(iBGCType)) {
                if (!"#00f".equals(iconBackGroundColor)) {
                    colorStrs = iconBackGroundColor;
                } else {
                    colorStrs = customIBGColor;
                }
            }
            map.put("iconBackGroundColor", colorStrs);
            map.put("iconColor", iconColor);
            map.put("fontColor", fontColor);
            map.put("groupStyle", groupStyle);
            map.put("groupLabelColor", groupLabelColor);
            map.put("groupLableFontColor", groupLableFontColor);
            // Icon type 0 forces borderRadius to "100", overriding any configured or default
            // radius.
            if ("0".equals(iconType)) {
                map.put("borderRadius", "100");
            }
        }

        // The new map replaces whatever property map the template held, so projection adds its own
        // entries only after this call.
        t.setPropertyMap(map);
    }

    /**
     * Returns the URL-decoded cityName preference, or 北京 when it is blank; a non-empty city
     * preference replaces it without decoding. Example: cityName "New%20York" with no city gives
     * "New York". A decoding error is logged, and the name is returned undecoded.
     */
    private String getCityNameFromPreference(Map<String, String> preference) {
        String cityName = preference.get("cityName");

        if (Strings.isBlank(cityName))
            cityName = "北京";

        try {
            if (Strings.isNotBlank(cityName)) {
                cityName = URLDecoder.decode(cityName, "utf-8");
            }

            if (preference.get("city") != null && !"".equals(preference.get("city")))
                cityName = preference.get("city");

            // Catches a city made only of whitespace, and a name that decodes to blank.
            if (Strings.isBlank(cityName)) {
                cityName = "北京";
            }
        } catch (Throwable e) {
            logger.error("", e);
        }
        return cityName;
    }

}
