/*
 * Checks a hardware licence dongle through a native client library and builds a licence string
 * from what the dongle reports. getInstance loads the JNI library, picks the matching client DLL
 * path, reads the server address and runs test, which fetches the dongle message into dogMsg and
 * validates it. Every later lookup parses that shared dogMsg text, so getMsg must run before
 * getValue, getBF, existsOther or getLicense. getLicense then turns the dongle fields and the
 * plugin keys into a comma-separated licence string.
 */
package code2.www.seeyon.com.system.auth;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ProductEditionEnum;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import www.seeyon.com.mocnoyees.Enums;
import www.seeyon.com.mocnoyees.VERMocnoyees;
import www.seeyon.com.utils.DateUtil;
import www.seeyon.com.utils.FileUtil;

public class RentedexDog {
	private static final Log logger = LogFactory.getLog(RentedexDog.class);

	/**
	 * The application folder's great-grandparent directory, with a trailing separator; the data
	 * files and DLL paths below are resolved from it.
	 */
	private static final String installPath = new File(SystemEnvironment
			.getApplicationFolder()).getParentFile().getParentFile()
			.getParentFile().getAbsolutePath()
			+ File.separator;
	/**
	 * If this file exists, its text replaces the default server address used for every native
	 * call.
	 */
	private static final String u8Server = installPath + "base"
			+ File.separator + "conf" + File.separator + "U8Server.data";
	/**
	 * test rewrites this file on each check with a timestamp and the raw dongle message.
	 */
	private static final String u8DogMsg = installPath + "base"
			+ File.separator + "conf" + File.separator + "dogMsg.data";

	private static String IP = "192.168.10.67";
	private static int port = 4630;

	private static String win_version = "32";
	/**
	 * Holds only the directory until getInstance appends the 32- or 64-bit DLL name and turns
	 * backslashes into forward slashes.
	 */
	private static String u8dll_path = installPath + "ApacheJetspeed"
			+ File.separator + "bin" + File.separator;

	private static String u8dll_32 = "U8AllClient_32.dll";
	private static String u8dll_64 = "U8AllClient_64.dll";
	private static String jnidll_32 = "JNITools_32";
	private static String jnidll_64 = "JNITools_64";

	private static final String USE_DATE = "1E";// 使用日期
	private static final String Dog_Serial = "DN";// 加密狗机器码
	private static final String REG_Account = "CD";// 注册帐号
	private static final String Clien_Name = "CN";// 客户名称

	private static final String M1_BINGFA = "UN";// 1M并发数(非标)（或StandardBF，标准版并发数）
	private static final String OA_VERSION = "EV";// U8-OA版本

	private static final String PLUGIN_OFFICE = "J7";// 标准office插件
	private static final String PLUGIN_PDF = "1P";// PDF插件
	private static final String PLUGIN_QZ = "1K";// 签章插件
	private static final String PLUGIN_UFMOBILE = "1J";// 轻量级UFMOBILE插件
	private static final String PLUGIN_FORM_ADVANCE = "1N";// 表单高级版

	private static final String PLUGIN_ID = "2T";// 身份认证配置插件
	private static final String PLUGIN_GOV = "2W";// 公文交换插件
	private static final String PLUGIN_MSG = "2H";// 短信模板
	private static final String PLUGIN_HTTPS = "2Y";// https模块
	private static final String PLUGIN_ZHBG = "2X";// 指环报告（套红，拟稿等）
	private static final String PLUGIN_AD = "2C";// AD域验集成插件

	private static final String PLUGIN_BIZ = "PO";// OA新增流程配
	private static final String PLUGIN_DEE = "U9";
	private static final String PLUGIN_U8 = "2L";// RC130 + U8-OAV11.0 模板

	private static final String U8_VERSION = "RC";// u8版本号（RC 130==== 9.1版本）
	private static final String U8_VERSION_VALUE = "130";// U8版本号

	/**
	 * 获取使用日期
	 *
	 * @return 天（-1永久授权）
	 */
	public String getUseDate() {
		return getValue(USE_DATE) == null ? "-1" : getValue(USE_DATE);
	}

	/**
	 * 获取部分或全部加密狗机器码
	 */
	public String getDogSerial() {
		return getValue(Dog_Serial);
	}

	/**
	 * 获取注册帐号
	 */
	public String getRegAccount() {
		return getValue(REG_Account);
	}

