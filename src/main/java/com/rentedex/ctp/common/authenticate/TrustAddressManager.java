/*
 * Decides whether a request's client address is trusted, using patterns read once from the
 * "iptrust" file in the conf directory under the configured base folder. getInstance builds the
 * one instance lazily and reads the file. isTrustPass then accepts every request when trust is
 * switched off, when the list holds "*.*.*.*", or when the address is 127.0.0.1. Any other address
 * must match one of the four-part patterns. The file holds one pattern per line, and a "#" line
 * containing "enable=1" switches checking on.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.constants.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrustAddressManager {

    private static final Log                   log      = LogFactory.getLog(TrustAddressManager.class);


    private static TrustAddressManager instance = null;

    private boolean isEnabledTrust = false;

    private List<String>   trustIPList = null;

    /**
     * A8信任地址文件名称
     */
    private final static String   TRUE_ADDRESS_FILE = "iptrust";

	public final static  String	Config_A8_base_folder_key 	= "ctp.base.folder";

    private TrustAddressManager(){}

    /**
     * Synchronized so concurrent first callers cannot build the instance and read the file twice;
     * the file is read only here, so later edits to it are not seen by this instance.
     */
    public static synchronized TrustAddressManager getInstance(){
        if(instance == null){
            instance = new TrustAddressManager();
            instance.init();
        }
        return instance;
    }

    private void init(){
        readFile();
    }


    /**
     * 是否通过信任
     * @param request
     * @return
     */
    public boolean isTrustPass(HttpServletRequest request){

        //没有开启信任模式，直接返回true
        if(!isEnabledTrust){
            return true;
        }
        //当ip为*.*.*.*时，直接返回true
        if(trustIPList.contains("*.*.*.*")){
            return true;
        }
        // An IPv6 address, including its loopback form, does not split into four dotted parts and
        // is rejected by processed unless "*.*.*.*" is listed.
        String ip = request.getRemoteAddr();

        if("127.0.0.1".equals(ip)){//本地地址
            return true;
        }
        if(processed(ip)) return true;

        log.info("remote ip is not available."+ip);
        return false;

    }

    /**
     * 是否通过信任
     * @param clientIp
     * @return
     */
    private boolean processed(String clientIp){

        String[] partclientIp = clientIp.split("\\.");
        if(partclientIp.length != 4 )   return false;

        boolean isAvailable = false;

        for (String serverIp : trustIPList) {

            String[] partserverIp = serverIp.split("\\.");
            if(partserverIp.length != 4)    continue;

            isAvailable = true;
            for(int i=0 ; i < partserverIp.length ; i++){

                if("*".equals(partserverIp[i])){
                    if(i==3){ //ip段判断到第四段为止
                        isAvailable = true;
                        break;
                    }
                }else if(!partserverIp[i].equals(partclientIp[i])){
                    isAvailable = false;
                    break;
                }

            }

            // The first matching pattern ends the search; an empty list gives false.
            if(isAvailable) return isAvailable;

        }

        return isAvailable;

    }

    /**
     * 读取信任ip
     *
     * @return
     */
    private synchronized List<String> readFile() {
        InputStream in = null;
        try {
            // The list is replaced before the file is opened, so a missing or unreadable file
            // leaves it empty and logs the error. In that case isEnabledTrust stays false and
            // every request passes.
            trustIPList = new ArrayList<String>();

            in = new FileInputStream(getTruestAddressPath());
            if (in != null) {
                String line = null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        in, "UTF-8"));
                while ((line = reader.readLine()) != null) {

                    // A line becomes a pattern only if it is non-empty and has no "#". Any other
                    // line is checked for "enable", and the text after the first "=" that follows
                    // it sets the flag. For example, "# enable = 1" switches trust on and
                    // "#enable=0" switches it off.
                    if(!"".equals(line) && line.indexOf("#") == -1){
                        line = line.trim();
                        trustIPList.add(line);
                    }else{
                        if(line.indexOf("enable") != -1){
                            line = line.substring(line.indexOf("enable"));
                            String[] parts = line.split("=");
                            if(parts.length > 1){
                                isEnabledTrust = "1".equals(parts[1].trim());
                            }
                        }
                    }

                }
                reader.close();


            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            if(in!=null) {
                try {
                    in.close();
                }catch (Exception e){}
            }
        }
        return trustIPList;
    }

    /**
     * 信任文件所处的路径
     *
     * @return
     */
    private String getTruestAddressPath() {
        return getA8BaseFolder() + "/conf/" + TRUE_ADDRESS_FILE;
    }

    /**
     * 返回一个文件的规范路径。
     * @param filepath 文件路径
     * @param isCreate  如果文件夹不存在，是否创建
     * @return 返回文件的规范路径
     */
    private String getCanonicalPath(String filepath, boolean isCreate) {
        // A null or empty path gives null; getTruestAddressPath then produces a path beginning
        // with "null/conf/".
        if(filepath == null || "".equals(filepath))
            return null;

        File f = new File(filepath);

        try {
            File fc = f.getCanonicalFile();
            // With isCreate set, the directories of the canonical path are created, so the base
            // folder is made if it is missing. If canonicalisation throws, the raw path is
            // returned unchanged.
            if(isCreate){
                fc.mkdirs();
            }

            return fc.getAbsolutePath();

        } catch (Exception e) {
            return filepath;
        }
    }


    /**
     * 获取A8根目录
     * @return
     */
    private String getA8BaseFolder(){
        String filepath = SystemProperties.getInstance().getProperty(Config_A8_base_folder_key);
        return getCanonicalPath(filepath, true);
    }

}
