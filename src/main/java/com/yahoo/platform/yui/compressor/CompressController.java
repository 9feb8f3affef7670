/*
 * Lets system administrators rerun the startup CSS and JavaScript compression by hand, using the
 * application's compressconfig.xml, and answers with plain text.
 */
package com.yahoo.platform.yui.compressor;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.util.RentedexCompressorUtils;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class CompressController extends BaseController {

	/**
	 * 后台手工重压缩CSS和JS文件
	 */
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin})
	public ModelAndView recompress(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Same config path and routine used at startup, resolved under the application folder.
		String compressconfigfile = SystemEnvironment.getApplicationFolder()+"/common/compressconfig/compressconfig.xml";
		RentedexCompressorUtils.compressOnStartup(compressconfigfile);

		// The reply is written straight to the response, and null is returned so no view is
		// rendered.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write("Success!");
		out.flush();
		out.close();
		return null;
	}
}
