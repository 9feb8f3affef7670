/*
 * Each constant holds one flag value per browser, given in constructor order: IE, IE10, IE11,
 * FireFox, iPad, Chrome, Safari, Opera. The IE value is also stored for IE9. The getFlag overloads
 * turn a user's browser or a request into a browser and return that browser's value, with IE used
 * when no browser is known.
 */
package com.rentedex.ctp.common.flag;

import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.EnumMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 浏览器系统参数
 *
 */
public enum BrowserFlag {
	
	/**
	 * Reading the columns in order, A8Allow is true for every browser except Opera, and
	 * A8Allow4Admin differs from it only in the iPad column.
	 */
	A8Allow(true , true, true , true  , true , true  ,true  ,false),
	
	//管理员后台中浏览器访问的白名单
	A8Allow4Admin(true , true, true , true  , false, true  ,true  ,false),
	    
    LoginDog(true, true,  true,false   , false, false ,false ,false),    
    LoginOpenWindow(true, true,  false, false  , false, false ,false ,false),    
    CloseWindowLogout(true, true ,true  ,true  , false, true  ,true  ,true),    
    SelectPeople(true, true,  true, true   , false, true    ,true    ,false),    
    OpenWindow(true, true,true  ,true   , false, false   ,false   ,false),    
    HtmlEditer(true, true,true  ,true   , false, true    ,true    ,false),    
    HideOperation(true, true ,true  ,true   , false, true    ,true    ,false),    
    HideBrowsers(true, true,true  ,false   , false, false   ,false   ,false),    
    HideMenu(true,true  ,true  ,true ,false, true  ,true  ,false),    
    PageBreak(true, true ,true  ,true   , false, true   ,true   ,false),
    Office (true, true,true  ,false  , false, false    ,false ,false),    
    selectPeopleShowType(true, true ,true  ,true   , false, true    ,true    ,false),
    OpenDivWindow(true, true ,true,true   , false, true    ,true    ,false),    
    HideButtons(true, true ,true  ,true   , false,false  , false, false),    
    selectDivType(true, true ,true  ,true   , false, true    ,true    ,false),
    WorkFlowEdit(true, true ,true  ,false   , false, false    ,false    ,false),
    OnDbClick(true, true ,true  ,true   , false, true    ,true    ,true),
    /**
     * OnlyIe is true only for the IE family (IE, IE9, IE10, IE11); OnlyIpad below is its mirror,
     * true only for iPad.
     */
    OnlyIe(true, true ,true  ,false , false, false  ,false ,false),
    
    /**
     * 只允许用Ipad登录
     */
    OnlyIpad(false, false ,false  ,false, true, false   ,false ,false ),
    
    /**
     * 远程发送消息编码标识
     */
    ImEncoding(true,true,true,false,false, true , true,false),
    /**
     * 是否在IE11模拟为IE10
     */
    XUA(false,true,true,false,false, false , false,false);
	
	//各种浏览器的标志符
	private Map<BrowserEnum, Object> flags = new EnumMap<BrowserEnum, Object>(BrowserEnum.class);
    
	/**
	 * The values are declared as Object, so a flag could hold something other than a Boolean,
	 * though every constant here passes booleans.
	 */
	BrowserFlag(Object IE, Object IE10, Object IE11,  Object FireFox, Object iPad, Object Chrome, Object Safari, Object Opera) {
		flags.put(BrowserEnum.IE, IE);
        // IE9 has no column of its own and takes the IE value; for example XUA gives false for IE
        // and IE9 but true for IE10 and IE11.
        flags.put(BrowserEnum.IE9, IE);
		flags.put(BrowserEnum.IE10, IE10);
		flags.put(BrowserEnum.IE11, IE11);
		flags.put(BrowserEnum.FireFox, FireFox);
		flags.put(BrowserEnum.iPad, iPad);
		flags.put(BrowserEnum.Chrome, Chrome);
		flags.put(BrowserEnum.Safari, Safari);
		flags.put(BrowserEnum.Opera, Opera);
	}
    
	private Object getFlag(BrowserEnum b){
		//如果B是null，取IE浏览器的标志位
		BrowserEnum b1 = b==null ? BrowserEnum.IE : b;
		// A browser that is not one of the nine keys put in the constructor gets null from the
		// map.
		return flags.get(b1);
	}
    
	/**
	 * @param user
	 * @return
	 */
	public Object getFlag(User user){	
		// The user must not be null; only the browser it reports may be null.
		return this.getFlag(user.getBrowser());
	}
    
    /**
     * @param request
     * @return
     */
    public Object getFlag(HttpServletRequest request){	
        // The browser comes from BrowserEnum.valueOf(request); a null result falls back to the IE
        // column in getFlag.
        BrowserEnum currentBrowser = BrowserEnum.valueOf(request);
        return this.getFlag(currentBrowser);
    }

}
