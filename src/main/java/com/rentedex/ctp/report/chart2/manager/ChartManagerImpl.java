/*
 * Renders charts, stores base64 image strings, and turns images back into bytes or into a
 * one-sheet Excel workbook. Chart rendering is delegated to chartRender, and storage and lookup to
 * chartBaseImgDao. Both are set through setters and must be set before the methods that use them
 * are called. saveImage stores a string under a new id, and toImage reads a string by id and
 * decodes it. exportToExcel works on a base64 string passed in directly, not on a stored one.
 */
package com.rentedex.ctp.report.chart2.manager;

import com.rentedex.ctp.report.dao.ChartBaseImgDao;
import com.rentedex.ctp.report.po.RPTBaseImg;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.core.ChartRender;
import com.rentedex.ctp.report.chart2.utils.ChartUtil;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.util.UUIDLong;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartManagerImpl implements ChartManager {

    private Logger        logger = LoggerFactory.getLogger(ChartManagerImpl.class);


    private ChartRender chartRender;


    private ChartBaseImgDao chartBaseImgDao;

    @Override
    public ChartVo getCustomReportbyAjax(String key, Map<Object, Object> map) throws BusinessException {
        // The key and map go to chartRender unchanged, and its result is returned as it is.
        return chartRender.renderCustomerChartByKey(key, map);
    }

    @Override
    public Long saveImage(String baseString, Integer type) throws BusinessException{
        // The id is created here, before the save, so it can be handed back to the caller.
        long imgId = UUIDLong.longUUID();
        Date createTime = new Date();
        RPTBaseImg baseImg = new RPTBaseImg(imgId,baseString,createTime,type);
        chartBaseImgDao.saveBaseImg(baseImg);
        return imgId;
    }

    @Override
    public byte[] toImage(String imageId) throws BusinessException{
        String base64Img = chartBaseImgDao.getBaseImgForId(imageId);
        // The stored base64 string is decoded, and the bytes are returned without any check of the
        // image format.
        return ChartUtil.decodeBase64String(base64Img);  
    }

    @Override
    public byte[] exportToExcel(String title,String base64) {
    	// Decoding happens before the try block, so the catch below covers only IOException from
    	// reading the image or writing the workbook.
    	byte[] imageBytes = ChartUtil.decodeBase64String(base64);
        try {
        	
        	ByteArrayInputStream in = new ByteArrayInputStream (imageBytes);
        	BufferedImage image = ImageIO.read(in);

        	HSSFWorkbook wb = new HSSFWorkbook();
        	HSSFSheet sheet1 = wb.createSheet("sheet1");
        	HSSFPatriarch patriarch = sheet1.createDrawingPatriarch();
        	// The picture starts at column 1, row 1. Its far corner is scaled from the pixel size:
        	// a 400x300 image ends at column 8, row 15.
        	HSSFClientAnchor anchor = new HSSFClientAnchor(
        			0, 0, 
        			255, 255, 
        			(short)1, 
        			1, 
        			(short)(image.getWidth() / 50), 
        			image.getHeight() / 20);
        	anchor.setAnchorType(3);
        	// The decoded bytes are added unchanged. The BufferedImage is read only for its width
        	// and height.
        	patriarch.createPicture(anchor, wb.addPicture(imageBytes, HSSFWorkbook.PICTURE_TYPE_JPEG));
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	// The workbook is written to memory, so the whole xls file comes back as one byte
        	// array.
        	wb.write(out);
			return out.toByteArray();
		} catch (IOException e) {
			// On an IOException the current account id is logged and the method falls through to
			// return null, so callers get null rather than an exception.
			logger.error(new StringBuilder("为用户[userid").append(AppContext.currentAccountId()).append("]图片生成Excel表格出错!").toString());
		}
		return null;
    }

    public ChartRender getChartRender() {
		return chartRender;
	}

	public void setChartRender(ChartRender chartRender) {
		this.chartRender = chartRender;
	}

	public ChartBaseImgDao getChartBaseImgDao() {
		return chartBaseImgDao;
	}

	public void setChartBaseImgDao(ChartBaseImgDao chartBaseImgDao) {
		this.chartBaseImgDao = chartBaseImgDao;
	}
 
}
