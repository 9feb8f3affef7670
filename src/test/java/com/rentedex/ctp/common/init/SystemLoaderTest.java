package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;

/** The start before Spring: system properties, cfgHome and the Spring files, as the dispatcher servlet asks for them. */
public class SystemLoaderTest {

    @Test
    public void initBeforeSpringListsEverySpringFileAndFillsTheSystemProperties() throws Exception {
        File webapp = new File("src/main/webapp").getCanonicalFile();
        // as the program's test base does: cfgHome first, then the start with no servlet context
        AppContext.init(null, new File(webapp, "WEB-INF/cfgHome"));
        // the dispatcher servlet calls it by name through MclclzUtil; the servlet context is null here
        String cfg = (String) MclclzUtil.invoke(MclclzUtil.ioiekc("com.rentedex.ctp.common.init.SystemLoader"),
                "initBeforeSpring", new Class<?>[] { javax.servlet.ServletContext.class }, null, new Object[] { null });

        List<String> lines = Arrays.asList(cfg.trim().split("\n"));
        File[] springFiles = new File(webapp, "WEB-INF/cfgHome/spring").listFiles();
        assertEquals(springFiles.length, lines.size());
        assertTrue(lines.contains(new File(webapp, "WEB-INF/cfgHome/spring/spring-base.xml").toURI().toString()));
        assertEquals(new File(webapp, "WEB-INF/cfgHome"), AppContext.getCfgHome());
        assertEquals(webapp.getPath(), SystemProperties.getInstance().getProperty("ApplicationRoot"));
        assertEquals("Suit", SystemProperties.getInstance().getProperty("ctp.deployMode.mode"));
    }

    @Test
    public void aPlaceholderWithNoValueMayStandTwiceInOneProperty() {
        Properties props = new Properties();
        props.setProperty("ctp.home", "/srv/ctp");
        assertEquals("/srv/ctp/${ctp.node}/${ctp.node}.log",
                SystemProperties.interpolateHelper("${ctp.home}/${ctp.node}/${ctp.node}.log", props));
    }
}
