/*
 * Orders SimpleObjectBean items by the getSort value of the FormBindAuthBean.AuthName that
 * getEnumByKey returns for each item's name. Callers obtain one shared comparator through
 * getInstance, which creates it on its first call.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;

import java.util.Comparator;

public class FormUnflowTemplateAuthCompare implements Comparator<SimpleObjectBean> {

	@Override
	public int compare(SimpleObjectBean o1, SimpleObjectBean o2) {
		FormBindAuthBean.AuthName a1 = FormBindAuthBean.AuthName.getEnumByKey(o1.getName());
		FormBindAuthBean.AuthName a2 = FormBindAuthBean.AuthName.getEnumByKey(o2.getName());
		return a1.getSort().compareTo(a2.getSort());
	}
	
	private FormUnflowTemplateAuthCompare(){
		
	}
	
	private static FormUnflowTemplateAuthCompare compare=null;
	
	public static FormUnflowTemplateAuthCompare getInstance(){
		if(compare==null){
			compare=new FormUnflowTemplateAuthCompare();
		}
		return compare;
	}

}
