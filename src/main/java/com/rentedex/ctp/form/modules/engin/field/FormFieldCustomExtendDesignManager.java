/*
 * Base class for third-party controls in the form designer. Subclasses supply the id, name, icon,
 * script path, double-click event name, value type, popup size and sort order, and may override
 * display and import hooks whose defaults pass values through. getFormFieldExtendBean reads all of
 * these values and checks the required ones. It then packs them into a FormFieldExtendBean, or
 * logs why the control is rejected and returns null.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.form.bean.FormFieldExtendBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 给表单设计器的屏蔽的第三方类
 */
public abstract class FormFieldCustomExtendDesignManager {
    /**
     * Static, so one logger is shared by every subclass; it receives the rejection messages from
     * getFormFieldExtendBean.
     */
    private static final Log LOGGER = LogFactory.getLog(FormFieldCustomExtendDesignManager.class);

    /**
     * 表单设计器扩展控件ID，不能与系统控件ID重复<BR/>
     * 注：此ID用于确定唯一一个第三方控件
     * @return
     */
    public abstract String getId();

    /**
     * 表单设计器扩展控件名称
     * @return
     */
    public abstract String getName();

    /**
     * 表单设计器扩展控件图标路径<BR/>
     * 注：图标最好为32*32大小
     * @return
     */
    public abstract String getImage();

    /**
     * 需要在客户端加载表单设计器扩展控件js文件的路径，表单打开时将自动加加载此js<BR/>
     * 注：文件路径规则：/我的扩展插件名/具体扩展js文件路径<BR/>
     * @return
     */
    public abstract String getJsFileURL();

    /**
     * 自定义控件在表单设计时双击触发的事件名，用于触发弹出选择数据的界面，实现数据的获取设置等<BR/>
     * 注：此方法定义必须在加载的js文件中存在，否则将无法调用该JS方法<BR/>
     * js中方法：function myOnClickEvent(field, fieldSpan){}<BR/>
     * 说明：在JS方法调用时，设计器将设置了弹出数据界面的父窗口对象屏蔽掉了，请在JS方法中使用getWindows()类似代码获取父窗口对象<BR/>
     * @return
     */
    public abstract String getOnClickEvent();

    /**
     * 本控件设计后的扩展属性存储的类型,可以取值如下<BR/>
     * 取值         描述<BR/>
     * text         代表存储的数据为html/text,系统将在表单设计器访问的时候将此值转换成办公系统可直接显示的字符串数据，此种情况下，需要实现数据展示转换类<BR/>
     * json         代表存储的数据为json标准字符串数据<BR/>
     * xml          代表存储的数据为xml标准字符串数据<BR/>
     * @return
     */
    public abstract String getValueType();

    /**
     * 第三方自定义控件数据的提取界面高度
     * 1~9999
     * 取值范围：1~9999
     * @return
     */
    public abstract int getWindowHeight();

    /**
     * 第三方自定义控件数据的提取界面宽度
     * 1~9999
     * 取值范围：1~9999
     * @return
     */
    public abstract int getWindowWidth();

    /**
     * 排列顺序
     * 取值范围：1~99999
     * @return
     */
    public abstract int getSort();

    /**
     * The default hooks here return false, false, the input value and true. A subclass that
     * overrides none of them therefore shows and imports values unchanged.
     */
    public boolean needShowVal(){return false;}

    /**
     * 是否需要对此控件内容进行替换展示
     * 与getShowVal()适用于弹出式表单数据路与后台统计等需要替换内容进行展现的地方
     * @return true:调用getShowVal()进行替换;false:直接原样输出
     */
    public boolean needShowInList() {return false;}

    /**
     * 第三方自定义控件数据的显示内容
     * @param val ${valueType}指定的类型数据，具体参考${valueType}的散注
     * @return
     */
    public String getShowVal(String val){return val;}

    /**
     * 该控件是否启用
     * 开启用true，禁用false
     * @return
     */
    public boolean isEnabled() {return true;}

    /**
     * 从excel导入的数据与本字段数据格式不相符时，直接把excel中的内容设置到html中做展示用
     */
    public Object getImportVal(Object value){
    	// Returns the same object untouched, whatever its type.
    	return value;
    }

    /**
     * 获取第三方控件扩展Form参数对象
     *
     * @return
     */
    public FormFieldExtendBean getFormFieldExtendBean() {
        // Each abstract getter is called once, and its result is reused for both the checks and
        // the bean.
        String id = this.getId();
        String name = this.getName();
        String image = this.getImage();
        String jsFileURL = this.getJsFileURL();
        String onClickEvent = this.getOnClickEvent();
        String valueType = this.getValueType();
        int windowHeight = this.getWindowHeight();
        int windowWidth = this.getWindowWidth();
        int sort = this.getSort();
        String className = this.getClass().getName();

        // Checks run in a fixed order and stop at the first failure, so only one problem is logged
        // per call. For example, a valid id, name, image and script path with windowHeight 0 logs
        // the height message and returns null without looking at the width. onClickEvent,
        // valueType and sort are not checked.
        if(StringUtils.isBlank(id)){
            LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getId()不能返回空值!");
        }else if(StringUtils.isBlank(name)){
            LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getName()不能返回空值!");
        }else if(StringUtils.isBlank(image)){
            LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getImage()不能返回空值!");
        }else if(StringUtils.isBlank(jsFileURL)){
            LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getJsFileURL()不能返回空值!");
        }else if(windowHeight < 1 || windowHeight > 9999){
            LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的windowHeight()返回值必须在1~9999之间!");
        }else if(windowWidth < 1 || windowWidth > 9999){
            LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的windowWidth()返回值必须在1~9999之间!");
        }else{
            FormFieldExtendBean bean = new FormFieldExtendBean();
            bean.setKey(id);
            // The implementing class's fully qualified name is stored next to the id, which
            // becomes the bean key.
            bean.setClassName(this.getClass().getName());
            bean.setName(name);
            bean.setImage(image);
            bean.setJsFileURL(jsFileURL);
            bean.setOnClickEvent(onClickEvent);
            // The bean's value type is the declared getValueType(), "text" when it is blank.
            bean.setValueType(StringUtils.isBlank(valueType) ? "text" : valueType);
            bean.setWindowHeight(windowHeight);
            bean.setWindowWidth(windowWidth);
            bean.setSort(sort);
            return bean;
        }
        // Reached only after one of the checks above has logged an error.
        return null;
    }
}
