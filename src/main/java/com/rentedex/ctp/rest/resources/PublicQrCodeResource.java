/*
 * Resolves a stored public QR code id to a mobile (H5) URL. It looks up the code record, parses
 * its optional JSON link parameters, and hands them to a manager chosen by the code's category.
 * That manager decides whether the code may still be used and builds the URL. Each failure path
 * (missing id, unknown code, no category manager, canUse false) returns the same failure message.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.publicqrcode.manager.PublicQrCodeDataManager;
import com.rentedex.ctp.common.publicqrcode.manager.PublicQrCodeManager;
import com.rentedex.ctp.common.publicqrcode.po.PublicQrCodePO;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("publicQrCode")
public class PublicQrCodeResource extends BaseResource {
    private PublicQrCodeManager publicQrCodeManager;
     
    /**
     * Looks up the manager bean on first use and keeps it in the field for later calls.
     */
    public PublicQrCodeManager getPublicQrCodeManager(){
        if(publicQrCodeManager==null){
            publicQrCodeManager = (PublicQrCodeManager)AppContext.getBean("publicQrCodeManager");
        }
        return publicQrCodeManager;
    }
     
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("h5Url/{qrCodeId}")
	public Response getH5Url(@PathParam("qrCodeId") Long qrCodeId) throws BusinessException {
		if(qrCodeId==null){
			return fail("二维码已失效");
		}
		Map<String,String> map = new HashMap<String,String>();
		PublicQrCodePO publicQrCodePO = this.getPublicQrCodeManager().getPublicQrCode(qrCodeId);
		if (publicQrCodePO == null){
			return fail("二维码已失效");
		}else{
			Map<String, String> params = null;
			// A blank link-params string leaves params null, so the category manager receives null
			// rather than an empty map.
			if(Strings.isNotBlank(publicQrCodePO.getLinkParams())){
				params = JSONUtil.parseJSONString(publicQrCodePO.getLinkParams(),Map.class);
			}
			PublicQrCodeDataManager manager = this.getPublicQrCodeManager().getPublicQrCodeDataManager(publicQrCodePO.getCategory());
			// canUse is checked before getH5Url, so no URL is built for a code its manager
			// rejects.
			if(manager!=null && manager.canUse(publicQrCodePO.getObjectId(),params)){
				String h5Url = manager.getH5Url(publicQrCodePO.getObjectId(), params);
				map.put("category", publicQrCodePO.getCategory());
				map.put("h5Url", h5Url);
				// The response carries both the category and the URL, e.g. {"category": ...,
				// "h5Url": ...}.
				return success(map);
			}else{
				return fail("二维码已失效");
			}
		}
	}
}