	/**
	 * 获取客户名称
	 */
	public String getClienName() {
		String str = getValue(Clien_Name);
		int end = str.indexOf("==");
		// 截取“==”之前的字符串
		str = str.substring(0, end);
		return str;
	}

	/**
	 * Single native entry point; type selects GET_MSG, SET_COUNT or GET_COUNT, and number carries
	 * the SET_COUNT payload (null for reads).
	 */
	private native String doDog(String u8dllPath, int type, String ip,
			String number);

	// 新接口，暂时不用
	private native String getDogMsg_XX1(String u8dllPath, int type, String ip,
			String data);

	// 新接口，暂时不用
	private native String getDogMsg_XX2(String u8dllPath, int type, String ip,
			String data);

	// 新接口，暂时不用
	private native String getDogMsg_XX3(String u8dllPath, int type, String ip,
			String data);

	/**
	 * Dongle key that getBF reads; test switches it to UG or UH when the dongle carries the
	 * matching edition field.
	 */
	private static String BINGFA = "UC";// 标准版并发数
	private static final String A6_VERSION_NAME = "UG";
	private static final String A8_VERSION_NAME = "UH";
	/**
	 * Known fields; existsOther treats any dongle field outside this list as evidence of another
	 * installed subsystem.
	 */
	private static final String[] keys = { "DN", "SN", "CN", "PID",
			"SerialNum", "RC", "OO", "UN", "UC", "EV", "J7", "1P", "1K", "1J",
			"1N", "2T", "2W", "2H", "2Y", "2X" };

	/**
	 * 读取加密狗信息
	 */
	public static final int GET_MSG = 1;

	/**
	 * 增加加密狗并发数
	 *
	 * data: M1BF:1|--1M并发数 BF:1|--标准版或企业版并发数
	 */
	public static final int SET_COUNT = 2;

	/**
	 * 获取加密狗并发数
	 */
	public static final int GET_COUNT = 3;

	private static RentedexDog instance;
	private String dogMsg;

	private boolean isPass;

	private RentedexDog() {
	}

