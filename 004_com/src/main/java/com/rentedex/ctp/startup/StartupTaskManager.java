/*
 * Runs the startup tasks listed in startup/tasks.properties under the config home, one fully
 * qualified class name per line, in file order. Each class is loaded, created through its
 * no-argument constructor and run if it implements StartupTask; a class that fails to load, is not
 * a StartupTask or throws is logged and the next line still runs. readTextFile is also the script
 * reader used by StartupSQLTask.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.v3x.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StartupTaskManager {
    private static Log       logger   = LogFactory.getLog(StartupTaskManager.class);

    private static StartupTaskManager INSTANCE = new StartupTaskManager();

    private StartupTaskManager() {
    }
    
    public static StartupTaskManager getInstance(){
        return INSTANCE;
    }

    public void run() {
        String file = AppContext.getCfgHome() + "/startup/" + "tasks.properties";
        String readTextFile = StartupTaskManager.readTextFile(file);
        logger.info("startup:scan startup tasks:");
        if (!Strings.isEmpty(readTextFile)) {
            // Lines are not trimmed, so any surrounding spaces become part of the class name.
            String[] classes = readTextFile.split("\n");
            for (String className : classes) {
                try {
                    Object instance = Class.forName(className).newInstance();
                    if (instance instanceof StartupTask) {
                        logger.info("startup:run startup task [" + className + "]");
                        StartupTask task = (StartupTask) instance;
                        task.run();
                    } else {
                        logger.error("startup:invalid startup task [" + className + "] ");
                    }
                } catch (Throwable e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * Reads the file as UTF-8 and rejoins its lines with \n, so CRLF endings become LF and every
     * line, the last included, ends in \n; a missing file gives an empty string and a read error
     * returns whatever was read before it.
     */
    public static String readTextFile(String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStream input = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                input = new FileInputStream(file);

                InputStreamReader reader = new InputStreamReader(input, "UTF-8");

                BufferedReader breader = new BufferedReader(reader);

                String line = breader.readLine();
                while (line != null) {
                    sb.append(line).append("\n");
                    line = breader.readLine();
                }
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            IOUtils.closeQuietly(input);
        }
        return sb.toString();
    }
}
