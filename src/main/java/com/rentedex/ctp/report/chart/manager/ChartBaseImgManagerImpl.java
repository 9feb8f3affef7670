/*
 * Implements the base-image service on top of ChartBaseImgDao. saveImage wraps the incoming string
 * in an RPTBaseImg together with a freshly generated long id, the current time and the given type,
 * stores it, and returns the id in a one-element list. Lookups go straight to the DAO. The DAO
 * arrives through its setter and has to be set before any call.
 */
package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.dao.ChartBaseImgDao;
import com.rentedex.ctp.report.po.RPTBaseImg;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartBaseImgManagerImpl implements ChartBaseImgManager {

    private ChartBaseImgDao chartBaseImgDao;
    
    public void setChartBaseImgDao(ChartBaseImgDao chartBaseImgDao) {
        this.chartBaseImgDao = chartBaseImgDao;
    }
    
    @Override
    public List<Long> saveImage(String base64,Integer type) throws BusinessException {
        long imgId = UUIDLong.longUUID();
        Date createTime = new Date();
        RPTBaseImg baseImg = new RPTBaseImg(imgId, base64, createTime, type);
        chartBaseImgDao.saveBaseImg(baseImg);
        // The single new id is returned inside a list, which matches the interface's List<Long>
        // return type.
        List<Long> imgIdList = new ArrayList<Long>();
        imgIdList.add(imgId);
        return imgIdList;
    }

    @Override
    public String getBaseImgForId(String id) throws BusinessException {
        return chartBaseImgDao.getBaseImgForId(id);
    }

    @Override
    public void deleteImg() throws Exception {
    }

}
