/*
 * Takes a JSON array of request maps, each naming a code source by codeId and codeType, writes an
 * "options" map of value-to-text pairs into each map, and returns the same parsed structure. If
 * codeType is "java", an enum that implements EnumsCode supplies its constants, while a class that
 * implements CustomCode builds the map itself, cached per distinct parameters within one call. Any
 * other codeType is looked up as an enum through the injected EnumManager, so setEnumManagerNew
 * must be called first. selectCode renders the result of select as JSON text.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.code.CustomCode;
import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.util.json.model.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;

public class CTPCodeManagerImpl
  implements CTPCodeManager
{
  private EnumManager enumManagerNew;

  public Object select(String jsonStr)
    throws BusinessException
  {
    try
    {
      Object jsonData = JSONUtil.parseJSONString(jsonStr);
      if (!(jsonData instanceof List)) {
        throw new BusinessException("非法的请求数据格式！");
      }
      List<?> data = (List) jsonData;
      Map<Object, Map> cache = new HashMap<Object, Map>();
      for (int i = 0; i < data.size(); ++i) {
        // Each array element must be a map, or the cast fails and is wrapped below as a
        // BusinessException.
        Map dmap = (Map)data.get(i);
        LinkedMap map = new LinkedMap();
        Iterator<?> keyIte = dmap.keySet().iterator();
        while (keyIte.hasNext()) {
          String key = (String)keyIte.next();
          // Keys and values are trimmed, and values become strings through String.valueOf, so a
          // JSON null becomes "null" and a number becomes its text. Because putAll adds the
          // trimmed keys, " codeId " is also readable as "codeId".
          map.put(key
            .trim(), String.valueOf(dmap.get(key)).trim());
        }
        dmap.putAll(map);
        String codeTypeStr = (String)dmap.get("codeType");
        String codeIdStr = (String)dmap.get("codeId");
        String valueType = "";
        String codeIdType = "";
        String showLevel = "";
        if (dmap.containsKey("valueType")) {
          valueType = (String)dmap.get("valueType");
        }
        if (dmap.containsKey("codeIdType")) {
          codeIdType = (String)dmap.get("codeIdType");
        }
        if (dmap.containsKey("showLevel")) {
          showLevel = (String)dmap.get("showLevel");
        }
        // A map without codeId is left without options.
        if (codeIdStr == null)
          continue;
        Map option;
        if ("java".equals(codeTypeStr)) {
          option = new LinkedHashMap();

          // Loads the class without running its static initialisers.
          Class cls = Class.forName(codeIdStr, false, CTPCodeManagerImpl.class.getClassLoader());
          Class[] intClses = cls.getInterfaces();

          boolean isCode = false;
          boolean isCustomCode = false;
          // getInterfaces lists only directly declared interfaces, so an inherited EnumsCode or
          // CustomCode is not detected.
          for (Class intCls : intClses) {
            if (intCls.equals(EnumsCode.class)) {
              isCode = true;

              break;
            }if (intCls.equals(CustomCode.class)) {
              isCustomCode = true;

              break;
            }
          }

          // A java class that is neither an EnumsCode enum nor a CustomCode keeps the empty map
          // created above.
          if ((isCode) && (cls.isEnum())) {
            String excludes = (String)dmap.get("excludes");
            List excludesList = null;
            if (Strings.isNotBlank(excludes))
            {
              // For example, "A, B,,C" gives [A, B, C]; blank pieces are skipped.
              String[] excludeArray = excludes.split(",");
              excludesList = new ArrayList();
              for (String excludeKey : excludeArray) {
                if (Strings.isNotBlank(excludeKey))
                  excludesList.add(excludeKey.trim());
              }
            }
            // The plugin filter applies only to ModuleType when activePlugin is the text "true".
            boolean isModuleTypeActivePlugin = (cls
              .equals(ModuleType.class)) && 
              ("true".equals(dmap.get("activePlugin")));

            Enum[] enums = ((Enum[])cls.getEnumConstants());
            EnumsCode enuCode;
            for (Enum em : enums) {
              if (isModuleTypeActivePlugin)
              {
                boolean match = false;
                // A constant is kept only if its name equals a plugin id, ignoring case.
                for (String pluginId : SystemEnvironment.getPluginIds()) {
                  if (!pluginId.equalsIgnoreCase(em.name()))
                    continue;
                  match = true;

                  break;
                }

                if (!match)
                {
                  continue;
                }
              }
              enuCode = (EnumsCode)em;
              // Excludes are compared with getValue(), not with the constant name.
              if ((null != excludesList) && (excludesList.contains(enuCode.getValue())))
              {
                continue;
              }
              option.put(enuCode.getValue(), enuCode.getText());
            }
          }
          else if (isCustomCode) {
            // The cache key is a copy of the request without eleid and defaultValue, so maps that
            // differ only in those fields share one getCodesMap result.
            Object cacheKey = new HashMap();
            for (String ckey : (Set<String>) dmap.keySet()) {
              if ((!("eleid"
                .equals(ckey))) && (!("defaultValue".equals(ckey))))
              {
                ((Map)cacheKey).put(ckey, dmap.get(ckey));
              }
            }
            if (cache.containsKey(cacheKey)) {
              option = cache.get(cacheKey);
            } else {
              // A new instance is made once for each distinct key; this needs an accessible
              // no-argument constructor.
              CustomCode customCode = (CustomCode)cls.newInstance();
              option = customCode.getCodesMap((Map)cacheKey);
              cache.put(cacheKey, option);
            }
          }
        }
        else {
          option = new LinkedHashMap();
          // The id is first found by property code. If codeIdType is "id", codeId is parsed as a
          // number instead, so codeId "123" gives 123; a parse failure keeps the id already found.
          Long id = this.enumManagerNew.getEnumIdByProCode(codeIdStr);
          if ("id".equals(codeIdType)) {
            try
            {
              id = Long.valueOf(codeIdStr); } catch (Exception e) {
            }
          }
          // A null id leaves the options map empty.
          if (id != null) {
            boolean isQuery = "true".equals(dmap.get("query"));

            List<CtpEnumItem> items = new UniqueList<CtpEnumItem>();
            // showLevel "first" takes first-level items, "last" takes last-level items, and any
            // other value takes all items.
            if ("first".equals(showLevel))
            {
              items = this.enumManagerNew
                .getFirstLevelItemsByEmumId(id);
            }
            else if ("last".equals(showLevel)) {
              items = this.enumManagerNew.getLastCtpEnumItem(id);
            } else {
              items = this.enumManagerNew.getEmumItemByEmumId(id);
            }
            for (CtpEnumItem item : items) {
              // In query mode an item is kept only if its outputSwitch is 1; otherwise it is kept
              // only if its state is 1.
              if (((isQuery) && 
                (!(Strings.equals(item.getOutputSwitch(), Integer.valueOf(1)))
                )) || 
                ((!(isQuery
                )) && 
                (!(Strings.equals(item.getState(), Integer.valueOf(1))))))
              {
                continue;
              }
              String text = item.getShowvalue();
              // When the i18n flag is 1, the stored show value is used as a resource key.
              if (Strings.equals(item.getI18n(), Integer.valueOf(1))) {
                text = ResourceUtil.getString(text);
              }
              // valueType "enumId" keys options by item id; otherwise they are keyed by enum
              // value.
              if ("enumId".equals(valueType)) {
                option.put(item.getId().toString(), text);
              } else
                option.put(item.getEnumvalue(), text);
            }
          }
        }
        // Writing into the original map puts options in the structure returned below.
        dmap.put("options", option);
      }
      return jsonData;
    } catch (BusinessException e) {
      // A BusinessException is rethrown unchanged; any other failure, such as an unknown class, is
      // wrapped.
      throw e;
    } catch (Exception e) {
      throw new BusinessException(e);
    }
  }

  public String selectCode(String jsonStr)
    throws BusinessException
  {
    // Renders the same structure that select returns.
    JSONValue jdata = JSONValue.decorate(select(jsonStr));
    return jdata.render(false);
  }

  public EnumManager getEnumManagerNew()
  {
    return this.enumManagerNew;
  }

  public void setEnumManagerNew(EnumManager enumManager) {
    this.enumManagerNew = enumManager;
  }
}
