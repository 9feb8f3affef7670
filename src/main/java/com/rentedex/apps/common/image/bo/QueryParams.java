/*
 * Image request parameters, built only by of() since the constructor is private. Recognised keys
 * fill typed fields with range checks, a handler name is resolved to a handler object, and every
 * other key lands in a free-form map read through get and getString. targetFileName turns the
 * fields into the server cache file name and etag into a client cache tag.
 */
package com.rentedex.apps.common.image.bo;

import com.rentedex.apps.common.image.ImageConstants;
import com.rentedex.apps.common.image.handler.ImageHandlerInterface;
import com.rentedex.apps.common.image.utils.ImageUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询图片的参数
 */
public class QueryParams implements Serializable{

	private static final long serialVersionUID = 5112764160022524702L;
	
	/**
	 * Values used when the request omits a key: id -1, original size, 96 by 96, full quality and
	 * no scaling.
	 */
	private Long id = -1L;
	private String size = "original";
	private Integer height = 96;
	private Integer width = 96;
	
	//图片质量 0.0-1.0，1.0无损耗
	private Float quality = 1.0f;
	
	//缩放比例 0.0-2.0
	private Float scale = 1.0f;
	
	//指定的渲染器
	private String handlerName;
	/**
	 * Not serialised, so a deserialised copy keeps handlerName but has a null handler.
	 */
	private transient ImageHandlerInterface handler;
	
	// 其他普通参数
	private Map<String, Object> otherParams = new HashMap<>();

	private QueryParams() {
		
	}
	
	public Long id() {
		return id;
	}
	
	public String size() {
		return size;
	}
	
	/**
	 * Enum.valueOf throws IllegalArgumentException unless size is exactly a constant name, so
	 * "Original" fails.
	 */
	public ImageConstants.ImageSize sizeEnum() {
		return ImageConstants.ImageSize.valueOf(size);
	}


	public Integer height() {
		return height;
	}

	public Integer width() {
		return width;
	}
	
	public Float quality() {
		return quality;
	}
	
	public Float scale() {
		return scale;
	}

	public String handlerName() {
		return handlerName;
	}
	
	public ImageHandlerInterface handler() {
		return handler;
	}
	
	/**
	 * A blank name is stored but leaves any earlier handler in place.
	 */
	public void handlerName(String name) {
		this.handlerName = name;
		if(StringUtils.isNotBlank(handlerName)) {
			handler = ImageUtils.getHandler(handlerName);
		}
	}
	
	/**
	 * 指定参数对应的图片在服务器中的名称
	 * {id}_{size}_w{width}_h{height}_q{quality}
	 * @param specialKey 附加在名称末尾的标识，可为null
	 * @return 图片名称
	 */
	public String targetFileName(String specialKey) {
		// With id 5: custom, w 100, h 80, q 0.5 gives 5_custom_w100_h80_q50; resize, s 1.5, q 1.0
		// gives 5_resize_s150_q100; source gives just 5. Quality and scale are multiplied by 100
		// and cut to whole numbers.
		StringBuilder targetFileName = new StringBuilder();
        switch (ImageConstants.ImageSize.valueOf(size)) {
           case  source:
        	   targetFileName.append(id);
        	   break;

	       case original : 
	        	targetFileName.append(id).append("_").append(ImageConstants.ImageSize.original.name());
	    		// A null quality leaves the _q part out of the original name.
	    		if(quality != null) {
	    			//质量在这里乘以100，是为了容易看些
	            	Float q = quality * 100;
	            	targetFileName.append("_q").append(q.intValue());
	    		}
	    		break;
	       case custom:
           		Float q = quality * 100;
           		targetFileName.append(id);
           		targetFileName.append("_").append(ImageConstants.ImageSize.custom.name());
           		targetFileName.append("_w").append(width);
           		targetFileName.append("_h").append(height);
           		targetFileName.append("_q").append(q.intValue());
        	 break;

          case resize: 	
        	 Float rq = quality * 100;
        	 Float rs = scale * 100;
        	 targetFileName.append(id);
        	 targetFileName.append("_").append(ImageConstants.ImageSize.resize.name());
        	 targetFileName.append("_s").append(rs.intValue());
        	 targetFileName.append("_q").append(rq.intValue());
            break;

          case auto: 
        	 // The auto name carries no size or quality, so every auto request for one id maps to
        	 // the same file.
        	 targetFileName.append(id).append("_").append(ImageConstants.ImageSize.auto.name()).toString();
            break;

        	default:break;
        }
        if(specialKey != null) {
        	targetFileName.append("_").append(specialKey);
        }
		return targetFileName.toString();
	}
	
