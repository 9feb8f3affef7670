/*
 * Builds the text of form operation-log entries for adding, changing, deleting, locking,
 * unlocking, importing and exporting field values, and for subtable rows. Each label comes from a
 * localized resource string read once when the class loads. An entry is assembled as a label, the
 * quoted field display name, an optional quoted value and a trailing separator. Whether a field is
 * logged in detail depends on whether the form's binding lists it as table.name in its log field
 * list; unlisted fields are logged only when they carry a uniqueness check. In add, modify,
 * delete, lock and unlock entries, attachment, handwriting and text-area fields get only the
 * operation and field name, not their content.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormLogUtil {
	private static final Log LOGGER = CtpLogFactory.getLog(FormLogUtil.class);
	private static final String ADD = ResourceUtil.getString("form.formlist.newform");
	private static final String MODIFY = ResourceUtil.getString("form.oper.update.label");
	private static final String DELETE = ResourceUtil.getString("form.datamatch.del.label");
	private static final String LOCK = ResourceUtil.getString("form.query.lockedstatus.label");
	private static final String UNLOCK = ResourceUtil.getString("form.query.unlock.label");
	private static final String QUOTES = "\"";
	private static final String AS = ResourceUtil.getString("form.log.label.as");
	/**
	 * This is the terminator used by most entries; subtable add and update entries end with COMMA
	 * instead.
	 */
	private static final String COLON = ";";
	private static final String COMMA = ",";
	private static final String CONTENT = ResourceUtil.getString("form.query.longtextcontent.label");
	private static final String TO = ResourceUtil.getString("form.log.label.to");
	private static final String CHANGETO = ResourceUtil.getString("form.query.update.label");
	private static final String FROM = ResourceUtil.getString("form.log.label.from");
	private static final String DATA = ResourceUtil.getString("form.query.querySet.dataQuery.nodelabel");
	private static final String INPORT = ResourceUtil.getString("form.bizmap.import.label");
	private static final String EXPORT = ResourceUtil.getString("form.condition.guideout.label");
	private static final String CHOOSED = ResourceUtil.getString("form.branch.check");
	private static final String UNCHOOSED = ResourceUtil.getString("form.branch.uncheck");
	private static final String SALVEROW = ResourceUtil.getString("form.log.label.repeat");
	private static final String POSITION = ResourceUtil.getString("form.log.label.no");
	private static final String ROW = ResourceUtil.getString("form.log.label.row");

	/**
	 ** 获得字段显示值
	 ** 
	 ** @param ffb
	 *            字段对象
	 ** @param value
	 *            字段实际值
	 ** @return 字段显示值
	 */
	private static Object getDispValue(FormFieldBean ffb, Object value) {
		try {
			// The value is rendered through the real field bean by taking element 1 of the array
			// getDisplayValue returns; a number or business error is logged and yields an empty
			// string.
			ffb = ffb.findRealFieldBean();
			return ffb.getDisplayValue(value, false)[1];
		} catch (NumberFormatException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return "";
	}

	/**
	 ** 获得新增\修改\手写\附件\备注等操作的日志描述
	 ** 
	 ** @param fb
	 *            表单对象,@param ffb
	 *            字段对象,@param beforValue 字段更新前值,@param afterValue
	 *            字段更新后值,@param isNew 是否是新增操作
	 ** @return 字段操作描述 待存入数据库的日志描述
	 */
	public static String getLogForNeworModify(FormBean fb, FormFieldBean ffb, Object beforValue, Object afterValue, boolean isNew) {
		String resultStr = "";
		try {
			// 如果在 业务逻辑中配置了操作日志字段列表：
			// 新增或修改记录的时候才判断，常规字段是否值改变,附件、手写、备注是否值改变
			if (fb.getBind().getLogFieldList().contains(ffb.getOwnerTableName() + "." + ffb.getName())) {
				// 附件、手写、备注操作描述，仅描述操作的字段名称
				if (ffb.isAttachment(true, true) || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.HANDWRITE || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.TEXTAREA) {
					resultStr = getLog4TextAreaHandWriteAttachmentImage(ffb, isNew);
					// 复选框
				} else if (ffb.getInputTypeEnum().getKey().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey())) {
					resultStr = getLog4CheckBox(ffb, afterValue);
					// 其它字段则按照值改变的描述处理，仅值改变时才记录，没有改变则不需要记录
				} else {
					// Listed regular fields take the detailed form, which shows both the old and
					// the new display values.
					resultStr = getLogDetaileForNeworModify(ffb, beforValue, afterValue, isNew);
				}

				// 没有配置操作字段
			} else {
				// 没有唯一性校验
				if (!ffb.isUnique()) {
					return "";
				}
				// 附件、手写、备注仅描述操作的字段名称
				if (ffb.isAttachment(true, true) || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.HANDWRITE || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.TEXTAREA) {
					resultStr = getLog4TextAreaHandWriteAttachmentImage(ffb, isNew);
					// 复选框
				} else if (ffb.getInputTypeEnum().getKey().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey())) {
					resultStr = getLog4CheckBox(ffb, afterValue);
					// 其它字段则按照值改变的描述处理，仅值改变时才记录，没有改变则不需要记录
				} else {
					// The simple form returns null, not an empty string, when the value is
					// unchanged, so this method can return null on this path.
					resultStr = getLogSimpleForNeworModify(ffb, beforValue, afterValue, isNew);
				}
			}
		} catch (Exception e) {
			// Any exception from the field checks is logged, and the method returns the empty
			// string it started with.
			LOGGER.error(e, e);
		}
		return resultStr;
	}

	/**
	 ** 复选框日志描述
	 ** 
	 ** @param ffb
	 *            字段对象,@param value 字段更新后值
	 ** @return 字段操作描述 待存入数据库的日志描述
	 */
	private static String getLog4CheckBox(FormFieldBean ffb, Object value) {
		// Only a value whose string form is "1" counts as checked; null, "0" and anything else are
		// logged as unchecked.
		return ("1".equals(String.valueOf(value)) ? CHOOSED : UNCHOOSED) + QUOTES + ffb.getDisplay() + QUOTES + COLON;
	}

	/**
	 ** 获得附件\手写\备注的日志描述
	 ** 
	 ** @param ffb
	 *            字段对象,@param isNew 是否是新增操作
	 ** @return 日志描述 待存入数据库的日志描述
	 */
	private static String getLog4TextAreaHandWriteAttachmentImage(FormFieldBean ffb, boolean isNew) {
		String resultStr;
		// Used for new and modified content-only fields alike; isNew picks only the leading label.
		resultStr = ((isNew ? ADD : MODIFY) + QUOTES + ffb.getDisplay() + QUOTES + CONTENT + COLON);
		return resultStr;
	}

	/**
	 ** 获得常规字段的新增\修改操作的详细日志：以新增或修改时值改变纪录
	 ** 
	 ** @param ffb
	 *            字段对象,@param beforValue 字段更新前值,@param afterValue
	 *            字段更新后值,@param isNew 是否是新增操作
	 ** @return 字段操作描述,待存入数据库的日志描述
	 */
	private static String getLogDetaileForNeworModify(FormFieldBean ffb, Object beforValue, Object afterValue, boolean isNew) {
		String resultStr;
		if (isNew) {
			// Example: a new field displayed as Amount with value 5 gives ADD, "Amount", AS, the
			// quoted display of 5, then COLON; a null value gives empty quotes.
			resultStr = (ADD + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + (afterValue == null ? "" : getDispValue(ffb, afterValue)) + QUOTES + COLON);
		} else if (!String.valueOf(beforValue).equals(String.valueOf(afterValue))) {
			resultStr = (TO + QUOTES + ffb.getDisplay() + QUOTES + FROM + QUOTES + (beforValue == null ? "" : getDispValue(ffb, beforValue)) + QUOTES + CHANGETO + QUOTES
							+ (afterValue == null ? "" : getDispValue(ffb, afterValue)) + QUOTES + COLON);
		} else {
			resultStr = "";
		}
		return resultStr;
	}

	/**
	 ** 获得常规字段的新增\修改操作的简单日志：用于具有唯一校验的字段
	 ** 
	 ** @param ffb
	 *            字段对象,@param beforValue 字段更新前值,@param afterValue
	 *            字段更新后值,@param isNew 是否是新增操作
	 ** @return 字段简单日志操作描述 待存入数据库的日志描述
	 */
	private static String getLogSimpleForNeworModify(FormFieldBean ffb, Object beforValue, Object afterValue, boolean isNew) {
		String resultStr;
		if (isNew) {
			// 处理新增录入日志
			resultStr = (ADD + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + (afterValue == null ? "" : getDispValue(ffb, afterValue)) + QUOTES + DATA + COLON);
		} else if (!String.valueOf(beforValue).equals(String.valueOf(afterValue))) {
			// Unique fields in the simple form record only that the content changed, not the old
			// or new value.
			resultStr = (MODIFY + QUOTES + ffb.getDisplay() + QUOTES + CONTENT + QUOTES + COLON);
		} else {
			resultStr = null;
		}
		return resultStr;
	}

	/**
	 ** 操作删除后的日志描述
	 ** 
	 ** @param ffb
	 *            字段对象
	 ** @param beforValue
	 *            字段更新前值
	 ** @return 待存入数据库的日志描述
	 */
	public static String getLogForDelete(FormFieldBean ffb, Object beforValue) {

		// The value-bearing form is built first and replaced below for content-free field types;
		// if the type check throws, the value form is kept.
		String log = DELETE + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + (beforValue == null ? "" : getDispValue(ffb, beforValue)) + QUOTES + DATA + COLON;
		try {
			// 附件、文本域、手写字段不存储具体的内容
			if (ffb.isAttachment(true, true) || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.HANDWRITE || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.TEXTAREA) // 如果类型为附件或者文本域的话，把要删除的内容去掉，仅添加这一操作
			{
				log = DELETE + QUOTES + ffb.getDisplay() + QUOTES + CONTENT + COLON;
			}
		} catch (Exception e) {
			LOGGER.error(e, e);
		}
		return log;
	}

	/**
	 ** 操作锁定的日志描述
	 ** 
	 ** @param fb
	 *            表单对象,@param ffb
	 *            字段对象,@param value 字段当前值
	 ** @return 待存入数据库的日志描述
	 */
	private static String getLogForLock(FormBean fb, FormFieldBean ffb, Object value) {
		// Unlike delete, the raw value's toString is written here, not the display value from
		// getDispValue.
		String log = LOCK + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + (value == null ? "" : value.toString()) + QUOTES + DATA + COLON;
		try {
			// 附件、文本域、手写字段不存储具体的内容
			if (ffb.isAttachment(true, true) || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.HANDWRITE || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.TEXTAREA)
			{
				log = LOCK + QUOTES + ffb.getDisplay() + QUOTES + CONTENT + COLON;
			}
		} catch (Exception e) {
			LOGGER.error(e, e);
		}
		return log;
	}

	/**
	 ** 操作解锁的日志描述
	 ** 
	 ** @param fb
	 *            表单对象,@param ffb
	 *            字段对象,@param value 字段当前值
	 ** @return 待存入数据库的日志描述
	 */
	private static String getLogForUnLock(FormBean fb, FormFieldBean ffb, Object value) {
		String log = UNLOCK + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + (value == null ? "" : value.toString()) + QUOTES + DATA + COLON;
		try {
			// 附件、文本域、手写字段不存储具体的内容
			if (ffb.isAttachment(true, true) || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.HANDWRITE || ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.TEXTAREA)
			{
				log = UNLOCK + QUOTES + ffb.getDisplay() + QUOTES + CONTENT + COLON;
			}
		} catch (Exception e) {
			LOGGER.error(e, e);
		}
		return log;
	}

	/**
	 ** 操作锁定或解锁读日志描述
	 ** 
	 ** @param fb
	 *            表单对象,@param ffb
	 *            字段对象,@param value 字段当前值,@param state 数据状态
	 ** @return 待存入数据库的日志描述
	 */
	public static String getLogForLockorUnlock(FormBean fb, FormFieldBean ffb, Object value, int state) {
		// Only the UNFLOW_LOCKED state yields a lock entry; every other state, including unknown
		// ones, is logged as an unlock.
		if (state == Enums.FormDataStateEnum.UNFLOW_LOCKED.getKey()) {
			return getLogForLock(fb, ffb, value);
		}
		return getLogForUnLock(fb, ffb, value);
	}

	/**
	 ** 获导出Excel日志描述
	 ** 
	 ** @param fb
	 *            表单对象,@param
	 *            ffb 字段对象,@param value 字段当前值
	 ** @return 待存入数据库的日志描述
	 */
	public static String getLogForExportExcel(FormBean fb, FormFieldBean ffb, Object value) {
		String log = "";
		// 在定义文件中定义了写LOG，或者是唯一性字段，才记录导出日志
		boolean isWriteLog = fb.getBind().getLogFieldList().contains(ffb.getOwnerTableName() + "." + ffb.getName()) || ffb.isUnique();
		if (isWriteLog) {
			// The value is appended as it is, so null appears as the text null and no display
			// formatting is applied.
			log = EXPORT + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + value + QUOTES + DATA + COLON;
		}
		return log;
	}

	/**
	 ** 获导入Excel日志描述
	 ** 
	 ** @param fb
	 *            表单对象,@param map
	 *            字段名与字段值的集合
	 ** @return 待存入数据库的日志描述
	 */
	public static String getLogForInportExcel(FormBean fb, Map<String, Object> map) {
		List<String> logList = fb.getBind().getLogFieldList();
		FormFieldBean ffb;
		// logList may be null here; the check below guards contains against it.
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			// Keys with no matching field bean are skipped; each qualifying field adds one entry
			// to a single string, in the map's iteration order.
			for (String key : map.keySet()) {
				ffb = fb.getFieldBeanByName(key);
				// 在定义文件中定义了写LOG，或者是唯一性字段，才记录导入日志
				if (ffb != null && ((logList != null && logList.contains(ffb.getOwnerTableName() + "." + ffb.getName())) || ffb.isUnique())) {
					sb.append(INPORT + QUOTES + ffb.getDisplay() + QUOTES + AS + QUOTES + getDispValue(ffb, map.get(key)) + QUOTES + DATA + COLON);
				}
			}
			// A non-null map with no loggable fields returns an empty string, the same as a null
			// map.
			return sb.toString();
		}
		return "";
	}

	/**
	 ** 获新增从表数据操作描述
	 ** 
	 ** @param num
	 *            第几行的文字字符串
	 ** @return 操作描述 待存入数据库的日志描述
	 */
	public static String getLogForNewSlave(String num) {
		// Example: num "3" gives ADD, SALVEROW, POSITION, "3" and ROW, followed by a comma;
		// delete-row entries end with COLON instead.
		return ADD + SALVEROW + POSITION + num + ROW + COMMA;
	}

	/**
	 ** 获删除从表数据操作描述
	 ** 
	 ** @param num
	 *            第几行的文字字符串
	 ** @return 操作描述 待存入数据库的日志描述
	 */
	public static String getLogForDeleteSlave(String num) {
		return DELETE + SALVEROW + POSITION + num + ROW + COLON;
	}

	/**
	 ** 更新从表数据操作描述
	 ** 
	 ** @param num
	 *            第几行的文字字符串
	 ** @return 操作描述 待存入数据库的日志描述
	 */
	public static String getLogForUpdateSlave(String num) {
		// Same shape as the new-row entry, differing only in the leading MODIFY label.
		return MODIFY + SALVEROW + POSITION + num + ROW + COMMA;
	}

}
