package com.rentedex.v3x.system.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.v3x.system.vo.WatermarkStyle;

import java.util.Map;

/**
 * 水印配置
 *
 */
public interface WaterMarkSettingManager {
	/**
	 * @param openFrom 
	 * @param showOnDownload 是否在下载时显示
	 * @param showOnPrint 是否在打印时显示
	 * @param deafultSetting 是否使用默认水印设置
	 */
	public Map<String, Object> waterMarkInfo(String openFrom,
			boolean showOnDownload, boolean showOnPrint, boolean deafultSetting);

	/**
	 * @param openFrom
	 * @param showOnDownload
	 * @param showOnPrint
	 */
	public Map<String, Object> waterMarkInfo(String openFrom,
			boolean showOnDownload, boolean showOnPrint);
	
	/**
	 * Takes all options as one map instead of separate flags, and has no openFrom argument.
	 */
	public Map<String, Object> waterMarkInfo(Map<String, Object> parameterMap);

	/**
	 * Takes a member id and an already built configuration map, and returns a single string rather
	 * than a map.
	 */
	public String waterMarkInfo_zx(Long memberId, Map<String, Object> waterMarkCfgMap);
	
	/**
	 * 获取带有参数内容的base64图片
	 * @param logoUrl
	 * @param showOnlogoToTop
	 * @param parameterMap
	 */
	public String createWaterMarkBase64ImgDiy(String logoUrl, boolean showOnlogoToTop,Map<String, Object> parameterMap);

	/**
	 * 获取水印设置
	 * @param jse
	 * @throws BusinessException
	 */
	public void getWaterMarkSetings(Map<String, Object> jse) throws BusinessException;

	/**
	 * 获取带图片的水印，base64编码
	 */
	public String createWaterMarkBase64Img();
	
	/**
	 * 获取系统管理中设置的水印样式，包括字体，颜色，密度等
	 */
	public WatermarkStyle getWatermarkStyle();

}
