/*
 * Orders the field extensions held in the inherited map named list by each bean's sort value, and
 * returns their keys in that order.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.util.FormExtendManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked"})
public class FormFieldExtendManager extends FormExtendManager<FormFieldExtendBean>{

	public List<String> getSortNames() {
		List<String> result = new ArrayList<String>(list.size());
		//通过比较器来实现升序排序
        List<Map.Entry<String, FormFieldExtendBean>> sortList = new LinkedList(list.entrySet());

        // Sorts a copy of the entries in ascending getSort() order, so sorts 3, 1 and 2 give the
        // keys for 1, 2 and 3. Collections.sort is stable, so entries with equal sorts keep the
        // map's iteration order.
        Collections.sort(sortList, new Comparator<Map.Entry>() {
        	public int compare(Map.Entry o1, Map.Entry o2) {
        		FormFieldExtendBean bean1 = (FormFieldExtendBean)o1.getValue();
        		FormFieldExtendBean bean2 = (FormFieldExtendBean)o2.getValue();
        		return  bean1.getSort() - bean2.getSort();
        	}
        });
        for (Map.Entry<String, FormFieldExtendBean> entry : sortList) { 
        	result.add(entry.getKey());
        }
		return result;
	}
	
}