	/**
	 * 获取加密狗实例
	 *
	 * @return 全局唯一
	 */
	public static RentedexDog getInstance() {
		// The 32-bit JNI library is tried first; only an UnsatisfiedLinkError falls back to the
		// 64-bit one, and win_version records which loaded so the matching DLL name is chosen.
		if (instance == null) {
			try {
				System.loadLibrary(jnidll_32);
				win_version = "32";
			} catch (UnsatisfiedLinkError e) {
				System.loadLibrary(jnidll_64);
				win_version = "64";
			}
			instance = new RentedexDog();

			try {
				// 读取U8服务器IP
				if (new File(u8Server).exists()) {
					RentedexDog.IP = FileUtil.readTextFile(u8Server);
				}
				System.out.println("操作系统版本：" + win_version);
				if (win_version.equals("32")) {
					u8dll_path += u8dll_32;
				} else if (win_version.equals("64")) {
					u8dll_path += u8dll_64;
				}
				// RDO组件路径
				u8dll_path = u8dll_path.replaceAll("\\\\", "/");
				System.out.println(IP + "|" + u8dll_path
						+ new File(u8dll_path).exists());
				// A failed check ends the whole process; an exception here is only printed, and
				// the instance is still returned.
				instance.isPass = instance.test();
				if (!instance.isPass) {
					System.exit(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private void setCount(String mark) {
		doDog(u8dll_path, SET_COUNT, IP, mark);
	}

	/**
	 * 获取剩余并发数
	 */
	public String getCount() {
		String countMsg = doDog(u8dll_path, GET_COUNT, IP, null);
		return countMsg;
	}

	/**
	 * 获取当前Dog信息
	 */
	public String getMsg() {
		// Replaces the shared dogMsg that getValue, existsOther and the count methods parse.
		dogMsg = doDog(u8dll_path, GET_MSG, IP, null);
		return dogMsg;
	}

	/**
	 * 读取加密狗时的判断 isPass代表是否通过加密狗的检验
	 */
	public boolean isPass() {
		return isPass;
	}

	/**
	 * 是否通卡（true：是）
	 */
	public boolean isTG() {
		try {
			// A dongle with field RC equal to "0" and a positive OO count ends the process; a
			// missing or non-numeric field falls to the catch and yields false.
			if (getValue(U8_VERSION).equals("0") && Integer.parseInt(getValue("OO")) > 0) {
				System.out.println("此加密卡为通卡，U8-OAV11.0不支持。请更换其他加密卡，或与管理员联系。");
				System.exit(-1);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private boolean test() {
		try {
			// Must run first: every following check parses dogMsg.
			dogMsg = getMsg();
			String first = "";
			if (!new File(u8DogMsg).exists()) {
				first = "第一次启动";
			}
			if(isTG()){
				first += "通狗启动";
			}
			// The raw message is logged before it is judged, so a failed dongle reply is also
			// recorded.
			FileUtil.writeFile(u8DogMsg, DateUtil.get19DateAndTime() + ":"
					+ dogMsg);

			// The native layer signals an error by a reply starting with "failed".
			if (dogMsg.substring(0, 6).equals("failed")) {
				System.out.println("没有安装加密服务！");
				return false;
			}
			// RC must equal "130" unless the dongle passes isTG.
			if (!(getValue(U8_VERSION).equals(U8_VERSION_VALUE) || isTG())) {
				System.out.println("U8版本不正确！当前OA只支持的是U8 130版本!当前版本:"+getValue(U8_VERSION));
				return false;
			}
			//标准版
			if (!(getValue(A6_VERSION_NAME) == null || isTG())) {
				if (!ProductEditionEnum.getCurrentProductEditionEnum()
						.getValue().equals("A6V5-1")) {
					System.out.println("该产品不是U8标准版！"+getValue(A6_VERSION_NAME)+"|"+ProductEditionEnum.getCurrentProductEditionEnum().getValue());
					return false;
				}else{
					BINGFA=A6_VERSION_NAME;
				}
			}
			//企业版
			if ((!(getValue(A8_VERSION_NAME) == null)) && !isTG()) {
				if (!ProductEditionEnum.getCurrentProductEditionEnum()
						.getValue().equals("A8V5-1")) {
					System.out.println("该产品不是U8企业版！"+getValue(A8_VERSION_NAME)+"|"+ProductEditionEnum.getCurrentProductEditionEnum().getValue());
					return false;
				}else{
					BINGFA=A8_VERSION_NAME;
				}
			}
			if (!existsOther()) {
				System.out.println("没有检测到U8 ALL IN ONE的其他子产品！");
				return false;
			}
			// A zero count, whether missing, empty or non-numeric, fails the check.
			if (getBF() == 0) {
				System.out.println("读取加密狗信息失败！！");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("读取加密狗失败！");
			return false;
		}
		return true;
	}

	/**
	 * 清零并发数
	 */
	public void clearTarget() {
		// Sends "0" as the SET_COUNT payload.
		setCount("0");
	}

	/**
	 * 获取加密狗的指定信息
	 *
	 * @param key
	 *            信息的键
	 * @return 值 (String)
	 */
	private String getValue(String key) {
		// Cuts dogMsg itself at ",CN:", so this and later calls, existsOther included, see only
		// the text before that field.
		if (dogMsg.indexOf(",CN:") >= 0) {
			dogMsg = dogMsg.substring(0, dogMsg.indexOf(",CN:"));
		}
		// Each comma-separated piece is split at its first colon; e.g. "DN:123,RC:130,UC:20" maps
		// UC to "20", and a key that is absent returns null.
		String[] str = dogMsg.split(",");
		HashMap<String, String> hash = new HashMap<String, String>();
		for (int i = 0; i < str.length; i++) {
			String k = str[i].substring(0, str[i].indexOf(":"));
			String v = str[i].substring(str[i].indexOf(":") + 1);
			hash.put(k, v);
		}
		String value = hash.get(key);
		return value;
	}

	/**
	 * 并发数
	 */
	public int getBF() {
		// Dongles that pass isTG report a fixed 50.
		if (isTG()) {
			return 50;
		}
		int i = 0;
		try {
			// Reads the key held in BINGFA, "UC" unless test replaced it with UG or UH.
			if (getValue(this.BINGFA) == null || getValue(BINGFA).equals("")) {
				return 0;
			} else {
				i = Integer.parseInt(getValue(this.BINGFA));
			}
		} catch (NumberFormatException e) {
			// 非数字时按0处理
		}
		return i;
	}

	/**
	 * 非标并发数
	 */
	public int getM1() {
		int i = 0;
		if (isTG()) {
			// Same rules as getBF, but always reads the UN field.
			return 50;
		}
		try {
			if (getValue(M1_BINGFA) == null || getValue(M1_BINGFA).equals("")) {
				return 0;
			} else {
				i = Integer.parseInt(getValue(M1_BINGFA));
			}
		} catch (NumberFormatException e) {
			// 非数字时按0处理
		}
		return i;
	}

	/**
	 * 检查是否存在本系统之外其他子系统
	 */
	public boolean existsOther() {
		// Each field is keyed by the text before its first colon; after removing the known keys,
		// any leftover such as "XY:5" in "DN:1,RC:130,XY:5" makes the result true.
		String[] ip = dogMsg.split(",");
		HashMap<String, String> hash = new HashMap<String, String>(ip.length);
		for (int i = 0; i < ip.length; i++) {
			String key = ip[i].substring(0, ip[i].indexOf(":"));
			hash.put(key, ip[i]);
		}
		for (int i = 0; i < keys.length; i++) {
			hash.remove(keys[i]);
		}
		if (!hash.isEmpty()) { // 若不为空
			return true;
		}
		return false;
	}

	/**
	 * Opens and immediately closes a TCP connection; any IOException is printed and reported as
	 * false.
	 */
	public static boolean isOpen(String host, int port) {
		try {
			Socket socket = new Socket(host, port);
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Maps dongle field keys to licence module names; getLicense adds a module only when its key
	 * appears in the dongle message.
	 */
	public static Map<String, String> pluginList = new HashMap<String, String>();

	static {
		pluginList.put(PLUGIN_OFFICE, "advanceOffice");
		pluginList.put(PLUGIN_UFMOBILE, "ufmobile");
		pluginList.put(PLUGIN_FORM_ADVANCE, "formAdvanced");
		pluginList.put(PLUGIN_ID, "identification");
		pluginList.put(PLUGIN_GOV, "edoc");
		pluginList.put(PLUGIN_MSG, "sms");
		pluginList.put(PLUGIN_HTTPS, "https");
		pluginList.put(PLUGIN_ZHBG, "office");
		pluginList.put(PLUGIN_AD, "ldap");
		pluginList.put(PLUGIN_BIZ, "formBiz");
		pluginList.put(PLUGIN_DEE, "dee");
		pluginList.put(PLUGIN_U8, "u8voucher");
	}

	/**
	 * 生成license
	 *
	 * @param version
	 *            版本信息
	 * @param companyName
	 *            客户名称
	 * @return license字符串
	 */
	public String getLicense(VERMocnoyees version, String companyName) {
		// Builds comma-separated key:value pairs, with fixed header fields first and unconditional
		// modules after them.
		StringBuffer sb = new StringBuffer("");
		sb.append("AA:" + getDogSerial() + ",");// 加密狗机器码
		sb.append("AC:" + Enums.UserTypeEnum.formal.getKey() + ",");// 用户类型
		sb.append("AD:" + version.methoda("") + ",");// 系统版本
		sb.append("AF:" + version.methode("") + ",");// 老A版本
		sb.append("AE:" + version.methodc("") + ",");// 试用版本
		sb.append("AM:" + Enums.DataBindEnum.withoutBind.getKey() + ",");// 绑定数量(上传数据库，不提示)
		// Uses getBF, so the concurrency key chosen by test, or 50 for dongles that pass isTG.
		sb.append("AG:" + getBF() + ",");// 并发数
		sb.append("AR:" + 0 + ",");// 有效期
		sb.append("BA:'" + companyName + "',");// 客户名称
		sb.append("u8:1,");
		sb.append("uc:1,");
		sb.append("lbs:1,");
		sb.append("index:1,");
		sb.append("meeting:1,");
		sb.append("officeOcx:1,");
		sb.append("doc:1,");
		sb.append("v_colcockpit:1,");
		sb.append("v_culture:1,");
		sb.append("v_mbo:1,");
		sb.append("Mx:1,");
		// 企业版
		if (version.methoda("").equals("A8V5")) {
			sb.append("formAdvanced:1,");// 表单高级版有效(非soho)
		}
		// 插件按照加密狗的安装来
		for (Map.Entry<String, String> entry : pluginList.entrySet()) {
			if (getValue(entry.getKey()) != null) {
				//兼容A8老版插件
				if (entry.getKey().equals(this.PLUGIN_BIZ)) {
					System.out.println(entry.getKey() + "|" + entry.getValue() + "|" + getValue(entry.getKey()));
					sb.append(entry.getValue() + ":<sl><l><key>formBiz1</key>"
							+ "<value>" + getValue(entry.getKey()) + "</value></l></sl>" + ",");
				} else {
					sb.append(entry.getValue() + ":" + 1 + "," );
				}
			}
		}
		return sb.toString();
	}
}
