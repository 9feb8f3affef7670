package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务地图上的一个元素：所属地图、所属单位、位置与参数（key=value,key=value，BizMapManagerImpl.getBizMapItem 所写）。
 */
public class CtpBizMapItem extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long mapId;
	private Long orgId;
	private String position;
	private String param;

	public Long getMapId() {
		return mapId;
	}

	public void setMapId(Long mapId) {
		this.mapId = mapId;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	/** 参数（param）解析为 Map，值为文本；空时为空 Map */
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		if (param == null || param.trim().length() == 0) {
			return params;
		}
		for (String pair : param.split(",")) {
			int eq = pair.indexOf('=');
			params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? null : pair.substring(eq + 1));
		}
		return params;
	}
}
