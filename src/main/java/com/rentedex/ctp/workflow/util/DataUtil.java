/*
 * Builds the "CTP_FORM_DATA" map that workflow code reads from a WorkflowBpmContext's business
 * data, from one of three sources: a stored form record found by master id and form app id,
 * document-form field values sent as JSON or fetched from an application manager, or an
 * application manager's own form data. For form records, each field's raw value is turned into a
 * display value according to its input type. Relation fields are first followed to the control
 * they finally point at with getFinalFieldBean. Separate static helpers serialize objects to and
 * from byte arrays with Java serialization, render a throwable's stack trace as text, and draw
 * random long keys.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless holder of static helpers; the only shared state is the logger and the separator
 * replacement constant, so any method can be called in any order.
 */
public class DataUtil {
    private static final Log       log                     = LogFactory.getLog(DataUtil.class);

    /**显示名中"-"的替换字符串*/
    public  static final String replaceUUID    = "6525302505919040842";

    //************************************* obj / blob /error ***************************************//

    /**
     * 获取一个tablekey
     */
    public static long getTableKey(){
        // Takes the high 64 bits of a random UUID, so the key can be negative; in a random
        // (version 4) UUID four of these bits are fixed version bits, so only 60 of them are
        // random.
        return UUID.randomUUID().getMostSignificantBits();
    }

    /**
     * 将二进制字节转换成对象
     */
    public static Object getObjectFromBlob(byte[] byteArray) {
        // Stays null, and is returned as null, when the input array is null or when reading fails
        // for any reason.
        Object obj = null;
        if (byteArray != null) {
            try {
                InputStream fin = new ByteArrayInputStream(byteArray);
                ObjectInputStream objectinput = new ObjectInputStream(fin);
                obj = objectinput.readObject();
                // Closing happens only on success; when readObject throws, control jumps to the
                // catch and these streams are left to garbage collection.
                fin.close();
                objectinput.close();
            } catch (Throwable e) {
                String eMsg = getExcpetionStackTraceMessage(e);
                if(eMsg!=null && eMsg.indexOf("WorkFlowDesignerController.showDiagram")!=-1){
                    log.warn("may be a exception,ignore."+ e.getMessage());
                }else{
                    log.error(e.getMessage(),e);
                }

            }
        }
        return obj;
    }

