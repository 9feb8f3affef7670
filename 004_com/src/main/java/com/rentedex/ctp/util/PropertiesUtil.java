/*
 * Loads java.util.Properties from the classpath, a file path or a servlet context resource, and
 * writes them back to a file path. Each loader builds a new Properties object, reads it through an
 * InputStream and closes that stream in a finally block. None of the loaders throws: errors are
 * logged and the Properties object, possibly empty, is still returned. The File overloads only
 * turn the File into its absolute path and hand off to the path-based methods.
 */
package com.rentedex.ctp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesUtil {
    private static Log log = LogFactory.getLog(PropertiesUtil.class);

    /**
     * 从classpath中加载配置文件.
     * @param filepath 相对于classpath中的文件路径
     * @return Properties
     */
    public static Properties getFromClasspath(String filepath) {
        // A missing resource leaves in null, so the method returns this empty Properties without
        // logging anything.
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(filepath);
            if (in != null) {
                props.load(in);
            }
        }
        catch (Exception e) {
            log.error("加载配置文件", e);
        }
        finally {
            // Close failures are swallowed so they cannot replace the loaded result.
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
        }
        return props;
    }

    /**
     * 从文件中加载配置文件.
     * @param file 文件
     * @return Properties
     */
    public static Properties getFromFile(File file) {
        return getFromAbsolutepath(file.getAbsolutePath());
    }

    /**
     * 从文件绝对路径中加载配置文件.
     * @param filepath 文件绝对路径
     * @return Properties
     */
    public static Properties getFromAbsolutepath(String filepath) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(filepath);
            if (in != null) {
                props.load(in);
            }
        }
        catch (Exception e) {
            log.error("加载配置文件", e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
        }
        return props;
    }

    /**
     * 从ServletContext中加载配置文件.
     * @param filepath 时ServletContext的文档资源路径,(相对于ServletContext的根目录路径).
     * @return Properties
     */
    public static Properties getFromServletContext(String filepath, ServletContext servletContext) {
        // ServletContext resource paths must start with "/", so "conf/app.properties" becomes
        // "/conf/app.properties"; a null filepath throws NullPointerException here, before the
        // try.
        if (!filepath.startsWith("/")) {
            filepath = "/" + filepath;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = servletContext.getResourceAsStream(filepath);
            if (in != null) {
                props.load(in);
            }
        }
        catch (Exception e) {
            // Unlike the other loaders, a failure here is logged only as a warning.
            log.warn("加载配置文件", e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
        }
        return props;
    }


    /**
     * 将属性保存到文件中.
     */
    public static void saveToFile(Properties pro, File file, String comments) {
        saveToAbsolutePath(pro, file.getAbsolutePath(), comments);
    }

    /**
     * 将属性保存到文件中.
     */
    public static void saveToAbsolutePath(Properties pro, String realPath, String comments) {
        OutputStream fos = null;
        try {
            // FileOutputStream creates the file or truncates an existing one, so the stored
            // properties replace its whole content; a null comments string writes no header
            // comment line.
            fos = new FileOutputStream(realPath);
            pro.store(fos, comments);
        }
        catch (IOException e) {
            // Write failures are logged, not rethrown, so callers cannot tell that the save
            // failed.
            log.error(e);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

}
