/*
 * Orders template categories by their sort number. A null category or a null sort counts as 0.
 * sortType "asc" gives ascending order, and any other value reverses it.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.apps.template.vo.TemplateCategory;

import java.util.Comparator;

public class ComparatorTemplateBOPub  implements Comparator<TemplateCategory>{

    //升序降序 
    public String sortType="asc";
      
    @Override
    public int compare(TemplateCategory arg0, TemplateCategory arg1) {
        
        TemplateCategory template0 = arg0;
        TemplateCategory template1 = arg1;
          
           int flag = 0;
           Integer sort1=0;
           Integer sort2=0;
           if(null != template0 )
               sort1 = null == template0.getSort() ? 0:template0.getSort().intValue();
           if(null != template1)
               sort2= null != template1.getSort() ? template1.getSort() : 0; 
          flag = sort1.compareTo(sort2); 
             
        // Sorts 3 and 5 give -1 when ascending and 1 otherwise. Equal sorts stay 0 either way.
        return "asc".equals(sortType) ?  flag :-1*flag;  
    }

}
