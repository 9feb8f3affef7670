/*
 * Builds the customization page for system administrators. It gathers installation and product
 * details from SystemEnvironment into one comma-joined string, encrypts that string with RSA under
 * the embedded public key, and gives the result to the view as "key". A dogNum of "-1" and a blank
 * customerId are replaced with fixed values before they are joined.
 */
package com.rentedex.ctp.usersystem.controller;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.RSAUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.TextEncoder;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
public class CustomizationController extends BaseController {
	private static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTkcYQhMfmlTpgk0gRpeIPF8pbOTGvkRXtqVspc5vGcvKS+vrKbSMMCVYAqosZ47baOc7LcdIConibm94W3PbQ61QJmfJHUbUkyJkoCR4vjF6DLD+igm710rrwESBs6QIzfRvvsSw+V8+pUZfCo6Pv6R8hn4MDSBvscMNXg1w/7QIDAQAB";

	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView modelAndView = new ModelAndView("ctp/view/customization/customizationIndex");
		String dogNum = TextEncoder.decode(SystemEnvironment.getDogNo());
		if("-1".equals(dogNum)){
			dogNum="12345678909";
		}
		String customerId = SystemEnvironment.getPlugin("service.service30");
		if(Strings.isBlank(customerId)){
			customerId = "010101";
		}
		String accountName = SystemEnvironment.getCustomName();
		// The parts are joined in this order: "B", the build date as yyMMdd, ".", the product
		// build version, ".CTP", then the CTP build version. For example, build versions 5 and 2
		// give B followed by six date digits, then ".5.CTP2".
		String buildId = "B"+Datetimes.format(SystemEnvironment.getProductBuildDate(),"yyMMdd")+"."+SystemEnvironment.getProductBuildVersion()+".CTP"+SystemEnvironment.getCtpProductBuildVersion();
		String light = SystemEnvironment.getProductLine();
		String productVersion = SystemEnvironment.getProductVersion();
		// The order of the parts is accountName, dogNum, buildId, product line, product version,
		// customerId. There is no comma after the last part, and any null value is written as the
		// text "null" because of string concatenation.
		StringBuilder sb = new StringBuilder();
		sb.append(accountName+",");
		sb.append(dogNum+",");
		sb.append(buildId+",");
		sb.append(light+",");
		sb.append(productVersion+",");

		sb.append(customerId);
		// Only the encrypted text reaches the model; the plain values are never added to it.
		String rsaData = RSAUtils.encryptedDataOnJava(sb.toString(), publicKey);
		modelAndView.addObject("key", rsaData);
		return modelAndView;
	}
}
