/*
 * Reads watermark switches from the configuration store into a caller-supplied map, and renders a
 * line of watermark text into a translucent PNG returned as a Base64 string. getWaterMarkSetings
 * needs the current logged-in user and resolves names through the organization manager. The three
 * image methods all end in createWaterMarkImgDiy, choosing a desktop default, a mobile preset, or
 * sizes and colors from a custom map. The two manager beans are looked up from AppContext on first
 * use and then kept in static fields.
 */
package com.rentedex.v3x.system.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Base64;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 水印工具类
 * 1.从配置表取水印开关配置信息
 * 2.根据水印信息生成base64格式图片 
 */
public class WaterMarkUtil {
	/**
	 * Records bad custom parameters and PNG encoding failures; neither failure is passed to the
	 * caller.
	 */
	private static Log log = LogFactory.getLog(WaterMarkUtil.class);
	
	/**
	 * 水印开关信息category
	 */
	public static final String CATEGORY_WATER_MAKR = "watermark_switch";
	
	/**
	 * 水印开关key
	 */
	public static final String CATEGORY_WATERMARK_ENABLE = "watermark_enable";
	
	/**
	 * 水印个性化，姓名
	 */
	public static final String CATEGORY_WATERMARK_NAME_ENABLE = "watermark_name_enable";
	
	/**
	 * 水印个性化，单位名称
	 */
	public static final String CATEGORY_WATERMARK_DEPTNAME_ENABLE = "watermark_deptname_enable";
	
	/**
	 * 水印个性化，时间
	 */
	public static final String CATEGORY_WATERMARK_TIME_ENABLE = "watermark_time_enable";
	
	/**
	 * 水印开关信息的key
	 */
	public static final String CATEGORY_WATERMARK_SWITCH_INFO = "watermark_switch_info";
	
	/**
	 * 水印个性化设置信息
	 */
	public static final String CATEGORY_WATERMARK_STYLE_DIY = "watermark_style_diy";

	/**
	 * 默认的开关信息
	 */
	public static final String DEFAULT_MODULE_SETTING = "{\"m\":{\"colM\":\"false\",\"formM\":\"false\",\"edocM\":\"false\",\"reportM\":\"false\",\"newsM\":\"true\",\"bulM\":\"true\",\"addressBookM\":\"true\",\"docM\":\"true\",\"zxM\":\"false\",\"printM\":\"false\"},\"pc\":{\"colPc\":\"false\",\"formPc\":\"false\",\"edocPc\":\"false\",\"reportPc\":\"false\",\"newsPc\":\"true\",\"bulPc\":\"true\",\"addressbookPc\":\"true\",\"docPc\":\"true\",\"zxPc\":\"false\",\"printPc\":\"true\"}}";

	/**
	 * Holds the same values as the desktop defaults hard coded in createWaterMarkImgDiy, written
	 * as strings as that method's casts expect.
	 */
	public static final String DEFAULT_DIY_SETTING = "{\"fs\": \"16\",\"fc\": \"224@224@224@153\",\"fr\": \"20\",\"fw\": \"300\",\"fh\": \"150\"}";
	
	/**
	 * The first call fetches the bean from the application context; later calls return the cached
	 * static field.
	 */
	private static OrgManager getOrgManager(){
		if (orgManager == null) {
			orgManager = (OrgManager)AppContext.getBean("orgManager");
		}
		return orgManager;
	}
	
	private static ConfigManager getConfigManager() {
		if (configManager == null) {
			configManager = (ConfigManager) AppContext.getBean("configManager");
		}
		return configManager;
	}
	
	/**
	 * 取水印设置
	 * @param json 存储水印信息的json对象
	 * @throws BusinessException
	 */
	public static void getWaterMarkSetings(Map<String, Object> json) throws BusinessException{
		//总的水印开关
		String waterMarkEnable="true";
		// When no config item exists the master switch stays "true", so the watermark is on by
		// default.
		ConfigItem enableItem = getConfigManager().getConfigItem(CATEGORY_WATER_MAKR, CATEGORY_WATERMARK_ENABLE);
		if(enableItem != null){
			waterMarkEnable = enableItem.getConfigValue();
		}
		// This key is always written; the other keys are added only when the value is exactly
		// "true".
		json.put("waterMarkEnable", waterMarkEnable);
		//如果开关打开，取其他的水印信息
		if("true".equals(waterMarkEnable)){
			User currentUser=AppContext.getCurrentUser();
			ConfigItem waterMarkName = getConfigManager().getConfigItem(CATEGORY_WATER_MAKR, CATEGORY_WATERMARK_NAME_ENABLE);
			ConfigItem waterMarkDeptName = getConfigManager().getConfigItem(CATEGORY_WATER_MAKR, CATEGORY_WATERMARK_DEPTNAME_ENABLE);
			ConfigItem waterMarkTime = getConfigManager().getConfigItem(CATEGORY_WATER_MAKR, CATEGORY_WATERMARK_TIME_ENABLE);
			ConfigItem waterMarkUrl = getConfigManager().getConfigItem(CATEGORY_WATER_MAKR, CATEGORY_WATERMARK_SWITCH_INFO);
			// A missing item counts as enabled, while any stored value other than "true" leaves
			// the key out of the map.
			if(waterMarkName == null || "true".equals(waterMarkName.getConfigValue())){
				json.put("waterMarkName", currentUser.getName());
			}
			if(waterMarkDeptName == null || "true".equals(waterMarkDeptName.getConfigValue())){
				// Uses the short name of the user's login account, not a department looked up
				// separately.
				json.put("waterMarkDeptName",getOrgManager().getAccountById(currentUser.getLoginAccount()).getShortName());
			}
			if(waterMarkTime == null || "true".equals(waterMarkTime.getConfigValue())){
				json.put("waterMarkTime", Datetimes.formatDate(new Date()));
			}
			// Falls back to DEFAULT_MODULE_SETTING, which holds per-module flags in a mobile group
			// "m" and a PC group "pc".
			if(waterMarkUrl !=null ){
				json.put("waterMarkInfo",JSONUtil.parseJSONString(waterMarkUrl.getConfigValue()));
			}else{
				json.put("waterMarkInfo",JSONUtil.parseJSONString(DEFAULT_MODULE_SETTING));
			}
		}
		
	}
	
