package com.rentedex.ctp.workflow;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks form fields for post and role binding and turns stored workflow field values into display
 * text. Most translators expect values wrapped in one character at each end.
 */
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {
	private Log log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);

	private JoinOrgManagerDirect joinOrgManagerDirect;

	/**
	 * 表单绑定岗位前，判断表单字段是否符合类型要求
	 *
	 * @param newFormApp 表单应用id
	 * @param fieldName 表单字段名
	 * @return  0为不支持(不是主表字段或是不支持岗位绑定类型)，  1为支持岗位绑定类型的字段，-1为字段无法获取
	 */
	@Override
	public int canBePostMatcherByFormField(String newFormApp, String fieldName) {
		FormBean formBean = this.getCurrentEditingForm(newFormApp);
		FormFieldBean fieldBean = getFormFieldBean(formBean, fieldName);
		// This also returns -1 when the form itself cannot be found, because getFormFieldBean
		// returns null for a null form.
		if (null == fieldBean) {
			return -1;
		} else {
			int result = 0;

			if (fieldBean != null && formBean != null) {
				//只支持主表字段
				if (!fieldBean.isMasterField()) {
					return 0;
				}
				FormFieldComBean.FormFieldComEnum formFieldComEnum = this.getRealType(fieldBean, formBean);
				// Only single or multi member, account and department fields can bind posts; every
				// other type yields 0.
				switch (formFieldComEnum) {
					case EXTEND_MEMBER://人员
					case EXTEND_MULTI_MEMBER:
					case EXTEND_ACCOUNT://单位
					case EXTEND_MULTI_ACCOUNT:
					case EXTEND_DEPARTMENT://部门
					case EXTEND_MULTI_DEPARTMENT:
						result = 1;
						break;
					default:
				}
			}
			return result;
		}
	}

	/**
	 * 表单字段绑定角色前，判断表单字段是否符合类型要求
	 *
	 * @param formApp  表单应用id
	 * @param fieldName 表单字段名
     * @param roleName  角色名称
	 * @return   0为不支持，  1为支持该角色绑定的字段，-1为字段无法获取
	 */
	@Override
	public int canBeFormFieldRoleNode(String formApp, String fieldName, String roleName) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		FormBean formBean = this.getCurrentEditingForm(formApp);
		FormFieldBean fieldBean = getFormFieldBean(formBean, fieldName);
		if (fieldBean == null) {
			return -1;
		} else {
			int result = 0;

			if (fieldBean != null && formBean != null) {
				FormFieldComBean.FormFieldComEnum formFieldComEnum = this.getRealType(fieldBean, formBean);
				switch (formFieldComEnum) {
					case EXTEND_MEMBER://人员
					case EXTEND_MULTI_MEMBER:
						result = 1;
						break;
					case EXTEND_ACCOUNT://单位
					case EXTEND_MULTI_ACCOUNT:
					case EXTEND_ACCOUNT_DEPARTMENT:
						// AccountLeader is accepted for account fields without looking the role
						// up.
						if ("AccountLeader".equals(roleName)) {
							result = 1;
							break;
						}
						//其他角色判断需要进一步判断单位上是否存在此角色
						User user = AppContext.getCurrentUser();
						// Without a current user, or when a lookup throws, the result stays 0.
						if (null != user) {
							V3xOrgRole role = null;
							try {
								//先按照角色id方式取
								if (Strings.isDigits(roleName)) {
									role = orgManager.getRoleById(Long.parseLong(roleName));
								}
								//再按照名字方式取
								if (null == role) {
									role = orgManager.getRoleByName(roleName, user.getLoginAccount());
								}
								//判断是否是单位角色 如果是，则满足条件 否则不满足
								if (null != role && role.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()) {
									result = 1;
								}
							} catch (Throwable e) {
								log.error("", e);
							}
						}
						break;
					case EXTEND_DEPARTMENT://部门
					case EXTEND_MULTI_DEPARTMENT:
						// For department fields, AccountLeader and ReciprocalRoleReporter are
						// rejected and DeptMember is accepted without a role lookup.
						if ("AccountLeader".equals(roleName)) {
							result = 0;
							break;
						}
						if ("ReciprocalRoleReporter".equals(roleName)) {
							result = 0;
							break;
						}
						if ("DeptMember".equals(roleName)) {
							result = 1;
							break;
						}
						//其他角色判断需要进一步判断是否是部门角色
						user = AppContext.getCurrentUser();
						if (null != user) {
							V3xOrgRole role = null;
							try {
								//先按照角色id方式取
								if (Strings.isDigits(roleName)) {
									role = orgManager.getRoleById(Long.parseLong(roleName));
								}
								//Vjoin开头的角色按编码取
								if (roleName.startsWith("Vjoin")) {
									role = joinOrgManagerDirect.getRoleByCode(roleName, null);
								}
								//再按照名字方式取
								if (null == role) {
									role = orgManager.getRoleByName(roleName, user.getLoginAccount());
								}
								//判断是否是部门角色 如果是，则满足条件 否则不满足
								if (null != role && role.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
									result = 1;
								}
							} catch (Throwable e) {
								log.error("", e);
							}
						}
						break;
					default:

				}
			}
			return result;
		}
	}

	/**
	 * 根据字段名获取表单字段bean（显示名或控件名都可以）
	 */
	private FormFieldBean getFormFieldBean(FormBean formBean, String fieldName) {
		if (formBean == null) {
			return null;
		}
		// The display name is tried before the control name, so a display name equal to another
		// field's control name resolves to the display match.
		FormFieldBean formFieldBean = formBean.getFieldBeanByDisplay(fieldName);
		if (null == formFieldBean) {
			formFieldBean = formBean.getFieldBeanByName(fieldName);
		}
		return formFieldBean;
	}


	/**
	 * 表单字段节点值展示信息转换
	 * @param fieldName  表单字段名（显示名或控件名，可带首尾包裹字符）
	 * @param value  字段值
	 * @param formApp  表单应用id
	 * @return 转换后的展示值
	 */
	public String translateFormFieldValieDisplayInfo(String fieldName, String value, String formApp) {
		//表单
		FormBean sourceFormBean = this.getCurrentEditingForm(formApp);
		FormFieldBean sourceFieldBean = this.getFormFieldBean(sourceFormBean, fieldName);
		if (sourceFieldBean == null) {
			// Fallback for names that arrive wrapped, e.g. "{amount}" is retried as "amount". Here
			// fieldName needs at least two characters, or substring throws out of this method.
			sourceFieldBean =  this.getFormFieldBean(sourceFormBean, fieldName.substring(1, fieldName.length() - 1));
		}

		if (sourceFormBean == null || sourceFieldBean == null) {
			//如果没有找到字段则直接返回展示值
			return value;
		}

		// The loop exists for relation fields: RELATIONFORM, and RELATION pointing at another
		// form, swap sourceFieldBean and sourceFormBean for the target field and run the switch
		// again on the same value. Every other branch leaves needLoop false, so one pass
		// translates the value.
		boolean needLoop = false;
		do {
			needLoop = false;
			//根据控件类型进行转换
			switch (sourceFieldBean.getInputTypeEnum()) {
				case EXTEND_MEMBER:
				case EXTEND_MULTI_MEMBER:
				case EXTEND_ACCOUNT:
				case EXTEND_MULTI_ACCOUNT:
				case EXTEND_DEPARTMENT:
				case EXTEND_MULTI_DEPARTMENT:
				case CHECKBOX:
					value = getFieldDisplayValue(sourceFieldBean, value);
					break;
				case EXTEND_POST:
				case EXTEND_MULTI_POST:
					value = this.getPostOrLevelFieldValueName("Post", value, sourceFieldBean.getInputTypeEnum());
					break;
				case EXTEND_LEVEL:
				case EXTEND_MULTI_LEVEL:
					value = this.getPostOrLevelFieldValueName("Level", value, sourceFieldBean.getInputTypeEnum());
					break;
				case EXTEND_PROJECT:
					value = this.getProjectName(value);
					break;
				case RADIO:
				case SELECT:
					value = this.getCtpEnumItemShowValue(value);
					break;
				case RELATIONFORM:
					//关联表单 关联表单项
					Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
					String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
					//切换需要处理的字段
					FormBean toFormBean = FormService.getForm(toFormApp);
					if (toFormBean != null) {
						FormFieldBean toField = this.getFormFieldBean(toFormBean, toFieldName);
						if (toField != null) {
							needLoop = true;
							sourceFieldBean = toField;
							sourceFormBean = toFormBean;
						}

					}
					break;
				case RELATION:
					//关联属性
					toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
					toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
					String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
					toFormBean = null;
					if (toFormApp.equals(sourceFormBean.getId())) {
						//实现相同表单关联属性
						toFormBean = sourceFormBean;

						FormFieldBean toField = this.getFormFieldBean(toFormBean, toFieldName);
						if (toField != null) {
							try {
								// If resolving the underlying field fails, the unresolved field is
								// used.
								toField = toField.findRealFieldBean();
							} catch (BusinessException e) {
								log.error("关联类型获取原类型报错", e);
							}
							//根据关联的字段类型，选择不同的处理逻辑
							if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())
									||
									(FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum())
											&& FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(toField.getFormatType()))
									) {
								FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
								if (null != viewAttrValue) {
									switch (viewAttrValue) {
										case name://姓名
										case reporter://直接上级
											value = this.getOrgFieldValueName("Member", value);
											break;
										case account://单位
											value = this.getOrgFieldValueName("Account", value);
											break;
										case department://部门
											value = this.getOrgFieldValueName("Department", value);
											break;
										case level:
											// The prefix is chosen by sourceFieldBean's type,
											// which is RELATION here. getPreWord adds its post or
											// level label only for post and level types.
											value = this.getPostOrLevelFieldValueName("Level", value, sourceFieldBean.getInputTypeEnum());
											break;
										case post:
											value = this.getPostOrLevelFieldValueName("Post", value, sourceFieldBean.getInputTypeEnum());
											break;
										case sex:
											//性别
										case edulevel:
										case position:
										case marriage:
											value = this.getCtpEnumItemShowValue(value);
											break;
										default:

									}
								}
							} else if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
								value = this.getCtpEnumItemShowValue(value);
							} else if (FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {
								value = this.getCtpEnumItemShowValue(value);
							} else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())) {
								FormRelationEnums.DepartmentViewAttrValue departmentViewAttrValue = FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewFieldName);
								switch (departmentViewAttrValue) {
									case DepParent:
										value = this.getOrgFieldValueName("Department", value);
									default:

								}
							}
						}
					} else {
						// For a relation to another form, the view field of that form is
						// translated on the next pass.
						toFormBean = FormService.getForm(toFormApp);
						if (toFormBean != null) {
							//切换需要处理的字段，继续
							FormFieldBean viewField = this.getFormFieldBean(toFormBean, viewFieldName);
							if (viewField != null) {
								needLoop = true;
								sourceFieldBean = viewField;
								sourceFormBean = toFormBean;
							}

						}
					}
					break;
				case OUTWRITE:
					//外部数据，按格式化类型处理
					if (sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
						//字符 职务级别  等的都是字符型
						String formatType = sourceFieldBean.getFormatType();
						//根据格式化类型判断
						if (FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
							value = this.getPostOrLevelFieldValueName("Level", value, sourceFieldBean.getInputTypeEnum());
						} else if (FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
							value = this.getPostOrLevelFieldValueName("Post", value, sourceFieldBean.getInputTypeEnum());

						} else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)
								) {
							value = this.getFieldDisplayValue(sourceFieldBean, value);
						} else if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
							value = this.getCtpEnumItemShowValue(value);
						} else if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {
							//项目
							value = this.getProjectName(value);
						}
					} else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
						//日期时间
					} else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
						//日期
					}
					break;
				default:

			}
		} while (needLoop);

		return value;
	}

	private String getFieldDisplayValue(FormFieldBean sourceFieldBean, String value) {
		try {
			// Values arrive wrapped in one character at each end, e.g. "'123'" gives id 123. A
			// blank inner id becomes the literal two single quotes. A null or one-character value
			// throws, is logged, and the value is returned unchanged.
			String entityId = value.substring(1, value.length() - 1);
			if ("".equals(entityId.trim())) {
				value = "''";
			} else {
				Object[] temps = sourceFieldBean.getDisplayValue(entityId);
				value = temps[1].toString();
			}
		} catch (Throwable e) {
			log.warn("表单字段转换异常", e);
		}
		return value;
	}

	/**
	 * 根据组织模型实体id获取其名称，如果查不到实际的组织模型实体 则返回原字符串
	 *
	 * @param type  组织模型实体类型
	 * @param value 带首尾包裹字符的实体id
	 */
	public String getOrgFieldValueName(String type, String value) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgEntity entity = null;
		try {
			//去掉首尾的包裹字符
			String valueId = value.substring(1, value.length() - 1);
			if ("".equals(valueId.trim())) {
				value = "''";
			} else {
				valueId = valueId.trim();
				entity = orgManager.getEntity(type + "|" + valueId);
			}
		} catch (BusinessException e) {
			log.warn("", e);
		}
		if (entity != null) {
			value = entity.getName();
		}
		return value;
	}

	/**
	 * 根据 id 获取岗位或职务级别名称，并按所属单位加上前缀和后缀
	 *
	 * @param orgentTypePost      实体类型标识（Post或Level）
	 * @param value               带首尾包裹字符的实体id
	 * @param inputTypeEnum     控件类型
	 */
	public String getPostOrLevelFieldValueName(String orgentTypePost, String value, FormFieldComBean.FormFieldComEnum inputTypeEnum) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		try {
			String entityId = value.substring(1, value.length() - 1);
			if ("".equals(entityId.trim())) {
				value = "''";
			} else {
				// Builds the key "Post|id" or "Level|id".
				V3xOrgEntity entity = orgManager.getEntity(orgentTypePost + "|" + entityId);
				if (entity != null) {
					// The result has the form prefix + name + suffix. A non-group account gives
					// "name(shortName)"; a group account gives the group prefix and no suffix.
					value = getPreWord(entity.getOrgAccountId(), inputTypeEnum) + entity.getName();
					value = value + getNextWord(entity.getOrgAccountId());
				}
			}
		} catch (Throwable e) {
			log.info("组织模型表单控件值解析异常", e);
		}
		return value;
	}

	/**
	 * 获取枚举值的展示值
	 */
	private String getCtpEnumItemShowValue(String value) {
		EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
		try {
			CtpEnumItem item = null;
			String valueId = value.substring(1, value.length() - 1);
			if ("".equals(valueId.trim())) {
				value = "''";
				return value;
			}
			//多选逗号隔开
			String[] valueIdArr = valueId.split(",");
			String showValue = "\"";
			if (null == valueIdArr) {
				return value;
			}
			//单选时，只要一个值
			for (int i = 0; i < valueIdArr.length; i++) {
				String valueIdTemp = valueIdArr[i];
				item = null;
				if (Strings.isDigits(valueIdTemp)) {
					// A digit string too long for a long throws NumberFormatException. The catch
					// below then returns the original wrapped value.
					item = enumManagerNew.getCtpEnumItem(Long.valueOf(Long.parseLong(valueIdTemp)));
				} else {
					log.warn("分支条件翻译，枚举id不是一个along型！id=" + valueId);
				}
				if (i == 0) {
					if (item != null) {
						showValue = showValue + item.getShowvalue();
					} else {
						showValue = showValue + valueIdTemp;
					}
				} else {
					if (item != null) {
						showValue = showValue + ("," + item.getShowvalue());
					} else {
						showValue = showValue + ("," + valueIdTemp);

					}
				}
			}
			showValue = showValue + "\"";
			return showValue;

		} catch (Throwable e) {
			log.warn("枚举值获取异常", e);
		}
		return value;
	}

	/**
	 * 根据项目id获取名称
	 */
	private String getProjectName(String value) {
		ProjectApi projectManager = (ProjectApi) AppContext.getBean("projectApi");
		try {
			String entityId = value.substring(1, value.length() - 1);
			if ("".equals(entityId.trim())) {
				value = "''";
			} else {
				// A non-numeric id throws NumberFormatException, which is caught, and the value is
				// returned unchanged.
				ProjectBO pro = projectManager.getProject(Long.parseLong(entityId));
				if (pro != null) {
					value = pro.getProjectName();
				}
			}
		} catch (Throwable e) {
			log.warn("项目信息字段查找异常", e);
		}
		return value;
	}

	/**
	 * The prefix is empty for a null id or a non-group account. For a group account, level types
	 * get the branchGroup.0 text, the level label and a colon. Post types get only the
	 * branchGroup.4.4 text and a colon, and other types get just the branchGroup.0 text.
	 */
	private String getPreWord(Long id, FormFieldComBean.FormFieldComEnum type) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		String result = "";
		if (id != null) {
			V3xOrgAccount account = null;
			try {
				account = orgManager.getAccountById(id);
			} catch (BusinessException e) {
				log.error("分支翻译时查询单位失败！", e);
			}
			if (account != null && account.isGroup()) {
				result = ResourceUtil.getString("workflow.branchGroup.0");
				switch (type) {//根据控件类型，最后修改标识
					case EXTEND_POST:
					case EXTEND_MULTI_POST:
						result = ResourceUtil.getString("workflow.branchGroup.4.4") + ":";
						break;
					case EXTEND_LEVEL:
					case EXTEND_MULTI_LEVEL:
						result = result + ResourceUtil.getString("workflow.branchGroup.3") + ":";
						break;
					default:
				}

			}
		}
		return result;
	}

	/**
	 * The suffix is "(shortName)" for a non-group account. It is empty for a group account, a null
	 * id, or a failed lookup.
	 */
	private String getNextWord(Long id) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		String forth = "";
		if (id != null) {
			V3xOrgAccount account = null;
			try {
				account = orgManager.getAccountById(id);
			} catch (Throwable e) {
				log.error("单位信息查找异常", e);
			}
			if (account != null) {
				if (account.isGroup()) {
					forth = "";
				} else {
					forth = "(" + account.getShortName() + ")";
				}
			}
		}
		return forth;
	}

	@Override
	public String getAppName() {
		// Gives "form_CAP3".
		return ApplicationCategoryEnum.form.name() + "_CAP3";
	}

	@Override
	public ApplicationCategoryEnum getCapType(String formApp) {
		// formApp is ignored; the category is always form.
		return ApplicationCategoryEnum.form;
	}


}
