/*
 * Declares the operations behind signature and office document handling, most of them taking an
 * iMsgServer2000 message object. They cover loading signature lists and document signatures;
 * loading, saving and deleting files; and inserting images, barcodes and handwriting pictures.
 * Others send the reply package and read request variants into a map. A separate group keeps
 * UserUpdateObject records of who is updating an object. These records are added, checked and
 * removed by message number, by user id, or by login name with a login timestamp.
 */
package com.rentedex.ctp.common.office;

import DBstep.iMsgServer2000;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HandWriteManager {

	public boolean LoadSinatureList(iMsgServer2000 MsgObj) throws BusinessException;

	public boolean LoadSinature(iMsgServer2000 MsgObj) throws BusinessException;

	public boolean LoadDocumentSinature(iMsgServer2000 MsgObj) throws BusinessException;

	String ajaxGetOfficeExtension(String ctx);

	String ajaxGetOfficeVersion();

	String ajaxGetOfficeMustParams(String root);

	boolean LoadFile(iMsgServer2000 MsgObj, Date createDate, Long objectId, Long userId, Date fileUpdateTime, boolean insert) throws Exception;

	public boolean saveDocumentSignatureRecord(iMsgServer2000 MsgObj, HttpServletRequest req) throws BusinessException;

	public byte[] hex2byte(String data);

	void insertImage(iMsgServer2000 MsgObj, HttpServletRequest req) throws Exception;

	boolean saveFile(iMsgServer2000 MsgObj, Date subject, Long loginTimestamp, boolean isPrivate, Date attFlag, Long outInWriteId) throws Exception;

	public boolean deleteFile(iMsgServer2000 MsgObj, Long messageNo) throws Exception;

	public void sendPackage(HttpServletResponse response, iMsgServer2000 MsgObj);

	public Map<String, Object> readVariant(HttpServletRequest request, iMsgServer2000 MsgObj);

	public UserUpdateObject editObjectState(String messageNo);

	public UserUpdateObject checkObjectState(String messageNo);

	/**
	 * Two overloads remove an update record: this one by user id, and a later one by login name
	 * plus login timestamp. Both report a boolean, while deleteUpdateObjs returns nothing.
	 */
	public boolean deleteUpdateObj(String userId);

	public void deleteUpdateObjs(String userId);

    boolean deleteUpdateObj(String loginName, String loginTimestamp);

    boolean addUpdateObj(UserUpdateObject userUpdateObject);

    public boolean taoHong(iMsgServer2000 MsgObj) throws BusinessException;

    public boolean saveClientFile(iMsgServer2000 MsgObj,Date updateTime)throws Exception;

    public User getCurrentUser(iMsgServer2000 MsgObj) throws BusinessException;

    public void insertHandWriteImg(iMsgServer2000 MsgObj,String loginName,String param);

    public void insertBarcode(iMsgServer2000 MsgObj, String barcode, String position);

    public void insertImg(iMsgServer2000 MsgObj, String position, String path, String type, boolean addImg);

}
