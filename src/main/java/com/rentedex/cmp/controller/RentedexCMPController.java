/*
 * Forwards a JSON request from the browser to a REST service on this same server and sends the
 * answer back. The param value is URL-decoded twice and parsed into a Map. The Map is posted,
 * along with doType and the caller's session id, to a client for this host's scheme, name and
 * port. The outcome is wrapped in success, errorMsg, result and requestCacheId, turned into JSON,
 * URL-encoded twice and written straight to the response, so null is returned and no view is
 * rendered.
 */
package com.rentedex.cmp.controller;

import com.rentedex.client.CTPRestClient;
import com.rentedex.client.CTPServiceClientManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.util.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class RentedexCMPController extends BaseController
{
  private static final String ENCODING = "utf-8";
  private static final Log log = LogFactory.getLog(RentedexCMPController.class);

  @Override
  @SuppressWarnings("unchecked")
  public ModelAndView index(HttpServletRequest request,
      HttpServletResponse response)
  {

    String doType = ReqUtil.getString(request, "doType");

    String paramJson = ReqUtil.getString(request, "param");//获得请求参数

    if(!Strings.isEmpty(paramJson))
      try
      {
        // Decoding twice mirrors the double encoding applied to the response below; a decoding
        // failure is only logged, and the raw string is parsed.
        paramJson = java.net.URLDecoder.decode(java.net.URLDecoder.decode(paramJson, ENCODING), ENCODING);
      }
      catch (UnsupportedEncodingException e1)
      {
        log.error("", e1);
      }


    Map<String, Object> paramMap = JSONUtil.parseJSONString(paramJson, Map.class);//将请求参数转换为Map

    Map<String, Object> resultMap = new HashMap<String, Object>();

    boolean success = true;
    String errorMsg = "";
    Map<String, Object> result = null;

    String requestCacheId = "";

    String protocol = request.getScheme();
    // Any scheme containing "https" is treated as https, and everything else as http.
    if(protocol.indexOf("https")>-1)
      protocol = "https";
    else
      protocol = "http";

    if(paramMap != null)
    {
      String host = protocol+"://"+request.getLocalName()+":"+request.getLocalPort();

      CTPServiceClientManager clientManager = CTPServiceClientManager.getInstance(host);
      CTPRestClient client = clientManager.getRestClient();
      HttpSession session = request.getSession();
      String sessionId = session.getId();

      Cookie[] cookie = request.getCookies();
      // A JSESSIONID cookie is preferred when its value contains the session id or is contained in
      // it; for example, session id "ABC" and cookie "ABC.n1" gives "ABC.n1". The first such
      // cookie wins.
      for(int i=0;cookie!=null && i<cookie.length;i++){
        if(!"JSESSIONID".equalsIgnoreCase(cookie[i].getName().trim()))
          continue;
        String cookieValue = cookie[i].getValue().trim();
        if(cookieValue!=null && (cookieValue.indexOf(sessionId)>-1 || sessionId.indexOf(cookieValue) >-1))
        {
          sessionId =cookieValue;
          break;
        }
      }

      client.setSession(sessionId);

      // A doType request parameter takes precedence over a doType inside the param JSON.
      if(doType==null)
        doType = (String)paramMap.get("doType");

      try {
        // Only RuntimeException is caught; its message becomes errorMsg and success becomes false.
        result = client.post(doType, paramMap, Map.class);
      } catch (RuntimeException e) {

        success = false;
        errorMsg = e.getMessage();
        log.error(e.getLocalizedMessage(), e);

        log.info(doType + " " + paramJson);
      }

    }

    // A missing or unparseable param leaves success true and result null, with only this errorMsg
    // set.
    if(paramMap==null)
      errorMsg = "无返回结果！";


    resultMap.put("success", success);
    resultMap.put("errorMsg", errorMsg);
    resultMap.put("result", result);
    resultMap.put("requestCacheId", requestCacheId);
    String jsonResult = JSONUtil.toJSONString(resultMap);

    try
    {
      jsonResult = URLEncoder.encode(URLEncoder.encode(jsonResult,ENCODING),ENCODING);//把返回结果的Map转换成JSON字符串返回
      response.getWriter().write(jsonResult);
      response.getWriter().flush();
      response.getWriter().close();
    } catch (UnsupportedEncodingException e)
    {
      log.error(e.getLocalizedMessage(),e);
    } catch (IOException e)
    {
      log.error(e.getLocalizedMessage(),e);
    }

    // The JSON has already been written to the response, so no view is returned.
    return null;
  }
}
