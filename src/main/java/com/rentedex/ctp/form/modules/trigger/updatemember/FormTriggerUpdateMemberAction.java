/*
 * Updates existing organization members from the rows of a form, as a trigger action. The trigger
 * configuration pairs member properties and address-book extension fields with form fields, and
 * its last entry names the form field that holds the member ids. execute gathers one value per row
 * for each pairing and checks it against the rules in memberPropertiesMap or the EXT_ATTR_ number
 * ranges. It copies the values onto a copy of the stored member through saveDate, runs the
 * cross-entity checks in validate, and then calls updateMember. Each row's outcome goes into
 * validateMsg; full success is logged through saveFlowLog, and anything less goes through
 * sendErrorMsg, which sends a system message, writes the log and marks the trigger record.
 */
package com.rentedex.ctp.form.modules.trigger.updatemember;

import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManagerInterface;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContextInterface;
import com.rentedex.ctp.form.modules.trigger.createmember.TriggerMemberResult;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeavePending;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveManager;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The pre-check, preExecute and canUse hooks accept every call unchanged, so all the work of this
 * action happens in execute.
 */
public class FormTriggerUpdateMemberAction implements FormTriggerActionTypeManagerInterface {
	private static final Log log = LogFactory.getLog(FormTriggerUpdateMemberAction.class);

	/**
	 * Maps each built-in property key to "type|maxLength|required|checkSpecial". For example,
	 * "name" gives java.lang.String, at most 40 characters, required, with the special-character
	 * check. A key missing from this map is treated as an address-book extension field named with
	 * the EXT_ATTR_ prefix.
	 */
	static Map<String, String> memberPropertiesMap = new HashMap<String, String>();

	/**
	 * Prefix of extension field keys; execute reads the number after it, as in EXT_ATTR_15, to
	 * choose the value type.
	 */
	private static String customerProertyPre;

	/**
	 * An "enable" value passes only when its enum item belongs to the enum with this id.
	 */
	private static Long ENUM_ENABLE_ID;// 账户状态枚举的ID

	static {
		// Only name and loginName have the special-character flag. name, loginName, accountId,
		// departmentId, postId and levelId are the required keys.
		memberPropertiesMap.put("name", "java.lang.String|40|1|1");
		memberPropertiesMap.put("loginName", "java.lang.String|100|1|1");
		memberPropertiesMap.put("accountId", "java.lang.Long||1|0");
		memberPropertiesMap.put("departmentId", "java.lang.Long||1|0");
		memberPropertiesMap.put("postId", "java.lang.Long||1|0");
		memberPropertiesMap.put("levelId", "java.lang.Long||1|0");
		memberPropertiesMap.put("code", "java.lang.String|100|0|0");
		// Long values are length-checked only when a length is given, so sortId accepts 123456789
		// but rejects 1234567890 as longer than 9.
		memberPropertiesMap.put("sortId", "java.lang.Long|9|0|0");
		memberPropertiesMap.put("telNumber", "java.lang.String|70|0|0");
		memberPropertiesMap.put("birthday", "java.util.Date||0|0");
		memberPropertiesMap.put("reporter", "java.lang.Long||0|0");
		memberPropertiesMap.put("officeNum", "java.lang.String|65|0|0");
		memberPropertiesMap.put("hiredate", "java.util.Date||0|0");
		memberPropertiesMap.put("description", "java.lang.String|200|0|0");
		memberPropertiesMap.put("enable", "java.lang.Long||0|0");
		memberPropertiesMap.put("agent", "java.lang.Long||0|0");
		// The 50 here limits a password through the general length check, before validate applies
		// its own pattern.
		memberPropertiesMap.put("password", "java.lang.String|50|0|0");
		memberPropertiesMap.put("email", "java.lang.String|50|0|0");
		customerProertyPre = "EXT_ATTR_";
		ENUM_ENABLE_ID = -1576207752635659485L;
	}

	/**
	 * The collaborators below are set through the setters and used without null checks, so each
	 * must be set before the first execute.
	 */
	private OrgManager orgManager;
	private OrgManagerDirect orgManagerDirect;
	private AddressBookManager addressBookManager;
	private MemberLeaveManager memberLeaveManager;
	private EnumManager enumManagerNew;
	private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;
	private AppLogManager appLogManager;
	private PrincipalManager principalManager;
	private ProcessLogManager processLogManager;
	private UserMessageManager userMessageManager;
	private FormApi4Cap3 formApi4Cap3;
	private CollaborationApi collaborationApi;

