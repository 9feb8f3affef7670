/*
 * Estimates the row size of each form table described in a field-definition XML and reports when
 * it would reach the database text limit. The check runs only when the dialect reports a limit
 * other than -1 and the database type is mysql. It returns a localized error message for the first
 * table whose estimate reaches the limit, or null when every table fits or the check does not
 * apply.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.dialect.CTPDBDialect;
import org.hibernate.dialect.Dialect;

public class FormFieldCheckUtil {
	static final Log logger = CtpLogFactory.getLog(FormFieldCheckUtil.class);

	/**
	 * @param fieldInfo
	 * @param isBiz
	 *            ，是否是业务表
	 * @return
	 * @throws BusinessException
	 */
	public static String checkFieldLength(String fieldInfo, boolean isBiz) throws BusinessException {
		// 检验字段总长度
		Document fieldInfoDocument = null;
		Dialect dialect = SystemEnvironment.getDialect();
		int limit = ((CTPDBDialect) dialect).getTextLimit();
		String dbName = JDBCAgent.getDBType();
		if (limit != -1) {
			if ("mysql".equals(dbName)) {
				try {
					fieldInfoDocument = DocumentHelper.parseText(fieldInfo);
				} catch (DocumentException e) {
					logger.error("解析xml异常,xml为\n " + fieldInfo, e);
					throw new BusinessException("解析xml异常");
				}
				// 有自定义表或主表
				if (fieldInfoDocument != null) {
					List<Element> tableList = null;
					// 业务表
					if (isBiz) {
						// Business-table XML has TableList at the root; other form definitions
						// nest it under Define/DataDefine.
						tableList = fieldInfoDocument.selectNodes("/TableList/Table");
						// 非业务表
					} else {
						tableList = fieldInfoDocument.selectNodes("/Define/DataDefine/TableList/Table");
					}
					for (Element tableElement : tableList) {
						List<Element> fields = tableElement.element("FieldList").elements("Field");
						int oneTableLength = 0;
						for (Element field : fields) {
							String fieldType = field.attributeValue("fieldtype");
							if ("long".equals(fieldType) || "DATETIME".equals(fieldType) || "DECIMAL".equals(fieldType)) {
								// Long Decimal DateTime都占8个字节
								oneTableLength += 8;
							} else if ("int".equals(fieldType) || "TIMESTAMP".equals(fieldType)) {
								// INT TIMESTAMP 都占4个字节
								oneTableLength += 4;
							} else if ("VARCHAR".equals(fieldType)) {
								String fieldLength = field.attributeValue("fieldlength");
								if (Strings.isNotBlank(fieldLength)) {
									// Only the part before the first comma counts, so a length of
									// "20,2" adds 20*3+3 = 63 bytes.
									int len = Integer.parseInt(fieldLength.split(",")[0]);
									// 仅计入长度不超过255的VARCHAR，每字符按3字节计，另加3字节
									if (len <= 255) {
										oneTableLength += len * 3 + 3;
									}
								} else {
									oneTableLength += 0;
								}
							} else {
								oneTableLength += 0;
							}
						}
						// Example: one long (8), one int (4) and a VARCHAR of 100 (303) give 315,
						// which is compared against the limit; other field types add nothing.
						if (oneTableLength >= limit) {
							return ResourceUtil.getString("form.base.inporterror.mysql65535");
						}
					}
				}
			}
		}
		return null;
	}
}
