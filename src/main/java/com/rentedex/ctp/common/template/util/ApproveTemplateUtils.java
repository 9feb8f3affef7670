/*
 * Converts template approval data into display models. Status numbers become localized labels, and
 * approval rows become version BOs with a formatted version, dates and auditor names. Opinion
 * records become detail BOs with HTML-escaped text. The list methods map each element through the
 * single-item converters in input order, and conventTemplateApproveToCtpTemplateVersionBO calls
 * the status converter and the private auditor formatter.
 */
package com.rentedex.ctp.common.template.util;

import com.rentedex.ctp.common.batch.bo.CtpTemplateVersionBO;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.common.template.po.ApproveRecordsPO;
import com.rentedex.ctp.common.template.vo.ApproveDetailsBO;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 模板审核工具类
 *
 */
public class ApproveTemplateUtils {
	
	/**
	 * 将模板审核子状态数值转成字符串
	 * @param subtype 子类型数值
	 * @return
	 */
	public static String conventTemplateApproveSubtypeToString(Integer subtype){
		
		String str="";
		
        // Each check compares string forms, so an Integer and the enum key match by value. A null
        // subtype becomes "null", matches nothing and leaves "". The checks are separate ifs, so
        // the last matching key wins.
        if(String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.draft.getKey()))){//草稿
        	str=ResourceUtil.getString("approve.template.type.draft");
        }
        if(String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.inReview.getKey()))){//审核中
        	str=ResourceUtil.getString("approve.template.type.inReview");
        }
        if(String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.auditFail.getKey()))){//审核未通过
        	str=ResourceUtil.getString("approve.template.type.auditFail");
        }
        if(String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.toBeReleased.getKey()))){//待发布
        	str=ResourceUtil.getString("approve.template.type.toBeReleased");
        }
        if(String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.haveReleased.getKey()))){//已发布
        	str=ResourceUtil.getString("approve.template.type.haveReleased");
        }
        if(String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.invalid.getKey()))){//失效
        	str=ResourceUtil.getString("approve.template.type.invalid");
        }
        return str;
	}
	
	/**
	 * 将模板审核数据转换成 批量转换所用到数据模型
	 * @param pos 模板审核数据集合
	 * @return
	 */
	public static List<CtpTemplateVersionBO> conventTemplateApproveToCtpTemplateVersionBOList(List<TemplateApprovePO> pos){
		// A null input list throws NullPointerException in the loop; an empty one yields an empty
		// list.
		List<CtpTemplateVersionBO> list = new LinkedList<CtpTemplateVersionBO>();
		for(TemplateApprovePO po:pos){
			list.add(conventTemplateApproveToCtpTemplateVersionBO( po));
		}
		return list;
	}
	
	/**
	 * 将信息记录审核数组转换为信息记录返回前端样式
	 * @param lists
	 * @return
	 */
	public static List<ApproveDetailsBO> conventApproveRecordsToApproveDetailsList(List<ApproveRecordsPO> lists){
		
		List<ApproveDetailsBO> list = new ArrayList<ApproveDetailsBO>();
		for(ApproveRecordsPO po:lists){
			list.add(conventApproveRecordsToApproveDetails(po));
		}
		return list;
	}
	
	/**
	 * 将单条信息记录审核转换为信息记录返回前端样式
	 * @param po
	 * @return
	 */
	public  static ApproveDetailsBO conventApproveRecordsToApproveDetails(ApproveRecordsPO po){
		ApproveDetailsBO tt = new ApproveDetailsBO();
		tt.setCreateDate(Datetimes.formateToLocaleDate(po.getCreateDate()));
		tt.setModifyDate(Datetimes.format(po.getModifyDate(), "MM-dd HH:mm"));
		tt.setCreater(Functions.showMemberName(po.getCreater()));
		tt.setModifier(Functions.showMemberName(po.getModifier()));
		if(po.getOpinion()!=null){
			// Angle brackets are escaped before newlines become <br>, so the inserted tag itself
			// is not escaped; for example "a<b\nc" becomes "a&lt;b<br>c".
			tt.setOpinion(po.getOpinion().replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>"));
		}else{
			tt.setOpinion("");
		}
		tt.setModifierId(po.getModifier());
		// Any type other than the yes key, including null, gets the disagree label, while
		// typeValue keeps the raw value as text ("null" for null).
		if(String.valueOf(Approve.Adopt.yes.key()).equals(String.valueOf(po.getType()))){
			tt.setType(ResourceUtil.getString("approve.template.approver.agree.js"));
		}else{
			tt.setType(ResourceUtil.getString("approve.template.approver.disagree.js"));
		}
		tt.setTypeValue(String.valueOf(po.getType()));
		tt.setId(po.getId());
		return tt;
	}
	
	/**
	 * 将模板审核数据转换成 批量转换所用到数据模型
	 * @param po 模板审核数据
	 * @return
	 */
	public static CtpTemplateVersionBO conventTemplateApproveToCtpTemplateVersionBO(TemplateApprovePO po){
			CtpTemplateVersionBO tt = new CtpTemplateVersionBO();
			// For version 3 this gives "V3.0".
			tt.setVersion("V"+po.getVersion()+".0");
			tt.setReleaseTime(Datetimes.formatDatetime(po.getReleaseTime()));
			// When the modify date is missing, the create date is used in its place.
			if(po.getModifyDate()!=null){
				tt.setModifyDate(po.getModifyDate());
			}else{
				tt.setModifyDate(po.getCreateDate());
			}
			
			tt.setRemark(po.getRemark());
			tt.setTypeName(conventTemplateApproveSubtypeToString(po.getType()));
			tt.setType(po.getType());
			tt.setApproveName(po.getApproveName());
			tt.setCreateDate(po.getCreateDate());
			tt.setId(po.getId());
			// A null approve flag leaves the approve label unset rather than choosing either text.
			if(po.getApprove()!=null){
				if(po.getApprove()){
					tt.setApprove(ResourceUtil.getString("approve.template.type.audit"));
				}else{
					tt.setApprove(ResourceUtil.getString("approve.template.type.noaudit"));
				}
			}
			
			tt.setAuditor(getAuditors(po.getAuditor()));//审核人拼装
			
		return tt;	
	}
	
	/**
	 * 将审核人封装成字符串显示
	 * @param str 审核人Id，逗号分隔
	 * @return 
	 */
	private static String getAuditors(String str){
		
		if (Strings.isEmpty(str)) {
			return "";
		} else {
			// Each comma-separated id is parsed with Long.valueOf, so ids must be plain digits; a
			// blank or space-padded entry throws NumberFormatException. Every name is followed by
			// a comma and the last comma is cut off, so "1,2" yields the names of members 1 and 2
			// joined by one comma.
			StringBuilder sb = new StringBuilder(str.length());
			if (str.indexOf(",") > -1) {
				String[] arr = str.split(",");
				for (String user : arr) {
					sb.append(Functions.showMemberName(Long.valueOf(user)) + ",");
				}
			} else {
				sb.append(Functions.showMemberName(Long.valueOf(str)) + ",");
			}
			return (sb.toString().substring(0,sb.toString().length()-1));
		}
		
	}
	
}
