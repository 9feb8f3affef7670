/*
 * Reports the result of a business validation, either success or failure with a resource code and
 * the parameters for that resource.
 */
package com.rentedex.ctp.form.biz.vo;

import java.util.ArrayList;
import java.util.List;

public class BizValidateResultVO {

		private boolean success;
		
		private String code; //资源名
		
		private List<String> param; //资源参数
		
		private String encodeStr;

		/**
		 * A default instance means success, and the two-argument constructor always marks failure.
		 */
		public BizValidateResultVO() {
			this.success = true;
		}
		
		public BizValidateResultVO(String code, List<String> param) {
			super();
			this.code = code;
			this.param = param;
			this.success= false;
		}
		
		/**
		 * Creates the list on first use; otherwise it appends to the list passed in through the
		 * constructor or setParam, which the caller also holds. It never changes success.
		 */
		public void addErrorParam(String parm) {
			if(param==null) {
				param = new ArrayList<String>();
			}
			param.add(parm);
		}
		
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public List<String> getParam() {
			return param;
		}

		/**
		 * Returns an empty array when there are no parameters, so callers never get null.
		 */
		public String[] getParam4I18n() {
			String[] result;

			if(param!=null) {
				result = param.toArray(new String[0]);
			} else {
				result = new String[0];
			}
			
			return result;
		}
		
		public void setParam(List<String> param) {
			this.param = param;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
        
		public void setEncodeStr(String encodeStr) {
			this.encodeStr = encodeStr;
		}
		public String getEncodeStr() {
			return encodeStr;
		}
        
		
}
