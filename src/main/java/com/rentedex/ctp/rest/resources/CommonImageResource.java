/*
 * Serves an image for GET commonImage/showImage, streaming its bytes straight to the servlet
 * response and returning null so the runtime adds no entity. Request parameters are parsed into
 * QueryParams, and their etag is checked first so a cached copy can end the call early.
 * ImageManager then resolves the file. A found file is sent as image/jpeg with an ETag and cache
 * lifetime from ImageConstants.cacheDate, and a missing file gives 404.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.common.image.ImageConstants;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.apps.common.image.manager.ImageManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

@Path("commonImage")
public class CommonImageResource extends BaseResource{
	private static final Log logger = CtpLogFactory.getLog(CommonImageResource.class);
	@Context
	private HttpServletRequest request;
	@Context
	private HttpServletResponse response;
    /**
     * Every image is labelled JPEG, whatever format the file actually has.
     */
    private static String imageContentType = "image/jpeg";
    private ImageManager imageManager = (ImageManager) AppContext.getBean("imageManager");

    @GET
    @Produces("application/octet-stream")
    @Path("showImage")
    @RestInterfaceAnnotation
    public Response showImage() throws BusinessException {
        QueryParams queryParams = QueryParams.of(request);
        //验证是否用缓存数据
        String  etag =queryParams.etag();
        try {
            // When checkEtag returns true, the method stops before any file lookup; whatever is
            // written in that case is left to WebUtil.
            if (WebUtil.checkEtag(request, response, etag)) {
                return null;
            }
        } catch (IOException e) {
            // An IO failure during the cache check is only logged, and the image is then served
            // normally.
            logger.error("读取缓存信息出问题", e);
        }
        File file = null;
        try {
            // Any lookup failure is logged and leaves file null, so it ends in the 404 branch.
            file = imageManager.getImage(queryParams);
        } catch (Exception e) {
            logger.error("获取文件出现不可预料的错误", e);
        }
        if(file != null){
            FileInputStream in = null;
            OutputStream out = null;
            try {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, ImageConstants.cacheDate.intValue()/1000);
                response.setContentType(imageContentType);
                WebUtil.writeETag(request, response, etag, ImageConstants.cacheDate);
                in = new FileInputStream(file);
                out = response.getOutputStream();
                CoderFactory.getInstance().download(in, out);
            }catch (Exception e){
                // A client abort is matched by simple class name, so no container class is needed.
                // It is neither logged nor given status 500.
                if(!"ClientAbortException".equals(e.getClass().getSimpleName())){
                    logger.error("显示图片出错",e);
                    response.setStatus(500);
                }
            }finally {
                // Both streams are closed on every path, and closing the output stream completes
                // the servlet response.
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }else {
            response.setStatus(404);
            logger.info("没有找到图片文件返回404,id="+queryParams.id()+" handler:"+queryParams.handlerName());
        }
        return null;
    }

}
