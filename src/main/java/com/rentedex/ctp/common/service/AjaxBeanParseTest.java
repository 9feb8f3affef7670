/*
 * Parses an ajax bean XML file with Digester into a list: each bean element becomes an
 * AjaxAccessBean, each operations/op element becomes an AjaxOperation added to its bean, and the
 * first bean is printed.
 */
package com.rentedex.ctp.common.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;

public class AjaxBeanParseTest
{

    public AjaxBeanParseTest()
    {
    }

    public static void main(String args[])
    {
        Digester d = new Digester();
        d.setValidating(false);
        // The list is the bottom object on the stack, so parse returns it with every bean added
        // through "add".
        d.push(new ArrayList());
        d.addSetProperties("beans");
        d.addObjectCreate("beans/bean", com.rentedex.ctp.common.service.AjaxAccessBean.class);
        d.addSetProperties("beans/bean");
        d.addObjectCreate("beans/bean/operations/op", com.rentedex.ctp.common.service.AjaxOperation.class);
        // The op element's body text sets the name property; the next rule maps the alias child
        // element to the alias property.
        d.addBeanPropertySetter("beans/bean/operations/op", "name");
        d.addBeanPropertySetter("beans/bean/operations/op/alias");
        // SetNext rules fire as elements close, so each op is attached to its enclosing bean
        // before that bean is added to the list.
        d.addSetNext("beans/bean/operations/op", "addOperation");
        d.addSetNext("beans/bean", "add");
        try
        {
            // An empty result makes get(0) throw, which the catch below prints.
            List parse = (List)d.parse(new File("d:/src_kepler/ctp_pub/project_template/WebContent/WEB-INF/cfgHome/ajax/ajax-test.xml"));
            System.out.println(parse.get(0));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
