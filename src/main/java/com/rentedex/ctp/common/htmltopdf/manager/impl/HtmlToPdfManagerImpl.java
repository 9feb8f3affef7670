/*
 * Converts HTML pages to PDF by running an external wkhtmltopdf executable kept under the
 * application folder's print/tools directory, picking the Windows or Linux build from the os.name
 * property. Both methods take the session id either from the cookie argument or from the current
 * request's JSESSIONID cookie, strip it to a restricted character set, and pass it to the tool as
 * a cookie. singleHtmlToPdf builds an argument array for one page and launches the tool directly.
 * batchHtmlToPdf writes a temporary script and an argument file listing every source and target,
 * runs the script, then deletes both files. The two static path fields are shared by both methods
 * and are overwritten on non-Windows hosts.
 */
package com.rentedex.ctp.common.htmltopdf.manager.impl;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.htmltopdf.interceptor.HtmlToPdfInterceptor;
import com.rentedex.ctp.common.htmltopdf.manager.HtmlToPdfManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class HtmlToPdfManagerImpl implements HtmlToPdfManager {

    private static final Log LOG                     = CtpLogFactory.getLog(HtmlToPdfManagerImpl.class);

    /**
     * Starts as the Windows executable path; both methods overwrite this static field with the
     * Linux build when os.name lacks "Windows", and the new value stays in place for every later
     * call.
     */
    private static String    toPdfTool               = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                                                             + File.separator + "tools" + File.separator + "windows" + File.separator + "wkhtmltopdf.exe";

    /**
     * Directory where batchHtmlToPdf writes its temporary script and argument file and from which
     * the script runs; it is switched to the linux folder on non-Windows hosts.
     */
    private static String    toolPath                = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                                                             + File.separator + "tools" + File.separator + "windows" + File.separator;

    /**
     * Returns the generated name (a long UUID plus ".pdf"), or "error" only when launching or
     * waiting on the process throws. The returned name matches the written file only when destPath
     * is blank or a directory prefix; a destPath already ending in .pdf is used as is.
     */
    @Override
    public String singleHtmlToPdf(String formPath, String destPath, String cookie) {

        String cookieName = "JSESSIONID";
        String cookieValue = null;
        HttpServletRequest request = WebUtil.getRequest();
        // Generated up front because it serves both as the default file name and as the return
        // value.
        String pdfName = UUIDLong.longUUID() + ".pdf";
        // An explicit cookie argument wins; otherwise the request's cookies are scanned, the name
        // is matched by upper-casing it, and the last JSESSIONID found is kept.
        if (Strings.isBlank(cookie)) {
            Cookie[] cookies = request.getCookies();
            // getCookies returns null, not an empty array, when the request carries no cookies.
            if (cookies != null) {
                for (Cookie ck : cookies) {
                    if (cookieName.equals(ck.getName().toUpperCase())) {
                        cookieValue = ck.getValue();
                    }
                }
            }
        } else {
            cookieValue = cookie;
        }
        if (cookieValue != null) {
            // 会话值会拼进命令行，只保留会话标识可能包含的字符
            cookieValue = cookieValue.replaceAll("[^A-Za-z0-9._!\\-]", "");
        }

        // A blank destPath falls back to print/tmp under the application folder, using the
        // generated name.
        if (StringUtils.isBlank(destPath)) {
            destPath = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                    + File.separator + "tmp"
                    + File.separator + pdfName;
        }
        // A destPath not ending in .pdf is treated as a directory prefix and the name is appended
        // directly, so it must end with a separator: "/out/" becomes "/out/123.pdf", but "/out"
        // becomes "/out123.pdf".
        if (!destPath.endsWith(".pdf")) {
            destPath += pdfName;
        }

        // Script and stylesheet are given as URLs under the application's base context, for the
        // tool to load while rendering.
        String formjs = Strings.getBaseContext(request) + "/common/content/formpdf.js";
        String fromcss = Strings.getBaseContext(request) + "/common/content/form.css";

        List<String> cmd = new ArrayList<String>();
        // 判断操作系统
        if (System.getProperty("os.name").indexOf("Windows") == -1) {
            toPdfTool = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                    + File.separator + "tools" + File.separator + "linux" + File.separator + "wkhtmltopdf";
        }

        // Each option and value is a separate array element, so exec passes them to the process
        // without any shell splitting on spaces.
        cmd.add(toPdfTool);
        cmd.add("--cookie");
        cmd.add(cookieName);
        // String.valueOf turns a missing cookie into the literal text "null" rather than dropping
        // the argument.
        cmd.add(String.valueOf(cookieValue));
        cmd.add("--run-script");
        cmd.add(formjs);
        cmd.add("--javascript-delay");
        cmd.add("500");
        cmd.add("--no-stop-slow-scripts");
        cmd.add("--user-style-sheet");
        cmd.add(fromcss);
        cmd.add("--margin-top");
        cmd.add("2cm");
        cmd.add("--header-spacing");
        cmd.add("1");
        cmd.add("--footer-spacing");
        cmd.add("1");
        cmd.add("--");
        // String.valueOf likewise passes a null formPath as the text "null".
        cmd.add(String.valueOf(formPath));
        cmd.add(destPath);

        try {
            Process proc = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
            // ErrorStream
            HtmlToPdfInterceptor error = new HtmlToPdfInterceptor(proc.getErrorStream());
            // InputStream
            HtmlToPdfInterceptor output = new HtmlToPdfInterceptor(proc.getInputStream());
            // Both output streams are drained on their own threads before waiting, because a child
            // process that fills an undrained pipe buffer blocks and waitFor would never return.
            error.start();
            output.start();
            // Blocks until the tool exits; only exceptions, not the exit code, affect the result.
            proc.waitFor();
        } catch (Exception e) {
            LOG.error("PDF转换失败" + e.getMessage());
            // Failure is reported to the caller through the returned name instead of an exception.
            pdfName = "error";
        }

        return pdfName;
    }

    /**
     * Converts all map entries in a single tool run, using each key as the output base name and
     * each value as the source page. It returns the produced names joined by commas in the map's
     * iteration order, so {a=url1, b=url2} gives "a.pdf,b.pdf". A null or empty map, an
     * IOException or an interrupt returns "".
     */
    @Override
    public String batchHtmlToPdf(Map<String, String> sourcePath, String destPath, String cookie) {
        BufferedOutputStream buffBat = null;
        FileOutputStream outStrBat = null;
        BufferedOutputStream buffTxt = null;
        FileOutputStream outStrTxt = null;
        StringBuilder pdfNames = new StringBuilder();
        StringBuilder cmd = new StringBuilder();
        if (sourcePath != null && sourcePath.size() > 0) {
            String cookieName = "JSESSIONID";
            String cookieValue = null;
            HttpServletRequest request = WebUtil.getRequest();
            // One UUID names both temporary files, so each batch gets its own script and argument
            // file.
            Long uuid = UUIDLong.longUUID();
            if (Strings.isBlank(cookie)) {
                Cookie[] cookies = request.getCookies();
                if (cookies != null) {
                    for (Cookie ck : cookies) {
                        if (cookieName.equals(ck.getName().toUpperCase())) {
                            cookieValue = ck.getValue();
                        }
                    }
                }
            } else {
                cookieValue = cookie;
            }
            if (cookieValue != null) {
                // 会话值会写进脚本执行，只保留会话标识可能包含的字符
                cookieValue = cookieValue.replaceAll("[^A-Za-z0-9._!\\-]", "");
            }

            String formjs = Strings.getBaseContext(request) + "/common/content/formpdf.js";
            String fromcss = Strings.getBaseContext(request) + "/common/content/form.css";

            // Script extension and line ending start as the Windows values (.bat, CRLF) and are
            // switched to .sh and LF below on other systems.
            String executableFile = uuid + ".bat";
            String eol = "\r\n";
            // 判断操作系统
            if (System.getProperty("os.name").indexOf("Windows") == -1) {
                // These static writes also change the paths used by all later calls, including
                // singleHtmlToPdf.
                toPdfTool = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                        + File.separator + "tools" + File.separator + "linux" + File.separator + "wkhtmltopdf";
                toolPath = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                        + File.separator + "tools" + File.separator + "linux" + File.separator;
                executableFile = uuid + ".sh";
                eol = "\n";
            }

            int count = 0;
            try {
                // createNewFile only makes sure the files exist; the FileOutputStreams opened
                // below truncate them either way.
                File fileBat = new File(toolPath + executableFile);
                if (!fileBat.exists()) {
                    fileBat.createNewFile();
                }
                File fileTxt = new File(toolPath + uuid + ".txt");
                if (!fileTxt.exists()) {
                    fileTxt.createNewFile();
                }
                // 创建文件输出流
                outStrBat = new FileOutputStream(new File(toolPath + executableFile));
                buffBat = new BufferedOutputStream(outStrBat);
                outStrTxt = new FileOutputStream(new File(toolPath + uuid + ".txt"));
                buffTxt = new BufferedOutputStream(outStrTxt);

                for (Map.Entry<String, String> entry : sourcePath.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    String pdfName = key + ".pdf";
                    // destPath is resolved on the first entry and reused for the rest, because
                    // this assignment replaces the parameter; it must end with a separator, since
                    // the name is appended directly.
                    if (Strings.isBlank(destPath)) {
                        destPath = SystemEnvironment.getApplicationFolder() + File.separator + "print"
                                + File.separator + "tmp"
                                + File.separator ;
                    }
                    pdfNames.append(pdfName + ",");
                    // Backslashes become forward slashes, so a Windows prefix like C:\out\ is
                    // written as C:/out/ in the argument file.
                    destPath = destPath.replaceAll("\\\\", "/");
                    count++;
                    // Each argument-file line holds one conversion's source and target, separated
                    // by tabs and always ended with CRLF; the tool reads these lines from standard
                    // input because of --read-args-from-stdin.
                    buffTxt.write(("\t" + value + "\t" + destPath + pdfName + "\r\n").getBytes());
                }
                // These options apply to every line the tool reads from stdin.
                cmd.append("  --cookie " + cookieName + " " + cookieValue + " ");
                cmd.append(" --javascript-delay 500 ");
                cmd.append(" --run-script " + formjs + " ");
                cmd.append(" --no-stop-slow-scripts ");
                cmd.append(" --margin-top 2cm ");
                cmd.append(" --header-spacing 1 ");
                cmd.append(" --footer-spacing 1 ");
                cmd.append(" --read-args-from-stdin ");
                // The script first changes into the tool directory so that the relative argument
                // file name resolves, then runs the quoted tool path with stdin redirected from
                // that file.
                buffBat.write(("cd " + toolPath + eol + " \"" + toPdfTool + "\"  " + cmd.toString() + "  <  " + uuid
                        + ".txt" + eol).getBytes());
                buffBat.flush();
                buffTxt.flush();
                // Streams are closed before launching so that both files are fully written when
                // the script and the tool read them.
                IOUtils.closeQuietly(buffTxt);
                IOUtils.closeQuietly(buffBat);
                IOUtils.closeQuietly(outStrBat);
                IOUtils.closeQuietly(outStrTxt);
                // On Linux the .sh file must be executable for exec to start it directly.
                fileBat.setExecutable(true);

                // exec(String) splits the command on whitespace, so this only finds the script if
                // toolPath contains no spaces.
                Process proc = Runtime.getRuntime().exec(toolPath + executableFile);
                // ErrorStream
                HtmlToPdfInterceptor error = new HtmlToPdfInterceptor(proc.getErrorStream());
                // InputStream
                HtmlToPdfInterceptor output = new HtmlToPdfInterceptor(proc.getInputStream());
                error.start();
                output.start();
                proc.waitFor();
            } catch (FileNotFoundException e) {
                LOG.error(e.getLocalizedMessage(), e);
            } catch (IOException e) {
                LOG.error(e.getLocalizedMessage(), e);
                // Setting count to zero keeps the finally block from replacing this empty result
                // with the name list.
                count = 0;
                return "";
            } catch (InterruptedException e) {
                LOG.error(e.getLocalizedMessage(), e);
                count = 0;
                return "";
            } finally {
                // Both temporary files are removed on every path, success or failure.
                new File(toolPath + executableFile).delete();
                new File(toolPath + uuid + ".txt").delete();
                // Drops the trailing comma, e.g. "a.pdf,b.pdf," becomes "a.pdf,b.pdf"; count is
                // positive only if the loop wrote at least one entry and no IOException or
                // interrupt reset it.
                if (count > 0) {
                    return pdfNames.deleteCharAt(pdfNames.length() - 1).toString();
                }
            }
        }
        return "";
    }
}
