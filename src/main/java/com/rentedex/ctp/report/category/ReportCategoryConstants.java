/*
 * Shared constants for report categories and records: action name strings, a target enum, small
 * event and log code holders, and three coded enums (module, use flag, platform). Each coded enum
 * pairs an int key with an i18n resource key, exposes the key as a string through getValue, and
 * resolves display text through ResourceUtil. A stored int key maps back to its constant through
 * getEnumByKey.
 */
package com.rentedex.ctp.report.category;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public class ReportCategoryConstants {
	public static final String OPEN_WINDOW = "openWindow";
	public static final String OPEN_DIALOG = "openDialog";
	public static final String AUTHORIZE = "authorize";
	public static final String ROLE_CHG_NOTIFY = "roleChgNotify";
	public static final String THIRD_BIND = "thirdBind";
	public static final String THIRD_UNBIND = "thirdUnBind";
	public static final String PUSH_AUTH = "pushAuth";
	public static final String OPEN_TARGET = "openTarget";

	public enum Target {
		Defualt,
		newWindow
	}
	
	public enum RecordModule implements EnumsCode{
		/**
		 * Keys run from 0 to 5 in declaration order, so a stored key stays tied to its constant
		 * only while these numbers stay unchanged.
		 */
		FileReport(0,"report.category.fileReport"),CAP3Report(1,"report.category.cap3Report"),CAP4Report(2,"report.category.cap4Report")
		,RentedexReport(3,"report.category.rentedexReport"),GlobalReport(4,"report.category.globalReport"),ReportSpace(5,"report.category.reportSpace");
		public int key;
		private String text ;
		RecordModule(int key ,String text){
			this.key = key;
			this.text = text;
		}
		@Override
		public String getValue() {
			// The int key rendered as text, e.g. ReportSpace gives "5".
			return String.valueOf(key);
		}

		@Override
		public String getText() {
			// The text is looked up on every call rather than cached, so the result follows the
			// resources in effect at call time.
			return ResourceUtil.getString(text);
		}
        public int getKey() {
            return key;
        }
         /**
          * Linear scan over all values; an unknown key such as 9 returns null, so callers must
          * handle null.
          */
         public static RecordModule getEnumByKey(int key){
            for(RecordModule e: RecordModule.values()){
            	if( e.key == key)
            		return e;
            }
            
            return null;
        }
	}
	public enum RecordUseFlag implements EnumsCode{
		/**
		 * ReportCategoryHelper writes this key into ReportRecord.useFlag, so 0 marks a record
		 * enabled and 1 marks it disabled.
		 */
		Enable(0,"report.category.enable"),Disable(1,"report.category.disable");
		public int key;
		String text;
		RecordUseFlag(int key,String text){
			this.key = key;
			this.text = text;
		}
		@Override
		public String getValue() {
			return String.valueOf(key);
		}

		@Override
		public String getText() {
			return ResourceUtil.getString(text);
		}
        public static RecordUseFlag getEnumByKey(int key){
            for(RecordUseFlag e: RecordUseFlag.values()){
            	if( e.key == key)
            		return e;
            }
            return null;
        }
	}
	
	public enum RecordPlatform implements EnumsCode {
		/**
		 * getEnumByKey(2) returns MPC, and any key outside 0 to 2 returns null.
		 */
		PC(0,"report.category.pc"),Mobile(1,"report.category.mobile"),MPC(2,"report.category.mpc");
		public int key;
		String text;
		RecordPlatform(int key,String text){
			this.key = key;
			this.text = text;
		}
		@Override
		public String getValue() {
			return String.valueOf(key);
		}

		@Override
		public String getText() {
			return ResourceUtil.getString(text);
		}
		
		public static RecordPlatform getEnumByKey(int key){
            for(RecordPlatform e: RecordPlatform.values()){
            	if( e.key == key)
            		return e;
            }
            return null;
        }
	}
	
	public enum OrgEventType {
		ADD,UPDATE,DELETE,MOVE;
	}
	
	public static class CategorAppLog {
		public static final int CATEGORY_NEW = 6633;
		public static final int CATEGORY_UPDATE = 6634;
		public static final int CATEGORY_DELETE = 6635;
	}
}