	public static String createWaterMarkImg(String waterMarkText) {
		return createWaterMarkImgDiy(waterMarkText, false, null);
	}
	
	public static String createWaterMarkImgForMobile(String waterMarkText) {
		return createWaterMarkImgDiy(waterMarkText, true, null);
	}
	/**
	 * 生成水印图片
	 * @param waterMarkText 水印内容
	 * @param isMobile 是否是移动端
	 * @param diyMap 个性化设置参数
	 * @return 图片的BASE64
	 */
	public static String createWaterMarkImgDiy(String waterMarkText, boolean isMobile, Map<String, Object> diyMap) {
		int width = 300;
		int height = 150;
		int fontColor[] = new int[]{224, 224, 224, 153};
		int offset[] = new int[]{20, 130};//文字坐标偏移量
		int fontSize = 16;//文字大小
		int fontR = 20;//旋转角度
		// The mobile preset takes precedence, so a diyMap is ignored whenever isMobile is true.
		if(isMobile) {
			width = 200;
			height = 100;
			fontColor = new int[]{102, 102, 102, 30};
			offset = new int[]{15, 95};//文字坐标偏移量
			fontSize = 14;//文字大小
			fontR = 20;//旋转角度
		}else if(diyMap != null){
			try {
				// A missing key or a non-numeric value throws into the catch, which resets every
				// value to its default, including the text alpha of 153.
				fontSize = Integer.parseInt((String)diyMap.get("fs"));
				// Color is "r@g@b@a", e.g. "224@224@224@153"; a wrong part count or a part outside
				// 0 to 255 silently keeps the default color without resetting the other values.
				String colors = (String)diyMap.get("fc");
				String cs[] = colors.split("@");
				if(cs.length == 4) {
					int r = Integer.parseInt(cs[0]);
					int g = Integer.parseInt(cs[1]);
					int b = Integer.parseInt(cs[2]);
					int a = Integer.parseInt(cs[3]);
					if(r >=0 && r <= 255 && g >=0 && g <= 255 && b >=0 && b <= 255 && a >=0 && a <= 255) {
						fontColor = new int[]{r,g,b,a};
					}
				}
				fontR = Integer.parseInt((String)diyMap.get("fr"));
				width = Integer.parseInt((String)diyMap.get("fw"));
				height = Integer.parseInt((String)diyMap.get("fh"));
				// The text baseline sits 20 pixels above the bottom edge: fh "150" gives (20,
				// 130), the desktop default.
				offset = new int[]{20, height - 20};//文字坐标偏移量
			}catch(Exception e) {
				log.error("水印diy参数有误！");
				width = 300;
				height = 150;
				fontColor = new int[]{224, 224, 224, 153};
				offset = new int[]{20, 130};//文字坐标偏移量
				fontSize = 16;//文字大小
				fontR = 20;//旋转角度
			}
		}
		String result = "";
		// Blank text returns an empty string before any drawing, even after custom parameters were
		// parsed.
		if(Strings.isBlank(waterMarkText)){
			return result;
		}
		BufferedImage img = null;
		// This RGB image serves only to obtain a Graphics2D whose device configuration creates the
		// translucent image actually drawn on; its graphics is disposed at once.
		img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		img = g.getDeviceConfiguration().createCompatibleImage(width,
				height, Transparency.TRANSLUCENT);
		g.dispose();
		// 创建画板
		g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Font font = new Font("黑体", Font.PLAIN, fontSize);// 设置字体
		 
		AffineTransform affineTransform = new AffineTransform();
		// Rotating by the negated angle makes the text rise toward the right from its bottom-left
		// starting point, so it stays inside the tile.
		affineTransform.rotate(Math.toRadians(-fontR), 0, 0);
		Font rotatedFont = font.deriveFont(affineTransform);
 
		g.setFont(rotatedFont);// 设置字体
 
		// The fourth value is alpha out of 255: the desktop default 153 is about 60 percent
		// opaque, the mobile 30 far fainter.
		Color color = new Color(fontColor[0], fontColor[1], fontColor[2], fontColor[3]);//设置字体颜色和透明度
		g.setColor(color);//设置字体颜色
		
		g.drawString(waterMarkText,offset[0], offset[1]);// 写入水印文字
		 
		g.dispose();
		ByteArrayOutputStream bs = new ByteArrayOutputStream(); 
		try {
			// A write failure is only logged, and encoding continues with whatever bytes reached
			// the stream.
			ImageIO.write(img, "png", bs);
		} catch (IOException e) {
			log.error("",e);
		}
		try {
			// The result is bare Base64 of the PNG bytes with no data-URI prefix added here.
			result = Base64.encodeString(bs.toByteArray());
	    } catch (UnsupportedEncodingException e) {
	    	result = "";
		}finally {
			if(bs != null) {
				try {
					bs.close();
					bs = null;
				} catch (IOException e) {
					bs = null;
				}
			}
		}
		
		return result;
	}
		
	/**
	 * Filled lazily by getConfigManager and getOrgManager; other code reaches these fields through
	 * those methods.
	 */
	private static ConfigManager configManager;
	private static OrgManager orgManager;
}