	/**
	 * 客户端缓存的HTTP ETAG,规则为：id_size_h_w_size_q
	 * @return
	 */
	public String etag() {
		// With the defaults and id 5 this gives 5_original_96_96_original_1.0; quality is written
		// by Float.toString and scale is not included.
		StringBuilder etage = new StringBuilder();
		etage.append(id);
		etage.append("_").append(size);
		etage.append("_").append(height);
		etage.append("_").append(width);
		etage.append("_").append(size);
		etage.append("_").append(quality);
        return etage.toString();
	}
	
    public Object get(String key){
        return otherParams.get(key);
    }

    /**
     * A present key returns its value even when that value is null; the default applies only to
     * absent keys.
     */
    public Object get(String key, String defaultValue){
        if(otherParams.containsKey(key)){
            return otherParams.get(key);
        }
        return defaultValue;
    }
    
    public String getString(String key){
        return (String) otherParams.get(key);
    }

    public String getString(String key, String defaultValue){
        if(otherParams.containsKey(key)){
            return (String) otherParams.get(key);
        }
        return defaultValue;
    }
	
    public void set(String key, Object value) {
        if (key == null) throw new IllegalArgumentException("key not be null");
        otherParams.put(key, value);
    }
    
    /**
     * Each parameter is handled on its own, so order does not matter. A non-numeric id, h, w, s or
     * q throws NumberFormatException.
     */
    public static QueryParams of(HttpServletRequest request) {
		QueryParams imgParams = new QueryParams();
		 Map<String, String[]> requestMap = request.getParameterMap();
        for (Map.Entry<String, String[]> param : requestMap.entrySet()){
            String key = param.getKey();
            String[] value = param.getValue();
            if("id".equals(key)){
            	imgParams.id = Long.valueOf(value[0]);
            	continue;
            }
            if("size".equals(key)){
            	imgParams.size = value[0];
            	continue;
            }
            if("h".equals(key)){
            	imgParams.height = Integer.parseInt(value[0]);
            	continue;
            }
            if("w".equals(key)){
            	imgParams.width = Integer.parseInt(value[0]);
            	continue;
            }
            if("s".equals(key)){
            	imgParams.scale = Float.valueOf(value[0]);
            	// Out-of-range scale falls back to 1.0 rather than being clamped: s=3 gives 1.0,
            	// not 2.0.
            	if(imgParams.scale < 0 || imgParams.scale > 2) {
            		imgParams.scale = 1.0f;
            	}
            	continue;
            }
            if("q".equals(key)){
            	imgParams.quality = Float.valueOf(value[0]);
            	// Quality works the same way: q=1.5 or q=-0.2 gives 1.0.
            	if(imgParams.quality() > 1 || imgParams.quality() < 0) {
            		imgParams.quality = 1.0f;
            	}
            	continue;
            }
            if("handler".equals(key)){
            	imgParams.handlerName = value[0];
            	if(StringUtils.isNotBlank(imgParams.handlerName)) {
            		imgParams.handler =  ImageUtils.getHandler(imgParams.handlerName);
            	}
            	continue;
            }
            // A parameter given once is stored as its String and one given repeatedly as the whole
            // array, so getString on a repeated key throws ClassCastException.
            if(value != null && value.length == 1) {
            	imgParams.otherParams.put(key, value[0]);
            }else {
            	imgParams.otherParams.put(key, value);
            }
        }
        
		return imgParams;
	}

}