	public void setCollaborationApi(CollaborationApi collaborationApi) {
		this.collaborationApi = collaborationApi;
	}

	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}

	public void setProcessLogManager(ProcessLogManager processLogManager) {
		this.processLogManager = processLogManager;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}

	public void setAddressBookManager(AddressBookManager addressBookManager) {
		this.addressBookManager = addressBookManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setMemberLeaveManager(MemberLeaveManager memberLeaveManager) {
		this.memberLeaveManager = memberLeaveManager;
	}

	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

	public void setAddressBookCustomerFieldInfoManager(
			AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
		this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
	}

	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	public void setPrincipalManager(PrincipalManager principalManager) {
		this.principalManager = principalManager;
	}

	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}

	@Override
	public String getId() {
		return "updatemember";
	}

	/**
	 * Nothing to prepare; the static initializer fills the property rules.
	 */
	@Override
	public void init() {
	}

	/**
	 * Performs no pre-check and returns null for every input.
	 */
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean,
			Map<String, Object> param) {
		return null;
	}

	@Override
	public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean,
			FormTriggerBean formTriggerBean, FormTriggerEvent tiggerEvent) {
		return true;
	}

	/**
	 * execute sets this when the org.isGroupVer system property is "true" and never sets it back
	 * to false, so it stays true for this instance once set. In group mode an empty accountId
	 * passes the required check, and validate maps group posts and levels to account ones.
	 */
	private boolean isGroupVer = false;

	/**
	 * Per-row results of one execute call. validate also writes to it, and execute replaces it at
	 * the start, so the instance holds consistent state only while one execute runs at a time.
	 */
	private List<TriggerMemberResult> validateMsg = null;

	/**
	 * Ids of members already accepted in the current execute. A later row naming the same member
	 * is reported as a duplicate. Only accepted rows are added, so if the first occurrence fails
	 * validation, a later one is still checked.
	 */
	private Set<Long> onlyCode = new HashSet<Long>();

	/**
	 * Runs three passes: resolve the member ids, gather the per-row values into data, then
	 * validate and update. A failing row is recorded and the loop moves on. Any exception that
	 * escapes the passes is caught at the end and reported as every row failing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(TriggerActionContextInterface context) throws BusinessException {
		FormTriggerActionBean actionBean = context.getActionBean();
		FormBean formBean = context.getFormBean();
		Long formId = actionBean.getFormTriggerBean().getFormId();
		String triggerName = actionBean.getFormTriggerBean().getName();
		// The target form is looked up by the trigger's form id. If it is missing, the method
		// returns with no message and no log.
		FormBean toFormBean = formApi4Cap3.getForm(formId);
		if (null == toFormBean) {
			return;
		}

		if ("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
			isGroupVer = true;
		}
		orgManager.getRootAccount().getId();
		// True only when the target form is a process form; saveFlowLog uses it to choose the
		// process-log actions.
		boolean isFlow = true;
		if (toFormBean.getFormType() != Enums.FormType.processesForm.getKey()) {
			isFlow = false;
		}
		// Stays empty in this method, so on the error paths saveFlowLog falls back to the target
		// form's name.
		String templateName = "";
		String configValue = context.getConfigValue();
		// Each comma-separated entry is "key|formField". For example,
		// "name|field0001,updateMember|field0005" takes the name from field0001 and the member ids
		// from field0005. An entry without "|" throws, and the outer catch reports it.
		String[] props = configValue.split(",");

		List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
		Map<Long, Long> agentMap = new HashMap<Long, Long>();

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		onlyCode = new HashSet<Long>();
		validateMsg = new ArrayList<TriggerMemberResult>();
		try {
			FormDataMasterBean masterBean = context.getMasterBean();
			int length = props.length;
			String updateMemberField = "";
			Long agent = null;
			// setMemberEnable is declared outside the row loop, so a value set by an earlier row
			// stays in effect for later rows. agent is reset for each row.
			boolean setMemberEnable = false;
			// Only the last entry is tested for the updateMember prefix; placed anywhere else, it
			// leaves updateMemberField blank and the run stops with an error message.
			String updateMemberFieldStr = props[length - 1];
			if (updateMemberFieldStr.startsWith("updateMember")) {
				String[] p = updateMemberFieldStr.split("\\|");
				String val = p[1];
				updateMemberField = val;
			}

			if (Strings.isBlank(updateMemberField)) {
				log.info("没有选择指定要更新的表单字段作为更新的人员，请检查触发设置！");
				sendErrorMsg("没有选择指定要更新的表单字段作为更新的人员，请检查触发设置！！", context, toFormBean, isFlow, templateName, 0, 0);
				return;
			}

			// The id list sets the row count. Every other field's list is read by the same
			// positions, so row i of each field belongs to the i-th id.
			List<Object> l = masterBean.getDataList(updateMemberField);
			if (Strings.isEmpty(l)) {
				log.info("没有选择更新人员！");
				sendErrorMsg("没有选择更新人员！", context, toFormBean, isFlow, templateName, 0, 0);
				return;
			}
			List<V3xOrgMember> tempMembers = new ArrayList<V3xOrgMember>();
			int index = 0;
			// Adds exactly one tempMembers entry per id, in order, so positions keep lining up
			// with the other fields. Null ids and missing or deleted members get a disabled
			// placeholder and a message carrying the 1-based row number.
			for (Object memberId : l) {
				index++;
				V3xOrgMember member = new V3xOrgMember();
				member.setEnabled(false);
				if (memberId == null) {
					validateMsg.add(new TriggerMemberResult(index, 0, null, null, null, null, "没有选择更新人员！"));
					tempMembers.add(member);
					continue;
				}
				// The id is parsed as a Long. A non-numeric value throws, and the outer catch
				// handles it.
				V3xOrgMember oldMember = orgManager.getMemberById(Long.valueOf(memberId.toString()));
				if (oldMember == null || oldMember.getIsDeleted()) {
					validateMsg.add(new TriggerMemberResult(index, 0, null, null, null, null, "更新人员不存在或已被删除！"));
					tempMembers.add(member);
					continue;
				} else {
					tempMembers.add(new V3xOrgMember(oldMember));
				}
			}

			// For every pairing except updateMember, copies the i-th value of its form field into
			// row map i under "key|field", together with the row's member id. A placeholder with a
			// null id gives a null memberId, and the validation pass skips that row. If there is
			// no pairing besides updateMember, data stays empty: nothing is validated or updated,
			// and the final success test compares 0 with 0.
			int dataSize = tempMembers.size();
			for (String pro : props) {
				String[] p = pro.split("\\|");
				String key = p[0];
				String val = p[1];
				if (!pro.startsWith("updateMember")) {
					List<Object> list = masterBean.getDataList(val);
					for (int i = 0; i < dataSize; i++) {
						if (data.size() < i + 1) {
							Map<String, String> newMap = new HashMap<String, String>();
							data.add(newMap);
						}
						Map<String, String> map = data.get(i);
						String memberId = null;
						if (tempMembers.get(i).getId() != null) {
							memberId = tempMembers.get(i).getId().toString();
						}

						String value = null;
						if (list.get(i) != null) {
							value = list.get(i).toString();
						}
						map.put("memberId", memberId);
						map.put(key + "|" + val, value);

					}
				}
			}

			// Extension column definitions are indexed by column name, the same name used as the
			// key in the EXT_ATTR pairings. The order of metadataColumnList also fixes the order
			// of customerAddressBooklist.
			List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
			Map<String, MetadataColumnBO> customColumnMap = new HashMap<String, MetadataColumnBO>();
			for (MetadataColumnBO column : metadataColumnList) {
				customColumnMap.put(column.getColumnName(), column);
			}

			index = 0;
			// 验证数据类型是否是一致性
			for (Map<String, String> memberMap : data) {
				index++;
				// agent is cleared for each row, while setMemberEnable is not.
				agent = null;
				List<String> customerAddressBooklist = new ArrayList<String>();
				Map<String, Object> customMap = new HashMap<String, Object>();
				String memberId = memberMap.get("memberId");
				if (Strings.isBlank(memberId)) {
					continue;
				}
				// 与库中数据比较,修改后库中数据作为最终的值

				V3xOrgMember oldMember = orgManager.getMemberById(Long.valueOf(memberId));
				// The member is fetched again from storage. oldMember keeps the stored enabled
				// state, and member receives this row's edits.
				V3xOrgMember member = new V3xOrgMember(oldMember);
				// Rejects a row whose member was already accepted earlier in this run.
				if (onlyCode.contains(Long.valueOf(memberId))) {
					validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "表单中存在重复的人员！"));
					continue;
				}
				boolean pass = true;
				// Passwords are collected here and applied in validate after all fields are
				// copied, so the outcome does not depend on the order of the keys.
				Map<Long, String> passwordMap = new HashMap<Long, String>();
				// HashMap key order is unspecified. The first field that fails breaks this loop
				// and marks the row failed with that field's message.
				for (String m : memberMap.keySet()) {
					String[] arr = m.split("\\|");
					// Skips the "memberId" entry, which has no "|".
					if (arr.length < 2) {
						continue;
					}
					String key = arr[0];
					String fieldName = arr[1];

					Object o = memberMap.get(m);
					String value = "";
					if (o != null) {
						value = o.toString();
					}

					// display is the field label used in messages. The configured field is used
					// without a null check, so it must exist on the source form.
					FormFieldBean fb = formBean.getFieldBeanByName(fieldName);
					String display = fb.getDisplay();

					if ("enable".equals(key)) {
						setMemberEnable = true;
					}

					String fieldType = "";
					String len = "";
					String isMust = "";
					String checkSpecialByte = "0";
					if (memberPropertiesMap.containsKey(key)) {
						String validateStr = memberPropertiesMap.get(key);
						String[] validate = validateStr.split("\\|");
						fieldType = validate[0];
						len = validate[1];
						isMust = validate[2];
						checkSpecialByte = validate[3];
					} else { // 自定义字段
						// Extension types come from the number after the prefix: 1–10 text up to
						// 100 characters, 11–20 decimal, 21–30 date, 31–60 Long. For example,
						// EXT_ATTR_25 is a date. Numbers above 60 leave fieldType empty and skip
						// the type checks. A non-numeric suffix throws out to the outer catch.
						int type = Integer.valueOf(key.substring(customerProertyPre.length()));
						if (type <= 10) {
							fieldType = "java.lang.String";
							len = "100";
						}
						if (type > 10 && type <= 20) {
							fieldType = "customerNum";
						}
						if (type > 20 && type <= 30) {
							fieldType = "java.util.Date";
						}
						if (type > 30 && type <= 40) {
							fieldType = "java.lang.Long";
						}
						if (type > 40 && type <= 50) {
							fieldType = "java.lang.Long";
						}
						if (type > 50 && type <= 60) {
							fieldType = "java.lang.Long";
						}
					}
					// 必填项不能为空
					if ("1".equals(isMust)) {
						// An empty or null value fails a required key, except accountId in group
						// mode, where saveDate then keeps the current account.
						if (!Strings.isEmpty(value) || ("accountId".equals(key) && isGroupVer)) {

						} else {
							validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
									member.getLoginName(), member.getCode(), display + " 数据不能为空！"));
							pass = false;
							break;
						}
					}

					// 不能为空
					if (Strings.isNotEmpty(value)) {
						// 数据类型
						try {
							// Types are checked by parsing the text. A parse exception lands in
							// the catch below as a format error.
							if ("java.lang.Integer".equals(fieldType)) {
								Integer.valueOf(o.toString());
							}
							if ("java.lang.Long".equals(fieldType)) {
								Long.valueOf(o.toString());
							}
							if ("customerNum".equals(fieldType)) {
								Double.valueOf(o.toString());
							}
							if ("java.util.Date".equals(fieldType)) {
								// Tries yyyy-MM-dd first, then the format that Date.toString
								// produces, in the US locale. SimpleDateFormat.parse throws rather
								// than returning null, so text matching neither format goes to the
								// catch. A date that parses is rewritten in o as yyyy-MM-dd text,
								// which saveDate parses again.
								Date date = Datetimes.parse(o.toString(), "yyyy-MM-dd");
								if(date==null){
									date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(o.toString());
								}
								if(date == null){
									validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"),
	                                        memberMap.get("loginName"), memberMap.get("code"), display + " 数据格式不正确！"));
									pass = false;
									break;
								}
								o = Datetimes.formatNoTimeZone(date, "yyyy-MM-dd");
							}
							if ("java.lang.Boolean".equals(fieldType)) {
								Boolean b = (Boolean) o;
							}
						} catch (Exception e) {
							validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
									member.getLoginName(), member.getCode(), display + " 数据格式不正确！"));
							pass = false;
							break;
						}
						// Decimal limits: "123456789.5" fails with 9 integer digits, "1234.56789"
						// fails with 5 fraction digits, and "12345678.1234" passes at exactly 13
						// characters. A leading minus sign counts as an integer digit.
						if ("customerNum".equals(fieldType)) {
							boolean flag = true;
							if (value.length() > 13) {
								flag = false;
							} else {
								String[] v = value.split("\\.");
								int len1 = v[0].length();
								if (len1 > 8) {
									flag = false;
								} else {
									if (v.length == 2) {
										int len2 = v[1].length();
										if (len2 > 4) {
											flag = false;
										}
									}
								}
							}
							if (!flag) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
										member.getLoginName(), member.getCode(),
										display + " 整数部分不能超过8位,小数部分不能超过4位 ,总位数不能超过13位！"));
								pass = false;
								break;
							}
						}

						// 长度
						if (Strings.isNotBlank(len) && ("java.lang.String".equals(fieldType)
								|| "java.lang.Long".equals(fieldType))) {
							// Length is counted in characters of the original text and applies
							// only to String and Long types; for example, a 41-character name
							// fails.
							if (value.length() > Integer.valueOf(len)) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
										member.getLoginName(), member.getCode(), display + " 数据长度不能大于" + len));
								pass = false;
								break;
							}
							// Applies only where checkSpecial is 1 and rejects any of ' / | > < :
							// * ? & % $ anywhere in the value.
							String reg = "^.*['\\/|><:*?&%$].*$";
							if ("1".equals(checkSpecialByte) && (value.matches(reg))) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
										member.getLoginName(), member.getCode(), display + " 数据包含特殊字符！"));
								pass = false;
								break;
							}
						}
					}

					// 人员
					if (memberPropertiesMap.containsKey(key)) {
						// Copies built-in properties even when the value is null, then runs the
						// checks for enable and agent.
						saveDate(member, key, o);
						if ("password".equals(key) && o != null && Strings.isNotBlank(o.toString())) {
							passwordMap.put(member.getId(), o.toString());
						}
						// The item must belong to the account-state enum. Since setMemberEnable is
						// already true here, a stored member who is disabled passes only if this
						// value enables them; for example, a disabled member with the enum value
						// "0" gets the enable-first message.
						if ("enable".equals(key) && o != null) {
							CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
							CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
							if (!e.getId().equals(ENUM_ENABLE_ID)) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
										member.getLoginName(), member.getCode(), "账户状态枚举引用错误，请检查触发设置！"));
								pass = false;
								break;
							}
							if ((!oldMember.getEnabled()) && (!(member.getEnabled() && setMemberEnable))) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
										member.getLoginName(), member.getCode(), "请先启用人员再更新数据！"));
								pass = false;
								break;
							}
						}
						// The agent is kept for this row and later decides whether the member is
						// made resigned.
						if ("agent".equals(key) && o != null) {
							agent = Long.valueOf(o.toString());
						}
					} else {
						// A null extension value is stored as null, so the rebuilt address-book
						// list gets empty text for that column instead of the stored value.
						if (o == null) {
							customMap.put(key, o);
							continue;
						}
						// Column types are handled as 3 enum, 4 member, 5 department; any other
						// type is taken as given.
						MetadataColumnBO column = customColumnMap.get(key);
						Integer custType = column.getType();
						if (custType == 3) {// 枚举
							Long enumId = column.getEnumId();
							CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
							CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
							if (!e.getId().equals(enumId)) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"),
										memberMap.get("loginName"), memberMap.get("code"),
										display + "与" + column.getLabel() + "引用枚举不一致!"));
								pass = false;
								break;
							} else {
								customMap.put(key, o);
							}
						} else if (custType == 4) {// 人员
							V3xOrgMember rm = orgManager.getMemberById(Long.valueOf(o.toString()));
							if (null == rm || !rm.isValid() || !rm.getIsInternal()) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"),
										memberMap.get("loginName"), memberMap.get("code"),
										display + "不存在或不是有效的人员！"));
								pass = false;
								break;
							} else {
								// A referenced member from another account is accepted only if
								// they hold a concurrent post in this member's account.
								if (rm.getOrgAccountId().equals(member.getOrgAccountId())) {
									customMap.put(key, o);
								} else {
									Map map = orgManager.getConcurentPostsByMemberId(member.getOrgAccountId(),
											rm.getId());
									if (null == map || map.isEmpty()) {
										validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"),
												memberMap.get("loginName"), memberMap.get("code"),
												display + "不属于人员所在单位！"));
										pass = false;
										break;
									} else {
										customMap.put(key, o);
									}
								}
							}
						} else if (custType == 5) {// 部门
							V3xOrgDepartment department = orgManager
									.getDepartmentById(Long.valueOf(o.toString()));
							if (null == department || !department.isValid() || !department.getIsInternal()) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"),
										memberMap.get("loginName"), memberMap.get("code"),
										display + "不存在或不是有效的部门！"));
								pass = false;
								break;
							} else {
								// A department must belong to the member's account; there is no
								// concurrent-post exception for departments.
								if (department.getOrgAccountId().equals(member.getOrgAccountId())) {
									customMap.put(key, o);
								} else {
									validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"),
											memberMap.get("loginName"), memberMap.get("code"),
											display + "不属于人员所在单位！"));
									pass = false;
									break;
								}
							}
						} else {
							customMap.put(key, o);
						}
					}

				}
				// A row that failed a field check skips validate and the update.
				if (!pass) {
					continue;
				}

				// validate may change the member (principal, post, level) and records its own
				// message, with row -1.
				if (validate(member, context, toFormBean, isFlow, templateName, passwordMap)) {
					// 通迅录数据需要重新组装
					AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(Long.valueOf(memberId));
					// Builds one string per extension column, in list order. The value comes from
					// customMap when that column was paired, even if null; otherwise it is read
					// from the stored address book through its getter, with type-2 dates written
					// as yyyy-MM-dd. With no stored address book, unpaired columns become "".
					for (MetadataColumnBO metadataColumn : metadataColumnList) {
						String columnName = metadataColumn.getColumnName();
						// 类型转化
						int type = metadataColumn.getType();
						Object value = null;
						if (customMap.containsKey(columnName)) {
							value = customMap.get(columnName);
						} else if (null != addressBook) {
							Method method = addressBookManager.getGetMethod(columnName);
							if (null == method) {
								validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
										member.getLoginName(), member.getCode(),
										"自定义通讯录字段: " + metadataColumn.getLabel() + "不存在！"));
								pass = false;
								break;
							} else {
								if (null != method) {

									value = method.invoke(addressBook);
									if (type == 2) {
										if (value != null && Strings.isNotBlank(value.toString())) {
											value = Datetimes.format((Date) value, "yyyy-MM-dd");
										}
									}
								}
							}
						}

						String v = null != value ? value.toString() : "";
						customerAddressBooklist.add(v);
					}
					// The break above leaves only the column loop, so pass is checked again here
					// before the row is accepted.
					if (!pass) {
						continue;
					}
					member.setCustomerAddressBooklist(customerAddressBooklist);
					// When an agent is given, the member is made disabled and resigned unless this
					// run's data enables them. For example, an agent with no enable pairing makes
					// the member resign, with pending work handed to that agent below.
					if (agent != null) {
						if (!(member.getEnabled() && setMemberEnable)) {
							member.setEnabled(false);
							member.setState(OrgConstants.MEMBER_STATE.RESIGN.ordinal());
						}
					}
					// Marks the member accepted, both for the duplicate check and for the agent
					// lookup in the update pass.
					onlyCode.add(member.getId());
					agentMap.put(member.getId(), agent);
					members.add(member);
				} else {
					continue;
				}
			}

			int successSize = 0;
			for (V3xOrgMember member : members) {
				try {
					// Each accepted member is updated on its own, and one failure does not stop
					// the others. The first error is reported, replaced by the localized
					// "MessageStatus.<code>" text when it has a code.
					OrganizationMessage message = orgManagerDirect.updateMember(member);
					if (!message.isSuccess()) {
						OrganizationMessage.OrgMessage msg = message.getErrorMsgInfos().get(0);
						String msgInfo = msg.getMsgInfo();
						if (msg.getCode() != null) {
							msgInfo = ResourceUtil.getString(("MessageStatus." + msg.getCode().name()));
						}
						validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(),
								member.getCode(), msgInfo));
						continue;
					}
					// The state check also matches a member whose stored state was already
					// resigned when no agent was given; agentMap then holds null for that member.
					if (member.getState() == OrgConstants.MEMBER_STATE.RESIGN.ordinal()) {
						Map<String, Long> agentMember = new HashMap<String, Long>();
						List<MemberLeavePending> pendings = memberLeaveManager.getMemberLeavePending(member.getId());
						for (MemberLeavePending pending : pendings) {
							// Each pending leave item maps to the row's agent, except a
							// "MemberLeaveDataInterfacePubinfoImpl" item with a count of 0.
							if ("MemberLeaveDataInterfacePubinfoImpl".equals(pending.getKey())
									&& pending.getCount() == 0) {
								continue;
							} else {
								agentMember.put(pending.getKey(), agentMap.get(member.getId()));
							}
						}

						try {
							// updateMember has already returned success here, so a failed handover
							// leaves the member change in place but counts the row as failed.
							memberLeaveManager.save4LeaveFromTrigger(member.getId(), agentMember);
						} catch (Exception e) {
							validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(),
									member.getLoginName(), member.getCode(), "设置待办交接人失败！"));
							continue;
						}

					}
					successSize++;
					validateMsg.add(new TriggerMemberResult(index, 1, null, member.getName(), member.getLoginName(),
							member.getCode(), null));
				} catch (Exception e) {
					validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), e.getMessage()));
					continue;
				}
			}

			// data.size() includes rows rejected in the first pass, so a single unresolved id
			// prevents full success. On success, saveFlowLog gets isFlow as true and the source
			// form name as the template.
			if (successSize == data.size()) {
				String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
				saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean, successSize, 0);
			} else {
				// 更新失败信息
				int failSize = data.size() - successSize;
				// The failure count is the number of rows minus the members updated, covering rows
				// rejected at any stage.
				String msg = "《" + triggerName + "》触发更新人员：成功 " + successSize + " 条，失败 " + failSize + " 条。";
				sendErrorMsg(msg, context, toFormBean, isFlow, templateName, successSize, failSize);

				log.info("***************记录触发日志start**************************");
				log.info(msg);
				for (TriggerMemberResult r : validateMsg) {
					log.info(r.toString());
				}
				log.info("***************记录触发日志end**************************");
			}

			// Writes the application log on both full and partial success, but not after an early
			// return or an exception.
			appLogManager.insertLog4Account(AppContext.getCurrentUser(), AppContext.getCurrentUser().getAccountId(),
					805,
					new String[] { actionBean.getFormTriggerBean().getName() });
			// getNewRecord runs here only on full success because sendErrorMsg calls it on the
			// failure path, so each run marks the trigger record once.
			if (successSize == data.size()) {
				formApi4Cap3.getNewRecord(context, masterBean.getId(),
						toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(), Enums.TriggerState.TRIGGERED,
						context.getDateSubIds());
			}
		} catch (Exception e) {
			// Reports every row in data as failed, whatever the update pass had done before the
			// exception, using the exception's message or its toString when the message is empty.
			log.error("", e);
			String msg = e.getMessage();
			if (Strings.isEmpty(msg)) {
				msg = e.toString();
			}
			sendErrorMsg(msg, context, toFormBean, isFlow, templateName, 0, data.size());
		}
	}

	/**
	 * Runs its checks in a fixed order and returns false at the first failure, adding one message
	 * with row -1; it returns true only when all checks pass. It also rewrites the member's
	 * principal, post id and level id, so it must run before updateMember. Any exception becomes a
	 * message with its text and a false result.
	 */
	private boolean validate(V3xOrgMember member, TriggerActionContextInterface context, FormBean toFormBean,
			boolean isFlow, String templateName, Map<Long, String> passwordMap) {
		boolean result = true;
		try {
			Long accountId1 = member.getOrgAccountId();

			// Department, post and level must each exist and be enabled. dept is kept for the
			// account comparison further down.
			V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
			if (null == dept || !dept.getEnabled()) {
				validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
						member.getCode(), "部门信息不存在或者不是有效的部门！"));
				return false;
			}
			V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
			if (null == post || !post.getEnabled()) {
				validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
						member.getCode(), "岗位信息不存在或者不是有效的岗位！"));
				return false;
			}
			V3xOrgLevel level = orgManager.getLevelById(member.getOrgLevelId());
			if (null == level || !level.getEnabled()) {
				validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
						member.getCode(), "职务级别信息不存在或者不是有效的职务级别！"));
				return false;
			}

			// A login name already used by another member is rejected. If it belongs to this same
			// member, the check passes.
			if (principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
				V3xOrgMember m = orgManager.getMemberByLoginName(member.getV3xOrgPrincipal().getLoginName());
				if (!m.getId().equals(member.getId())) {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "登录名重复！"));
					return false;
				}
			}

			if (passwordMap.containsKey(member.getId())) {
				String password = passwordMap.get(member.getId());
				// Passwords need 6 to 50 characters from letters, digits and _!@#$%^&*?-; for
				// example, "abc12" fails with 5 characters and "abc_123" passes.
				String reg = "^[a-zA-Z0-9_!@#$%^&*?-]{6,50}$";
				if (!(password.matches(reg))) {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "无效的密码！"));
					return false;
				}
				// Replaces any principal that saveDate built with the initial password when the
				// login name changed, so a supplied password wins.
				V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), member.getLoginName(), password);
				member.setV3xOrgPrincipal(p);
			}

			// When the code is already in use, the first entity found with it must be this member;
			// otherwise the code counts as a duplicate.
			if (Strings.isNotBlank(member.getCode())) {
				boolean isDuplicated = orgManagerDirect.isPropertyDuplicated(V3xOrgMember.class.getSimpleName(), "code",
						member.getCode());
				if (isDuplicated) {
					List<V3xOrgEntity> existMembers = orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(),
							"code", member.getCode(), null, false, true, null);
					if (!(existMembers.get(0).getId().equals(member.getId()))) {
						validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
								member.getCode(), "人员编号重复！"));
						return false;
					}
				}
			}

			// The department must belong to the member's account, which may have just been changed
			// by an accountId value.
			if (!accountId1.equals(dept.getOrgAccountId())) {
				validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
						member.getCode(), "人员的单位，部门 信息 不属于同一单位！"));
				return false;
			}

			// 集团版时，岗位可以是集团岗，需换成对应的单位岗
			if (!accountId1.equals(post.getOrgAccountId())) {
				// Mapping happens only in group mode and only for a post whose account is
				// OrgConstants.GROUPID. The member's post id is then rewritten to the account post
				// found for accountId1; any other account mismatch is rejected.
				if (isGroupVer && OrgConstants.GROUPID.equals(post.getOrgAccountId())) {
					V3xOrgPost p = orgManager.getAccountPostByBMPostId(post.getId(), accountId1);
					if (p == null || !(p.isValid())) {
						validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
								member.getCode(), "没有找到与集团岗对应的单位岗！"));
						return false;
					}
					member.setOrgPostId(p.getId());
				} else {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "人员的单位，岗位  信息 不属于同一单位！"));
					return false;
				}
			}

			if (!accountId1.equals(level.getOrgAccountId())) {
				// Levels follow the same rule as posts: a group level is swapped for its account
				// level in group mode, and otherwise a mismatch is rejected.
				if (isGroupVer && OrgConstants.GROUPID.equals(level.getOrgAccountId())) {
					V3xOrgLevel l = orgManager.getLevelByGroupLevelId(level.getId(), accountId1);
					if (l == null || !(l.isValid())) {
						validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
								member.getCode(), "没有找到与集团职务级别对应的单位职务级别！"));
						return false;
					}
					member.setOrgLevelId(l.getId());
				} else {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "人员的单位，职务级别 信息 不属于同一单位！"));
					return false;
				}
			}

			// Null and -1 both mean no reporter. Otherwise the reporter must be a valid internal
			// member, either in the same account or holding a concurrent post in it.
			if (member.getReporter() != null && member.getReporter() != -1) {
				V3xOrgMember rm = orgManager.getMemberById(member.getReporter());
				if (null == rm || !rm.isValid() || !rm.getIsInternal()) {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "汇报人不存在或不是有效的人员！"));
					return false;
				}
				if (!member.getOrgAccountId().equals(rm.getOrgAccountId())) {
					Map map = orgManager.getConcurentPostsByMemberId(member.getOrgAccountId(), rm.getId());
					if (null == map || map.isEmpty()) {
						validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
								member.getCode(), "汇报人不属于当前单位并且在当前单位没有兼职！"));
						return false;
					}
				}
			}

			Long sortId = member.getSortId();
			if (sortId.toString().indexOf(".") != -1) {
				validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
						member.getCode(), "排序号不能是小数！"));
				return false;
			}

			// A phone number, when not blank, must contain digits only.
			String telNum = member.getTelNumber();
			if (Strings.isNotBlank(telNum)) {
				String reg = "^[0-9]*$";
				if (!(telNum.matches(reg))) {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "手机号码不是合法数字"));
					return false;
				}
			}
			String email = member.getEmailAddress();
			if (Strings.isNotBlank(email)) {
				// An email needs a local part of letters, digits, _ . or -, then @, then
				// dot-separated domain labels ending in a label of 2 to 6 letters or digits.
				String reg = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
				if (!(email.matches(reg))) {
					validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
							member.getCode(), "邮箱格式错误！"));
					return false;
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(),
					member.getCode(), e.getMessage()));
			result = false;
		}
		return result;
	}

	/**
	 * This copies one form value onto member. name, loginName, departmentId, postId and levelId
	 * call value.toString() without a null guard, so they need a non-null value; an empty
	 * accountId keeps the current account. password
	 * and agent are not handled here.
	 */
	private void saveDate(V3xOrgMember member, String key, Object value) throws BusinessException {
		if ("name".equals(key)) {
			member.setName(value.toString());
		}
		if ("loginName".equals(key)) {
			// A changed login name gets a new principal with the organization's initial password;
			// validate overrides it when a password was also mapped.
			if (!value.equals(member.getLoginName())) {
				V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value.toString(), orgManager.getInitPWD());
				member.setV3xOrgPrincipal(p);
			}
		}
		if ("accountId".equals(key) && value != null && Strings.isNotBlank(value.toString())) {
			member.setOrgAccountId(Long.valueOf(value.toString()));
		}
		if ("departmentId".equals(key)) {
			member.setOrgDepartmentId(Long.valueOf(value.toString()));
		}
		if ("postId".equals(key)) {
			member.setOrgPostId(Long.valueOf(value.toString()));
		}
		if ("levelId".equals(key)) {
			member.setOrgLevelId(Long.valueOf(value.toString()));
		}
		// For code, telNumber, officeNum, description and email, a null value clears the property
		// to "" instead of leaving it unchanged.
		if ("code".equals(key)) {
			member.setCode(value == null ? "" : value.toString());
		}
		if ("sortId".equals(key)) {
			if (value != null) {
				member.setSortId(Long.valueOf(value.toString()));
			}
		}
		if ("telNumber".equals(key)) {
			member.setProperty("telnumber", value == null ? "" : value.toString());
		}
		// Dates arrive as the yyyy-MM-dd text produced by execute; null clears the date.
		if ("birthday".equals(key)) {
			member.setProperty("birthday",
					value == null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd"));
		}
		if ("reporter".equals(key)) {
			member.setReporter(value == null ? null : Long.valueOf(value.toString()));
		}
		if ("officeNum".equals(key)) {
			member.setProperty("officenumber", value == null ? "" : value.toString());
		}
		if ("hiredate".equals(key)) {
			member.setProperty("hiredate",
					value == null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd"));
		}
		if ("description".equals(key)) {
			member.setDescription(value == null ? "" : value.toString());
		}
		if ("email".equals(key)) {
			member.setProperty("emailaddress", value == null ? "" : value.toString());
		}
		// An enum value of "1" enables the member and "0" disables them; any other value leaves
		// the enabled flag as it is.
		if ("enable".equals(key)) {
			if (value != null) {
				CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(value.toString()));
				if ("1".equals(item.getEnumvalue())) {
					member.setEnabled(true);
				} else if ("0".equals(item.getEnumvalue())) {
					member.setEnabled(false);
				}
			}
		}
	}

	/**
	 * The system message carries only the form name and the counts; reason goes to the info log
	 * and the flow log. A failing flow log is logged and swallowed, so the trigger record is still
	 * marked.
	 */
	private void sendErrorMsg(String reason, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow,
			String templateName, int successSize, int failSize) throws BusinessException {
		FormBean formBean = context.getFormBean();

		Set<Long> errorReceivers = context.getErrorReceivers();
		String msg = reason;
		log.info("触发流程失败，原因：" + msg);
		userMessageManager.sendSystemMessage(
				MessageContent.get("form.trigger.triggerSet.actions.error.updatemember.rule2", formBean.getFormName(),
						successSize, failSize),
				ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));

		try {
			saveFlowLog(false, templateName, msg, context, isFlow, toFormBean, successSize, failSize);
		} catch (Exception e) {
			log.error("添加日志异常", e);
		}

		// The record key is "targetFormId|masterId|masterId", the same key execute uses on full
		// success.
		formApi4Cap3.getNewRecord(context, context.getMasterBean().getId(),
				toFormBean.getId() + "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(),
				Enums.TriggerState.TRIGGERED, context.getDateSubIds());
	}

	private void saveFlowLog(boolean isSuccess, String templateName, String reason,
			TriggerActionContextInterface context, boolean isFlow, FormBean toFormBean, int successSize, int failSize)
			throws BusinessException {
		// The source content is cached in thread context per module id, so repeated log calls on
		// one thread fetch it once.
		CtpContentAll contentAll = (CtpContentAll) AppContext
				.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
		if (contentAll == null) {
			contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
			AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(),
					contentAll);
		}
		FormBean formBean = context.getFormBean();
		FormDataMasterBean masterBean = context.getMasterBean();
		String msg = reason;
		// A blank template name falls back to the target form's name.
		if (Strings.isBlank(templateName)) {
			templateName = toFormBean.getFormName();
		}
		// For a process-form source, entries go to the process log of the summary's process: with
		// counts when the target is a flow form, otherwise as unflow actions, where a failure also
		// saves an operation-failure message. Other sources get a form log built from resource
		// texts 47 or 48.
		if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
			ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
			// isFlow：目标表单是否为流程表单
			if (isFlow) {
				if (isSuccess) {
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
							ProcessLogAction.updateMemberSuccess,
							new String[] { templateName, String.valueOf(successSize), String.valueOf(failSize) });
				} else {
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
							ProcessLogAction.updateMemberFail,
							new String[] { templateName, String.valueOf(successSize), String.valueOf(failSize) });
				}
			} else {

				if (isSuccess) {
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
							ProcessLogAction.triggerUnflowSuccess, new String[] { templateName });
				} else {
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
							ProcessLogAction.triggerUnflowFail, new String[] { templateName, msg });
					formApi4Cap3.saveOperateFailMsg(toFormBean, "triggerUnFlow",
							contentAll.getTitle() + " 动作[" + context.getActionBean().getName() + "]", reason,
							AppContext.getCurrentUser().getId());
				}
			}
		} else {
			if (isSuccess) {
				msg = ResourceUtil.getString("processLog.action.47", templateName);
			} else {
				msg = ResourceUtil.getString("processLog.action.48", templateName, msg);
			}
			formApi4Cap3.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
		}
	}

	/**
	 * Accepts every parameter set and event.
	 */
	@Override
	public boolean canUse(Map<String, Object> param, FormTriggerEvent tiggerEvent) throws BusinessException {
		return true;
	}

}
