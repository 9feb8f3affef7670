package com.rentedex.ctp.product.dao;

import java.util.Map;

/**
 * 产品信息配置（ctp_config 中 config_category 为 ctp_product_information 的行）的读取。
 */
public interface ProductInfoDao {

	/** config_item 到 config_value 的映射 */
	Map<String, String> getProductInfoConfigs();
}
