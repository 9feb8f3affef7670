package com.rentedex.ctp.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormBean;

/** The jobs of a form made through the designer (FormDesigner: upload of an InfoPath template, design, save). */
public class DesignedFormJobsTest {

    private static FormBean form;

    @BeforeClass
    public static void design() throws Exception {
        RunningProgram.start();
        form = FormDesigner.design("order" + System.currentTimeMillis() % 100000, 1, "title", "amount");
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    @Test
    public void theDesignerMakesTheFormWithItsMasterAndSubTable() throws Exception {
        assertNotNull(form.getMasterTableBean());
        assertEquals(2, form.getMasterTableBean().getFields().size());
        assertEquals(1, form.getSubTableBean().size());
    }
}
