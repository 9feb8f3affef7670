package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.file.model.CtpLocalFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;

public class AjaxBeanParseTest {

    public static void main(String[] args) {
        Digester d = new Digester();
        d.setValidating(false);
        // push the bean list
        d.push(new ArrayList());
        d.addSetProperties("beans");
        // create the bean instance and set its properties
        d.addObjectCreate("beans/bean", AjaxAccessBean.class);
        d.addSetProperties("beans/bean");
        // create operations
        d.addObjectCreate("beans/bean/operations/op", AjaxOperation.class);
        // The op element's body text becomes its name, and the alias child's text becomes its
        // alias.
        d.addBeanPropertySetter("beans/bean/operations/op", "name");
        d.addBeanPropertySetter("beans/bean/operations/op/alias");
        // This fires at the end of each op and attaches it to the enclosing bean.
        d.addSetNext("beans/bean/operations/op", "addOperation");
        // when the bean definition is complete, add it to the list
        d.addSetNext("beans/bean", "add");

        try {
            List<AjaxAccessBean> parse = (List<AjaxAccessBean>) d.parse(new CtpLocalFile("d:/src_kepler/ctp_pub/project_template/WebContent/WEB-INF/cfgHome/ajax/ajax-test.xml"));
            System.out.println(parse.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
