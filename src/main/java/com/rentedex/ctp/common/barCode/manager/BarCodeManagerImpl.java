package com.rentedex.ctp.common.barCode.manager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import com.google.zxing.WriterException;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.barCode.uitl.BarCodeUtil;
import com.rentedex.ctp.common.barCode.vo.BarCodeParamVo;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.UUIDLong;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.barCode.vo.ResultVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 二维码/条形码：生成字段的二维码图片附件；解码交给应用类型（BarCodeTypeManager.getType()）对应的实现。
 * saveBarCode 仍抛出 UnsupportedOperationException：条码记录（BarCodeDao 的 domain、映射与表）代码中没有，也无人调用。
 */
public class BarCodeManagerImpl implements BarCodeManager {

	private FileManager fileManager;
	private AttachmentManager attachmentManager;

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	@Override
	public void saveBarCode(Long objectId, Long categoryId, String barCode, Integer barCodeType) {
		throw new UnsupportedOperationException("saveBarCode");
	}

	/**
	 * 字段的二维码图片：codeParam 如 FormManager.getBarcodeParams 所给（width、height、reference、subReference、codeType），
	 * customParam 交给 codeType 对应的 BarCodeTypeManager 组成内容（放不下时用 getContent4OutOfLength 的内容），
	 * 画成 png 二维码，存为文件并作为 reference/subReference 的附件。
	 */
	@Override
	public ResultVO getBarCodeAttachment(Map<String, Object> codeParam, Map<String, Object> customParam) throws BusinessException {
		String codeType = String.valueOf(codeParam.get("codeType"));
		BarCodeTypeManager typeManager = null;
		for (BarCodeTypeManager manager : AppContext.getBeansOfType(BarCodeTypeManager.class).values()) {
			typeManager = manager.getType().equals(codeType) ? manager : typeManager;
		}
		if (typeManager == null) {
			return new ResultVO(false, "不支持的二维码类型：" + codeType);
		}
		BarCodeParamVo param = new BarCodeParamVo();
		param.setFileExt("png");
		param.setWidth(((Number) codeParam.get("width")).intValue());
		param.setHeight(((Number) codeParam.get("height")).intValue());
		File image = new File(SystemEnvironment.getSystemTempFolder(), UUIDLong.longUUID() + "." + param.getFileExt());
		try {
			try {
				BarCodeUtil.encode(typeManager.getContentStr(customParam), param, image);
			} catch (WriterException tooLong) {
				BarCodeUtil.encode(typeManager.getContent4OutOfLength(customParam), param, image);
			}
			V3XFile file = fileManager.save(image, ApplicationCategoryEnum.form, image.getName(), new Date(), true);
			Attachment attachment = new Attachment(file, ApplicationCategoryEnum.form, Constants.ATTACHMENT_TYPE.FILE);
			attachment.setReference(((Number) codeParam.get("reference")).longValue());
			attachment.setSubReference(((Number) codeParam.get("subReference")).longValue());
			attachmentManager.create(Collections.singletonList(attachment));
			return new ResultVO(attachment);
		} catch (WriterException e) {
			throw new BusinessException(e);
		} catch (IOException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public Object decodeBarCode(String type, String content, Map<String, Object> params) throws BusinessException {
		for (BarCodeTypeManager typeManager : AppContext.getBeansOfType(BarCodeTypeManager.class).values()) {
			if (typeManager.getType().equals(type)) {
				try {
					return typeManager.decode(content, params);
				} catch (SQLException e) {
					throw new BusinessException(e);
				}
			}
		}
		return new ResultVO(false, "不支持的二维码类型：" + type);
	}
}
