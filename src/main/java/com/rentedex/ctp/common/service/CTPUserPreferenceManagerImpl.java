/*
 * Saves preferences into the current user's customize JSON and then resets the user's etag random.
 * All grid preferences share one "grid_pref" map keyed by grid id, while each module's print
 * preference is stored under its own key.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.HashMap;
import java.util.Map;

public class CTPUserPreferenceManagerImpl
  implements CTPUserPreferenceManager
{
  public void saveGridPreference(String gridId, Map pref)
    throws BusinessException
  {
    User user = AppContext.getCurrentUser();
    Map gridPref = (Map)user.getCustomizeJson("grid_pref");
    // When no map exists, a new one is started; preferences already stored for other grids are
    // kept.
    if (gridPref == null) gridPref = new HashMap();
    gridPref.put(gridId, pref);
    user.setCustomizeJson("grid_pref", gridPref);
    user.resetEtagRandom();
  }

  public void savePrintPreference(String moduleId, Map pref)
    throws BusinessException
  {
    User user = AppContext.getCurrentUser();
    // For example, moduleId "12" gives the key "print_pref_12", which holds a map with that same
    // key pointing to pref.
    String printKey = "print_pref_" + moduleId;
    Map printPref = (Map)user.getCustomizeJson(printKey);
    if (printPref == null) printPref = new HashMap();
    printPref.put(printKey, pref);
    user.setCustomizeJson(printKey, printPref);
    user.resetEtagRandom();
  }
}
