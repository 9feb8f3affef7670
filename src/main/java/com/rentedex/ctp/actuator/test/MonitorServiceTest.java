/*
 * Exercises the monitoring endpoints by hand. main starts an APMResource and then asks it for
 * health of the service-synergy monitor type, passing -1 as the second argument. test1 chains
 * three GET calls through getHttpResult. It first fetches a token and reads its "id" field. It
 * then passes that token to a start call and to a health query for two monitor types. Each call
 * repeats until it returns non-blank text, so the steps run strictly in order.
 */
package com.rentedex.ctp.actuator.test;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.service.impl.MonitorServiceImpl;
import com.rentedex.ctp.rest.resources.APMResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorServiceTest {
    Logger log = LoggerFactory.getLogger(MonitorServiceImpl.class);
    public static void main(String[] args) {
        try {

            APMResource apmResource = new APMResource();
            apmResource.start();
            apmResource.getHealth(Const.MonitoryType.SERVICE_SYNERGY.getKey(),-1);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void test1(){
        try {
            String tokeStr = "";
            String tokeHttp = "http://203.0.113.10/rentedex/rest/token/rest/PASSWORD";
            // A failed request yields an empty string, so this loop sends the same request again,
            // with no pause, until some text comes back.
            do{
                System.out.println("1==getToken.....");
                tokeStr = getHttpResult(tokeHttp);
            }while(!StringUtils.isNotBlank(tokeStr));
            System.out.println("1==getToken close.....");
            JSONObject jsonObject = JSONObject.parseObject(tokeStr);
            Map map = jsonObject;
            // Concatenating with an empty string turns a missing id into the text "null" instead
            // of throwing.
            String token = map.get("id")+"";

            String openServiceHttp = "http://203.0.113.10/rentedex/rest/apm/health/start?token="+token;

            String serviceStr="";

            do{
                System.out.println("2==openSevice.....");
                serviceStr = getHttpResult(openServiceHttp);
            }while (!StringUtils.isNotBlank(serviceStr));

            System.out.println("2==openSevice close.....");
            // The monitorType value packs two type keys separated by a semicolon.
            String sendService = "http://203.0.113.10/rentedex/rest/apm/healths/3?token="+token+"&monitorType=SERVICE_SYNERGY;OS_BASE_INDEX";

            String sendServiceStr = "";

            do{
                System.out.println("3==sendService.....");
                sendServiceStr = getHttpResult(sendService);
            }while (!StringUtils.isNotBlank(sendServiceStr));
            System.out.println("3==sendService close.....");

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Returns the response body with a newline after every line. Any exception is caught,
     * including the IOException from an error status, and whatever was read so far is returned,
     * often an empty string.
     */
    private  String getHttpResult(String http) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(http);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is decoded as UTF-8 whatever charset the server declares.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String line = null;
                while ((line = br.readLine()) != null) { // 读取数据
                    result.append(line + "\n");
                }
            }
            connection.disconnect();
        } catch (Exception e){
        } finally {
            // This also disconnects when reading threw before the earlier disconnect was reached.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return  result.toString();

    }




}
