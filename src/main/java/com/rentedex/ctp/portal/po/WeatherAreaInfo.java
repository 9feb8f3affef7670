package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class WeatherAreaInfo extends BasePO {

    private String provEn;
    private String provCn;
    private String districtEn;
    private String districtCn;
    private Long areaId;

    public String getProvEn() {
        return provEn;
    }

    public void setProvEn(String provEn) {
        this.provEn = provEn;
    }

    public String getProvCn() {
        return provCn;
    }

    public void setProvCn(String provCn) {
        this.provCn = provCn;
    }

    public String getDistrictEn() {
        return districtEn;
    }

    public void setDistrictEn(String districtEn) {
        this.districtEn = districtEn;
    }

    public String getDistrictCn() {
        return districtCn;
    }

    public void setDistrictCn(String districtCn) {
        this.districtCn = districtCn;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

}
