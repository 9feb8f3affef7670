/*
 * Supplies the weather portlet section, which has no header and takes parameters. projection
 * copies the fragment id, ordinal, coordinates, space id, city and province from the preference
 * map into a WeatherTemplete. It then picks a city name through getCityNameFromPreference and
 * attaches the Weather that weatherAreaInfoManager returns for that city. getHeight takes the
 * height from the preference, else from the default of a height reference among the section
 * properties, else 77. weatherAreaInfoManager must be injected through its setter before
 * projection runs.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.WeatherTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.portal.weather.manager.WeatherAreaInfoManager;
import com.rentedex.ctp.portal.weather.po.Weather;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeatherSection extends BaseSectionImpl {
    private static final Log log = LogFactory.getLog(WeatherSection.class);

    private WeatherAreaInfoManager weatherAreaInfoManager;

    public WeatherAreaInfoManager getWeatherAreaInfoManager() {
        return weatherAreaInfoManager;
    }

    public void setWeatherAreaInfoManager(WeatherAreaInfoManager weatherAreaInfoManager) {
        this.weatherAreaInfoManager = weatherAreaInfoManager;
    }

    @Override
    public String getId() {
        return "weatherSection";
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        // The resolve function is fixed, so every preference map renders with the same
        // weatherTemplete function.
        return "weatherTemplete";
    }

    @Override
    public String getBaseName() {
        return ResourceUtil.getString("section.name.weather.label");
    }

    @Override
    public String getName(Map<String, String> preference) {

        return this.getBaseName();
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    @Override
    public boolean isNoHeaderSection() {
        return true;
    }

    @Override
    public boolean hasParam() {
        return true;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
        String ordinal = preference.get(PortletPropertyContants.PropertyName.ordinal.name());
        String fragmentId = preference.get(PortletPropertyContants.PropertyName.entityId.name());
        WeatherTemplete w = new WeatherTemplete();
        w.setFragmentId(fragmentId);
        w.setOrdinal(ordinal);
        w.setX(preference.get("x"));
        w.setY(preference.get("y"));

        w.setSpaceId(preference.get("spaceId"));
        w.setCity(preference.get("city"));
        w.setProv(preference.get("prov"));
        log.debug("preference：" + preference);
        String defaultCityName = getCityNameFromPreference(preference);
        if (Strings.isNotBlank(defaultCityName)) {
            // The lookup runs on every projection, and whatever the manager returns is set on the
            // template unchanged.
            Weather weather = weatherAreaInfoManager.getWeatherByCityName(defaultCityName);
            w.setWeather(weather);
        }

        w.setScrolling("no");

        return w;
    }

    /**
     * Picks the city from the cityName preference, using 北京 when it is blank, and URL-decodes it
     * as UTF-8. A non-empty city preference then replaces that name and is not decoded. Example:
     * cityName "New%20York" with no city gives "New York", while city "Paris" gives "Paris". If
     * decoding throws, the error is logged and the undecoded name is returned.
     */
    private String getCityNameFromPreference(Map<String, String> preference) {
        String cityName = preference.get("cityName");
        if (Strings.isBlank(cityName))
            cityName = "北京";

        try {
            if (Strings.isNotBlank(cityName)) {
                cityName = URLDecoder.decode(cityName, "utf-8");
            }
            // 优先使用 preference 中的 city
            if (preference.get("city") != null && !"".equals(preference.get("city")))
                cityName = preference.get("city");

            // Covers a city value made only of whitespace, and a name that decodes to blank, such
            // as "%20".
            if (Strings.isBlank(cityName)) {
                cityName = "北京";
            }
        } catch (Throwable e) {
            log.error("", e);
        }
        return cityName;
    }

    @Override
    public int getHeight(Map<String, String> preference) {
        String heightStr = preference.get(PortletPropertyContants.PropertyName.height.name());
        // 77 is the fallback when neither the preference nor a height reference yields a number.
        int height = 77;
        // isDigits is false for null, empty or signed text, so only plain digit strings such as
        // "120" are parsed here.
        if(NumberUtils.isDigits(heightStr)){
            height = Integer.parseInt(heightStr);
        }else{
            List<SectionProperty> properties = this.getProperties();
            if(Strings.isNotEmpty(properties)){
                for(SectionProperty property:properties){
                    for (SectionReference refs:property.getReference()) {
                        String name=refs.getName();
                        String defaultValue=refs.getDefaultValue();
                        if("height".equals(name)) {
                            try {
                                height = Integer.parseInt(defaultValue);
                            }catch (Throwable e){
                                log.error("",e);
                            }
                            // break leaves only the reference loop, and the outer loop keeps
                            // going, so a height reference in a later property overrides an
                            // earlier one. A default that fails to parse is logged, and the height
                            // keeps its previous value, e.g. 77.
                            break;
                        }
                    }
                }
            }
        }
        return height;
    }
}
