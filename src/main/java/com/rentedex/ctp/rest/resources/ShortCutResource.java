/*
 * Exposes JSON REST endpoints under the shortcut path for mobile tiles. The two GET routes return
 * the same tiles for a sourceValue, taken either from the path or from the query string.
 * saveShortCut stores the tile groups and then links the saved tile id to a space. tipNumber
 * returns counts for a set of portlet keys. Both managers are fetched from the application context
 * on first use and kept in fields. The tile config must be saved before the space update, because
 * the space update needs the id that the save returns.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.mobile.manager.MobilePortalManager;
import com.rentedex.ctp.portal.portlet.manager.ShortCutManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("shortcut")
@Produces({ MediaType.APPLICATION_JSON })
public class ShortCutResource extends BaseResource {
    private static final Log log = LogFactory.getLog(ShortCutResource.class);

    private ShortCutManager   shortCutManager;

    // Looks the bean up only while the field is null, so later calls reuse the cached instance.
    public ShortCutManager getShortCutManager() {
        if(shortCutManager == null){
            shortCutManager = (ShortCutManager) AppContext.getBean("shortCutManager");
        }
        return shortCutManager;
    }

	private MobilePortalManager mobilePortalManager;
	
	public MobilePortalManager getMobilePortalManager() {
		if(mobilePortalManager == null){
			mobilePortalManager = (MobilePortalManager) AppContext.getBean("mobilePortalManager");
		}
		return mobilePortalManager;
	}

	/**
	 * 获取移动端磁贴
	 * @return
	 * @throws BusinessException
	 */
	@GET
	@Path(value="portlets/{sourceValue}")
	public Response getShortCutByEntityId(@PathParam("sourceValue") String sourceValue) throws BusinessException {
		return ok(getShortCutManager().getMobileShortCut(sourceValue));
	}

	@GET
	@Path(value="portlets")
	public Response getShortCutDataByEntityId(@QueryParam("sourceValue") String sourceValue) throws BusinessException {
		return ok(getShortCutManager().getMobileShortCut(sourceValue));
	}

    @SuppressWarnings("unchecked")
	@POST
	@Path(value = "saveShortCut")
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response saveShortCut(Map<String, Object> params) throws BusinessException {
		Long spaceId = ParamUtil.getLong(params, "spaceId");
		Long entityId = ParamUtil.getLong(params, "entityId");
		String sourceValue = ParamUtil.getString(params, "sourceValue");
		// This cast checks only that groupList is a List; the maps inside it are not checked here.
		List<Map<String, Object>> shortcutJson = (List<Map<String, Object>>) params.get("groupList");
		Map<String, Object> property = new HashMap<String, Object>();
		//更新磁贴属性
		if (Strings.isNotBlank(sourceValue) && sourceValue.indexOf("|") == -1) {
			String pro = getShortCutManager().getShortCutPropertyById(sourceValue);
			if (Strings.isNotBlank(pro)) {
				property = (Map<String, Object>) JSONUtil.parseJSONString(pro);
			}
		}
		String result = "";
		//更新磁贴信息
		String shortCutId = getShortCutManager().saveShortCutConfig(sourceValue, "m3mobile", shortcutJson, property);
		// A blank id means the save failed, so the space is not updated and status 500 is returned
		// with an empty result.
		if (Strings.isBlank(shortCutId)) {
			return success(result, "磁贴数据保存失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
        // Only a BusinessException from the space update is turned into a 500 response; any other
        // exception propagates out of the method.
        try {
            result = getMobilePortalManager().updataMobileShortCut(spaceId, entityId, shortCutId);
        } catch (BusinessException e) {
            return success(result, "磁贴更新空间数据失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

		return success(result, "", 200);
	}

    @POST
    @Path(value = "tipNumber")
    @Consumes({ MediaType.APPLICATION_JSON })
    public Response getPortletTipNumber(Map<String, Object> params) throws BusinessException {
    	String portletKeys = ParamUtil.getString(params, "portletKeys");
    	String entityId = ParamUtil.getString(params, "entityId");
    	// entityId falls back to 0 when it is blank or when Strings.isDigits rejects it. A digit
    	// string too long for a long makes Long.valueOf throw.
    	Long entityIdNum = 0L;
    	if (Strings.isNotBlank(entityId) && Strings.isDigits(entityId)) {
    		entityIdNum = Long.valueOf(entityId);
    	}
    	// Blank portletKeys returns status 500 before the manager is called.
    	if (Strings.isBlank(portletKeys)) {
    		return success("", "磁贴数获取失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    	String dataJson = getShortCutManager().getPortletTipNumber(portletKeys, entityIdNum);
    	return success(dataJson, "", 200);
    }

}
