package com.rentedex.cap4.form.modules.component;

import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.util.Strings;

import java.util.Comparator;
import java.util.Date;

public class ComparatorCtpTemplate implements Comparator<CtpTemplate> {
	
	// asc 升序   desc 降序
	public String sortType = "asc" ;
	
	/**
	 * A blank value keeps "asc". Any value other than exactly "asc" sorts descending.
	 */
	public ComparatorCtpTemplate(String sortType){
		if(Strings.isNotBlank(sortType)){
			this.sortType = sortType ;
		}
	}
	
	@Override
	public int compare(CtpTemplate t1, CtpTemplate t2) {

        int flag = 0 ;
        
        Date date1 = t1 == null ? null : t1.getModifyDate() ;
        Date date2 = t2 == null ? null : t2.getModifyDate() ;
		
		// A null template or date on t1 sorts before a non-null t2, and two nulls are equal. A null on t2 alone
		// sorts after.
		if(date1 == null){
			flag = date2 == null ? 0 : -1 ; 
		}else if(date2 == null){
			flag = 1 ;
		}else if(date1.getTime() > date2.getTime()){
			flag = 1 ;
		}else if(date1.getTime() < date2.getTime()){
			flag = -1 ;
		}else{
			flag = 0 ;
		}
		
		return "asc".equals(sortType) ? flag : (-1)*flag ;
	}

}