    /**
     * 将对象转换成二进制字节
     */
    public static byte[] createByteArrayFromObject(Object object) {
        // Null is returned for a null object and when serialization throws, so callers must check
        // the result before storing it.
        byte[] byteArray = (byte[]) null;
        if (object != null) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(byteStream));
                // The first flush pushes the serialization stream header through the buffer; the
                // second, after writeObject, is what moves the buffered bytes into byteStream.
                // Without it toByteArray could return a truncated or empty array. The bytes can be
                // read back with getObjectFromBlob.
                os.flush();
                os.writeObject(object);
                os.flush();
                byteArray = byteStream.toByteArray();
                os.close();
            } catch (Throwable e) {
                log.error(e.getMessage(), e);
            }
        }
        return byteArray;
    }

    /**
     * 获取堆栈错误内容
     */
    public static String getExcpetionStackTraceMessage(Throwable e) {
        // A null throwable gives null rather than an empty string; getObjectFromBlob checks for
        // that before searching the text.
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();

            return sw.toString();
        }
        return null;
    }
	/**
	 * Loads the form record named by the context's master id and form app id, converts every field
	 * value to its display form, and stores the resulting map under "CTP_FORM_DATA" in the
	 * context's business data. It returns quietly when the context or either id is missing, blank
	 * or the literal text "null". Lookup failures are logged, and no map is stored when the record
	 * cannot be loaded.
	 */
	public static void addFormDataDisplayName(WorkflowBpmContext context) throws BPMException {
		if(context==null){
			return;
		}
		String masterId =  context.getMastrid();
		String formAppId = context.getFormData();
		if(masterId==null || formAppId==null){
			return;
		}
		masterId = masterId.trim();
		formAppId = formAppId.trim();
		// Both ids are trimmed first, so an id of "  null " is also treated as missing.
		if("".equals(masterId) || "null".equals(masterId) || "".equals(formAppId) || "null".equals(formAppId)){
			return;
		}
		com.rentedex.ctp.form.bean.FormDataMasterBean data = null;
		com.rentedex.ctp.form.bean.FormBean formBean=null;
		try {
			// A non-numeric id throws NumberFormatException here, which the generic catch below
			// logs; data then stays null and the method ends in the error branch.
			Long masterIdLong = Long.parseLong(masterId);
			Long formAppIdLong = Long.parseLong(formAppId);
			data = com.rentedex.ctp.form.service.FormService.findDataById(masterIdLong, formAppIdLong);
			// If findDataById returns null, getFormTable throws NullPointerException, which the
			// last catch logs. If only this getForm call fails, data is already set and processing
			// continues with a null formBean.
			formBean =com.rentedex.ctp.form.service.FormService.getForm(data.getFormTable().getFormId());
		} catch (com.rentedex.ctp.common.exceptions.BusinessException e1) {
			log.error(e1.getMessage(),e1);
		} catch (java.sql.SQLException e1) {
			log.error(e1.getMessage(),e1);
		}catch(java.lang.Exception e){
			log.error(e.getMessage(),e);
		}
		if(data!=null){
			// The result map also carries the raw record and form definition under "formDataBean"
			// and "formBean", next to the per-field display entries.
			Map< String, Object> rowDataDisplayName = new HashMap<String, Object>();
			rowDataDisplayName.put("formDataBean", data);
			rowDataDisplayName.put("formBean", formBean);							
			// Map of field name to raw value for the whole record; sub-table fields hold a List
			// with one value per row, which the non-master branches below rely on.
			Map<String,Object>  displayMap =  data.getAllDataMap();
			if(displayMap!=null && displayMap.size()>0){
				Set<Entry<String, Object>> set =  displayMap.entrySet();
				for(Entry<String, Object> entry : set){
					String fieldName = entry.getKey();
					Object fieldVaue = entry.getValue();
					// Boxed integer zero is replaced by a fresh boxed 0. Double.equals tells -0.0
					// and 0.0 apart, so the next check maps a stored -0.0 to 0.0 before it reaches
					// any display value.
					if(fieldVaue!=null && (fieldVaue.equals(0) || fieldVaue.equals(-0)) ){
						fieldVaue =0;
					}
					if(fieldVaue!=null && (fieldVaue.equals(-0.0) || fieldVaue.equals(0.0)) ){
						fieldVaue =0.0;
					}
					try{
						// Field lookup may throw BusinessException; the catch at the end of the
						// loop handles that per field, so one bad field does not stop the others.
						FormFieldBean fieldBean = data.getFieldBeanByFieldName(fieldName);
					if (fieldBean != null) {///单选，复选，选录，多选，列表，表单替换显示
							String fieldNameKey = fieldBean.getName();
							String displayName = fieldBean.getDisplay();
							// Each value below is stored three times: under this
							// separator-replaced display name, the plain display name and the
							// field name. If two fields share a key, the field met later in the
							// map's iteration order wins.
							String displayNameKey = fieldBean.getDisplay().replaceAll("-", replaceUUID);
							switch(fieldBean.getInputTypeEnum()){
							case CHECKBOX:// 复选框
								// Master (main table) fields hold one value; other fields hold a
								// List of row values and are written only when the value really is
								// a List, otherwise nothing is stored for them.
								if(fieldBean.isMasterField()){
									Object value = fieldVaue;
									if(fieldVaue!=null && !"".equals(fieldVaue)){
										// Only the String "0" matches here. A boxed integer 0 does
										// not, so it goes through getDisplayValue like any other
										// value.
										if(!"0".equals(fieldVaue)){
											Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
											// Checkboxes take the third element of
											// getDisplayValue's array, while radio, select and
											// most relation cases below take the first. Empty,
											// null and "0" map to the text "0" for checkboxes but
											// to "" for the other types.
											value = enumValues[2];
										}else{
											value = "0";
										}
									}else{
										value = "0";
									}
									rowDataDisplayName.put(displayNameKey, value);
									rowDataDisplayName.put(displayName, value);
									rowDataDisplayName.put(fieldNameKey, value);
								}else{
									if(fieldVaue instanceof List){
										List<Object> fieldValueList = (List<Object>)fieldVaue;
										List<Object> newFieldValueList = new ArrayList<Object>();
										for(Object value : fieldValueList){
											// Row values are mapped one to one, so the new list
											// keeps the same length and order as the stored list;
											// null and empty rows become "0".
											if(value!=null && !"".equals(value)){
												if(!"0".equals(value)){
													Object[] enumValues = fieldBean.getDisplayValue(value);
													newFieldValueList.add(enumValues[2]);
												}else{
													newFieldValueList.add("0");
												}
											}else{
												newFieldValueList.add("0");
											}
										}
										rowDataDisplayName.put(displayNameKey, newFieldValueList);
										rowDataDisplayName.put(displayName, newFieldValueList);									
										rowDataDisplayName.put(fieldNameKey, newFieldValueList);
									}
								}
								break;
							case RADIO:// 单选框
								if(fieldBean.isMasterField()){
									Object value = fieldVaue;
									if(fieldVaue!=null && !"".equals(fieldVaue)){
										if(!"0".equals(fieldVaue)){
											Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
											// Radio buttons use the first element of the display
											// array. Example: a stored "7" becomes
											// getDisplayValue("7")[0], while null, "" or "0"
											// become "".
											value = enumValues[0];
										}else{
											value = "";
										}
									}else{
										value = "";
									}
									rowDataDisplayName.put(displayNameKey, value);
									rowDataDisplayName.put(displayName, value);
									rowDataDisplayName.put(fieldNameKey, value);
								}else{
									if(fieldVaue instanceof List){
										List<Object> fieldValueList = (List<Object>)fieldVaue;
										List<Object> newFieldValueList = new ArrayList<Object>();
										for(Object value : fieldValueList){
											if(value!=null && !"".equals(value)){
												if(!"0".equals(value)){
													Object[] enumValues = fieldBean.getDisplayValue(value);
													newFieldValueList.add(enumValues[0]);
												}else{
													newFieldValueList.add("");
												}
											}else{
												newFieldValueList.add("");
											}
										}
										rowDataDisplayName.put(displayNameKey, newFieldValueList);
										rowDataDisplayName.put(displayName, newFieldValueList);									
										rowDataDisplayName.put(fieldNameKey, newFieldValueList);
									}
								}
								break;
							// Select fields follow exactly the same rules as radio fields: the
							// first display element, or "" for null, empty or "0".
							case SELECT:// 选择框
								if(fieldBean.isMasterField()){
									Object value = fieldVaue;
									if(fieldVaue!=null && !"".equals(fieldVaue)){
										if(!"0".equals(fieldVaue)){
											Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
											value = enumValues[0];
										}else{
											value = "";
										}
									}else{
										value = "";
									}
									rowDataDisplayName.put(displayNameKey, value);
									rowDataDisplayName.put(displayName, value);
									rowDataDisplayName.put(fieldNameKey, value);
								}else{
									if(fieldVaue instanceof List){
										List<Object> fieldValueList = (List<Object>)fieldVaue;
										List<Object> newFieldValueList = new ArrayList<Object>();
										for(Object value : fieldValueList){
											if(value!=null && !"".equals(value)){
												if(!"0".equals(value)){
													Object[] enumValues = fieldBean.getDisplayValue(value);
													newFieldValueList.add(enumValues[0]);
												}else{
													newFieldValueList.add("");
												}
											}else{
												newFieldValueList.add("");
											}
										}
										rowDataDisplayName.put(displayNameKey, newFieldValueList);
										rowDataDisplayName.put(displayName, newFieldValueList);									
										rowDataDisplayName.put(fieldNameKey, newFieldValueList);
									}
								}
								break;		
                                case RELATIONFORM:///父子框特殊处理，寻找最底层的控件
                                	// Follows the relation chain to the last control it reaches;
                                	// index 0 of the returned pair is that final field. The value
                                	// is then formatted according to that control's type, not the
                                	// relation field's own type.
                                	FormFieldBean toFieldBean = getFinalFieldBean(fieldBean,formBean)[0];
                                	if(FormFieldComEnum.SELECT.equals(toFieldBean.getInputTypeEnum()) || 
                                			FormFieldComEnum.RADIO.equals(toFieldBean.getInputTypeEnum())){
                                		if(fieldBean.isMasterField()){
                                			Object value = fieldVaue;
                                			if(fieldVaue!=null && !"".equals(fieldVaue)){
                                				if(!"0".equals(fieldVaue)){
                                					// Here the display text comes from the final field's
                                					// own option list, whereas the checkbox branch of
                                					// this case and the RELATION case below ask the
                                					// original relation field.
                                					Object[] enumValues = toFieldBean.getDisplayValue(fieldVaue);
                                					value = enumValues[0];
                                				}else{
                                					value = "";
                                				}
                                			}else{
                                				value = "";
                                			}
                                			rowDataDisplayName.put(displayNameKey, value);
                                			rowDataDisplayName.put(displayName, value);
                                			rowDataDisplayName.put(fieldNameKey, value);
                                		}else{
                                			if(fieldVaue instanceof List){
                                				List<Object> fieldValueList = (List<Object>)fieldVaue;
                                				List<Object> newFieldValueList = new ArrayList<Object>();
                                				for(Object value : fieldValueList){
                                					if(value!=null && !"".equals(value)){
                                						if(!"0".equals(value)){
                                							Object[] enumValues =toFieldBean.getDisplayValue(value);
                                							newFieldValueList.add(enumValues[0]);
                                						}else{
                                							newFieldValueList.add("");
                                						}
                                					}else{
                                						newFieldValueList.add("");
                                					}
                                				}
                                				rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                				rowDataDisplayName.put(displayName, newFieldValueList);									
                                				rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                			}
                                		}
                                	}else if(FormFieldComEnum.CHECKBOX.equals(toFieldBean.getInputTypeEnum())){
                                		if(fieldBean.isMasterField()){
                                			Object value = fieldVaue;
                                			if(fieldVaue!=null && !"".equals(fieldVaue)){
                                				if(!"0".equals(fieldVaue)){
                                					// For a relation that ends in a checkbox, the third
                                					// element of the relation field's own display array
                                					// is used, with "0" for empty input, matching the
                                					// plain CHECKBOX case.
                                					Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                					value = enumValues[2];
                                				}else{
                                					value = "0";
                                				}
                                			}else{
                                				value = "0";
                                			}
                                			rowDataDisplayName.put(displayNameKey, value);
                                			rowDataDisplayName.put(displayName, value);
                                			rowDataDisplayName.put(fieldNameKey, value);
                                		}else{
                                			if(fieldVaue instanceof List){
                                				List<Object> fieldValueList = (List<Object>)fieldVaue;
                                				List<Object> newFieldValueList = new ArrayList<Object>();
                                				for(Object value : fieldValueList){
                                					if(value!=null && !"".equals(value)){
                                						if(!"0".equals(value)){
                                							Object[] enumValues = fieldBean.getDisplayValue(value);
                                							newFieldValueList.add(enumValues[2]);
                                						}else{
                                							newFieldValueList.add("0");
                                						}
                                					}else{
                                						newFieldValueList.add("0");
                                					}
                                				}
                                				rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                				rowDataDisplayName.put(displayName, newFieldValueList);									
                                				rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                			}
                                		}
                                	}else{
                                		// When the final control is neither an option list nor a
                                		// checkbox, the value is passed through the decimal and
                                		// organization default handling, as in the default case.
                                		fieldVaue = giveDefaultValueToDecimalField(fieldBean,fieldVaue);
                                		rowDataDisplayName.put(displayNameKey, fieldVaue);
                                		rowDataDisplayName.put(displayName, fieldVaue);
                                		rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                	}
                                	break;
                                case RELATION:	
                                	// The view attribute decides the path. The four listed
                                	// built-in view attributes are formatted directly from this
                                	// field's display array; any other attribute is resolved
                                	// through getFinalFieldBean first.
                                	String viewFieldName = fieldBean.getFormRelation().getViewAttr();
                                	if(FormRelationEnums.ViewAttrValue.sex.getKey().equals(viewFieldName) || FormRelationEnums.ViewAttrValue.edulevel.getKey().equals(viewFieldName)
                                			|| FormRelationEnums.ViewAttrValue.position.getKey().equals(viewFieldName) || FormRelationEnums.ViewAttrValue.marriage.getKey().equals(viewFieldName)){
                                		///数据字段特殊处理
                                		if(fieldBean.isMasterField()){
                                			Object value = fieldVaue;
                                			if(fieldVaue!=null && !"".equals(fieldVaue)){
                                				if(!"0".equals(fieldVaue)){
                                					Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                					value = enumValues[0];
                                				}else{
                                					value = "";
                                				}
                                			}else{
                                				value = "";
                                			}
                                			rowDataDisplayName.put(displayNameKey, value);
                                			rowDataDisplayName.put(displayName, value);
                                			rowDataDisplayName.put(fieldNameKey, value);
                                		}else{
                                			if(fieldVaue instanceof List){
                                				List<Object> fieldValueList = (List<Object>)fieldVaue;
                                				List<Object> newFieldValueList = new ArrayList<Object>();
                                				for(Object value : fieldValueList){
                                					if(value!=null && !"".equals(value)){
                                						if(!"0".equals(value)){
                                							Object[] enumValues = fieldBean.getDisplayValue(value);
                                							newFieldValueList.add(enumValues[0]);
                                						}else{
                                							newFieldValueList.add("");
                                						}
                                					}else{
                                						newFieldValueList.add("");
                                					}
                                				}
                                				rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                				rowDataDisplayName.put(displayName, newFieldValueList);									
                                				rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                			}
                                		}
                                	}else{///字段关联特殊处理,寻找最底层的控件
                                		// Only the final control's type is taken from the resolved
                                		// field; the display lookups below still call
                                		// getDisplayValue on the original relation field.
                                		FormFieldBean toFormFieldBean = getFinalFieldBean(fieldBean,formBean)[0];
                                		if(FormFieldComEnum.SELECT.equals(toFormFieldBean.getInputTypeEnum()) || 
                                				FormFieldComEnum.RADIO.equals(toFormFieldBean.getInputTypeEnum())){
                                			if(fieldBean.isMasterField()){
                                				Object value = fieldVaue;
                                				if(fieldVaue!=null && !"".equals(fieldVaue)){
                                					if(!"0".equals(fieldVaue)){
                                						Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                						value = enumValues[0];
                                					}else{
                                						value = "";
                                					}
                                				}else{
                                					value = "";
                                				}
                                				rowDataDisplayName.put(displayNameKey, value);
                                				rowDataDisplayName.put(displayName, value);
                                				rowDataDisplayName.put(fieldNameKey, value);
                                			}else{
                                				if(fieldVaue instanceof List){
                                					List<Object> fieldValueList = (List<Object>)fieldVaue;
                                					List<Object> newFieldValueList = new ArrayList<Object>();
                                					for(Object value : fieldValueList){
                                						if(value!=null && !"".equals(value)){
                                							if(!"0".equals(value)){
                                								Object[] enumValues = fieldBean.getDisplayValue(value);
                                								newFieldValueList.add(enumValues[0]);
                                							}else{
                                								newFieldValueList.add("");
                                							}
                                						}else{
                                							newFieldValueList.add("");
                                						}
                                					}
                                					rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                					rowDataDisplayName.put(displayName, newFieldValueList);									
                                					rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                				}
                                			}
                                		}else if(FormFieldComEnum.CHECKBOX.equals(toFormFieldBean.getInputTypeEnum())){
                                			if(fieldBean.isMasterField()){
                                				Object value = fieldVaue;
                                				if(fieldVaue!=null && !"".equals(fieldVaue)){
                                					if(!"0".equals(fieldVaue)){
                                						Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                						value = enumValues[2];
                                					}else{
                                						value = "0";
                                					}
                                				}else{
                                					value = "0";
                                				}
                                				rowDataDisplayName.put(displayNameKey, value);
                                				rowDataDisplayName.put(displayName, value);
                                				rowDataDisplayName.put(fieldNameKey, value);
                                			}else{
                                				if(fieldVaue instanceof List){
                                					List<Object> fieldValueList = (List<Object>)fieldVaue;
                                					List<Object> newFieldValueList = new ArrayList<Object>();
                                					for(Object value : fieldValueList){
                                						if(value!=null && !"".equals(value)){
                                							if(!"0".equals(value)){
                                								Object[] enumValues = fieldBean.getDisplayValue(value);
                                								newFieldValueList.add(enumValues[2]);
                                							}else{
                                								newFieldValueList.add("0");
                                							}
                                						}else{
                                							newFieldValueList.add("0");
                                						}
                                					}
                                					rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                					rowDataDisplayName.put(displayName, newFieldValueList);									
                                					rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                				}
                                			}
                                		}else{
                                			fieldVaue = giveDefaultValueToDecimalField(fieldBean,fieldVaue);
                                			rowDataDisplayName.put(displayNameKey, fieldVaue);
                                			rowDataDisplayName.put(displayName, fieldVaue);
                                			rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                		}
                                	}
                                	break;
                                // Any other input type keeps its raw value, except that decimal
                                // fields and the listed organization selectors get the defaults
                                // applied by giveDefaultValueToDecimalField.
                                default:
                                	///小数的默认值处理
                                	fieldVaue = giveDefaultValueToDecimalField(fieldBean,fieldVaue);
                                	rowDataDisplayName.put(displayNameKey, fieldVaue);
                                	rowDataDisplayName.put(displayName, fieldVaue);
                                	rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                	break;
                            }
                        }
                    }catch(com.rentedex.ctp.common.exceptions.BusinessException e){
                    	// The failure is logged only for field names starting with "field"; others
                    	// are dropped silently. Exceptions other than BusinessException are not
                    	// caught here and leave the method.
                    	if(fieldName.startsWith("field")){
                    		log.warn("转换表单输出出现异常，fieldName=" + fieldName);
                    	}
                    }
                }
            }
            // put replaces any map an earlier call stored under this key, so the last of these add
            // methods to run decides what the context holds.
            context.getBusinessData().put("CTP_FORM_DATA", rowDataDisplayName);
        }else{
			log.error("没有获取到表单数据，masterId=" + masterId + ",formAppId=" + formAppId);
        }
    }
    
    /**
     * 小数的默认值的处理
    * @Title: giveDefaultValueToDecimalField
    * @param fieldBean
    * @param fieldVaue
    * @return Object
     */
    private static Object giveDefaultValueToDecimalField(FormFieldBean fieldBean,Object fieldVaue) {
    	// Returns the value unchanged unless one of the two rules below applies.
    	Object returnValue = fieldVaue;
		//按字段类型判断是否为小数
		if(fieldBean.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())){
			// For decimal sub-table values each row is converted separately. A row that checkNull
			// accepts becomes BigDecimal 0, a parsable row such as "12.50" becomes BigDecimal
			// 12.50, and an unparsable row becomes null, so the list keeps its length.
			if(fieldVaue instanceof List){
				List<Object> fieldValueList = (List<Object>)fieldVaue;
				List<BigDecimal> newFieldValueList = new ArrayList<BigDecimal>();
				for(Object value : fieldValueList){
					BigDecimal newFieldValue = null;
					// A null element reaches checkNull as the text "null", because String.valueOf
					// turns null into that string.
					if(com.rentedex.ctp.util.StringUtil.checkNull(String.valueOf(value))){
						newFieldValue = new BigDecimal(0);
					}else{
						try{
							newFieldValue = new BigDecimal(String.valueOf(value));
						}catch(NumberFormatException npe){
						
						}
					}
					newFieldValueList.add(newFieldValue);
				}
				returnValue = newFieldValueList;
			}else{
				if(com.rentedex.ctp.util.StringUtil.checkNull(String.valueOf(fieldVaue))){
					returnValue = new BigDecimal(0);
				}else{
					try{
						// When parsing fails the NumberFormatException is swallowed and
						// returnValue keeps the original object, so a non-numeric decimal value
						// passes through unchanged.
						returnValue = new BigDecimal(String.valueOf(fieldVaue));
					}catch(NumberFormatException npe){
					
					}
				}
			}
		}else{//非小数类型的默认值的处理
			// For single and multiple member, account, department, post and level selectors only a
			// null value is changed, to ""; all other non-decimal types are returned as given.
			switch(fieldBean.getInputTypeEnum()){
				case EXTEND_MEMBER:// 单人员
				case EXTEND_MULTI_MEMBER:// 多人员
				case EXTEND_ACCOUNT: // 单单位
				case EXTEND_MULTI_ACCOUNT:// 多单位
				case EXTEND_DEPARTMENT:// 单部门
				case EXTEND_MULTI_DEPARTMENT:// 多部门
				case EXTEND_POST:// 单岗位
				case EXTEND_MULTI_POST:// 多岗位
				case EXTEND_LEVEL: // 单职务级别
				case EXTEND_MULTI_LEVEL:// 多职务级别
					if(returnValue==null){
						returnValue="";
					}
				break;
			}
		}
		return returnValue;
	}

	/**
     * 添加公文单数据
     */
    public static void addEdocDataDisplayName(WorkflowBpmContext context) {
        // Field name to a small map holding the raw "value" text and its "type" name, as parsed
        // from the JSON form data.
        Map<String/*fieldName*/,Map<String/*value、type*/,String>> edocFormData1 = null;
        Map<String/*fieldName*/,Object> edocFormData = null;

        String formData = context.getFormData();
        // With no JSON in the context, the application manager chosen by app name supplies the
        // whole map for the business id, and it is stored unchanged.
        if (Strings.isBlank(formData)) {
            edocFormData = new HashMap<String,Object>();
            edocFormData = WorkFlowAppExtendInvokeManager.getAppManager(context.getAppName()).getFormData(context.getBussinessId());
            context.getBusinessData().put("CTP_FORM_DATA", edocFormData);
        } else {
            // Otherwise the JSON is expected to be an object of field names, each mapping to an
            // object with "value" and "type" strings. The cast assumes that shape; a field entry
            // without that map would fail at the get below.
            edocFormData1 = (Map) JSONUtil.parseJSONString(formData);
            edocFormData = new HashMap<String,Object>();
            if (edocFormData1 != null) {
                Set<String> fieldSet = edocFormData1.keySet();
                for (String fieldName : fieldSet) {
                    Map<String/*value、type*/,String> aFiledValueAndTypeMap = edocFormData1.get(fieldName);
                    //获取value和type
                    String value = aFiledValueAndTypeMap.get("value");
                    String type = aFiledValueAndTypeMap.get("type");
                    // Conversion by declared type: "varchar" and unknown types keep the text;
                    // "int" and "decimal" are trimmed and parsed. Example: {"value":" 42
                    // ","type":"int"} stores Integer 42.
                    if ("varchar".equals(type)) {
                        edocFormData.put(fieldName, value);
                    } else if ("int".equals(type)) {
                        value = value.trim();
                        // Blank, "null" and "undefined" (as JavaScript sends for unset fields) all
                        // become numeric zero: 0 for int and 0.0 for decimal.
                        if (value != null && !"".equals(value) && !"null".equals(value) && !"undefined".equals(value)) {
                            try {
                                // On a parse failure such as "4.5" for an int field, a warning is
                                // logged and the trimmed text is stored instead, so the map can
                                // hold a String where a number was declared.
                                edocFormData.put(fieldName, Integer.parseInt(value));
                            } catch (Throwable e) {
                                log.warn("edoc filed type is error,"+e);
                                edocFormData.put(fieldName, value);
                            }
                        } else {
                            edocFormData.put(fieldName, 0);
                        }
                    }else if("decimal".equals(type)){
                        value = value.trim();
                        if (value != null && !"".equals(value) && !"null".equals(value) && !"undefined".equals(value)) {
                            try {
                                // Decimal document fields become Double, not BigDecimal as in
                                // giveDefaultValueToDecimalField; "3.14" stores 3.14d.
                                edocFormData.put(fieldName, Double.parseDouble(value));
                            } catch (Throwable e) {
                                log.warn("edoc filed type is error,"+e);
                                edocFormData.put(fieldName, value);
                            }
                        } else {
                            edocFormData.put(fieldName, 0.0d);
                        }
                    } else {
                        edocFormData.put(fieldName, value);
                    }
                }
            }
            // Only this JSON branch logs the resulting map; the manager branch above stores its
            // map without logging.
            context.getBusinessData().put("CTP_FORM_DATA", edocFormData);
            log.info("当前公文单数据edocFormData:="+edocFormData);
        }
    }

    /**
     * 获得到最终的表单字段
     */
    public static FormFieldBean[] getFinalFieldBean(FormFieldBean field, FormBean form){
        // Index 0 of the result is the field where the chain ends; index 1 is the last relation
        // field that pointed to another field in the same form, or null if the chain never took
        // that step.
        FormFieldBean result = null;
        FormFieldBean result2 = null;
        if(field!=null){
            // Loop state: sourceField and sourceForm move one hop along the relation chain per
            // pass, and needLoop is set only when a next hop exists.
            boolean needLoop = false;
            FormFieldBean sourceField = field;
            FormBean sourceForm = form;
            do{
                // Reset at the start of each pass so that any branch which does not find a next
                // hop ends the loop with result set.
                needLoop = false;/// reset loop
                switch(sourceField.getInputTypeEnum()){
                    case RELATIONFORM:
                        // A form relation hops to another form: the target form id and field name
                        // come from the relation, and the walk continues from that field inside
                        // that form.
                        Long toFormApp = sourceField.getFormRelation().getToRelationObj();
                        String toFieldName = sourceField.getFormRelation().getToRelationAttr();
                        FormBean toFormBean = FormService.getForm(toFormApp);
                        if(toFormBean!=null){
                            FormFieldBean toField = toFormBean.getFieldBeanByName(toFieldName);
                            if(toField!=null){
                                needLoop = true;
                                sourceField = toField;
                                sourceForm = toFormBean;
                            }else{
                                result = sourceField;
                            }
                        }else{
                            result = sourceField;
                        }
                        break;
                    case RELATION:
                        toFormApp = sourceField.getFormRelation().getToRelationObj();
                        toFieldName = sourceField.getFormRelation().getToRelationAttr();
                        String viewFieldName = sourceField.getFormRelation().getViewAttr();
                        FormBean viewFormBean = null;
                        // A field relation whose target is the form being walked stays in that
                        // form and steps to its target field, remembering this relation field as
                        // result2.
                        if(sourceForm!=null && sourceForm.getId().equals(toFormApp)){
                            viewFormBean = sourceForm;
                            FormFieldBean toField = viewFormBean.getFieldBeanByName(toFieldName);
                            if(toField!=null){
                                needLoop = true;
                                result2  = sourceField;
                                sourceField = toField;
                            }else{
                                result = sourceField;
                            }
                        }else{
                            // A field relation to another form steps to that form's view field,
                            // not its target field. Example: a relation whose view attribute names
                            // a select field in form B ends the walk at that select field, with
                            // result2 still null.
                            viewFormBean = FormService.getForm(toFormApp);
                            if(viewFormBean!=null){
                                FormFieldBean viewField = viewFormBean.getFieldBeanByName(viewFieldName);
                                if(viewField!=null){
                                    needLoop = true;
                                    sourceField = viewField;
                                    sourceForm = viewFormBean;
                                }else{
                                    result = sourceField;
                                }
                            }else{
                                result = sourceField;
                            }
                        }
                        break;
                    // Any non-relation input type is the end of the chain and is returned as the
                    // final field.
                    default:
                        result = sourceField;
                        break;
                }
            }while(needLoop);
        }
        // When the input field is null both elements are null; otherwise index 0 holds the field
        // where the walk stopped, which for a first field that is not a relation is that field
        // itself.
        return new FormFieldBean[]{result,result2};
    }

    /**
     * 添加应用的表单Map
     */
    public static void addAppDataDisplayName(WorkflowBpmContext context) {
        // The manager is chosen by the context's app name; with no registered manager nothing is
        // stored and no log line is written.
        WorkFlowAppExtendManager matchOrgMemberManager = WorkFlowAppExtendInvokeManager.getAppManager(context.getAppName());
        if(matchOrgMemberManager!=null){
            // Here the context's form data string is handed to the manager as its lookup key,
            // unlike addEdocDataDisplayName, which passes the business id.
            Map<String, Object> appFormData = matchOrgMemberManager.getFormData(context.getFormData());
		    // A null map from the manager leaves any existing "CTP_FORM_DATA" entry untouched.
		    if (appFormData != null) {
                context.getBusinessData().put("CTP_FORM_DATA", appFormData);
                log.info("当前应用表单数据formData:="+appFormData);
		    }
        }
    }
}
