/*
 * Turns a form definition and a user's view permission into an HTML fragment for a mobile (H5)
 * form: a style block followed by a content div whose markup carries directive attributes such as
 * v-bind, v-show, v-for and v-on bound to s3scope data. transLightForm2H5 resolves the view and
 * its optional layout style, then transContent writes the body either from the layout's table
 * lists or, when there is no layout, from the view's master fields and each permitted sub-table.
 * getFieldContent writes one control row and maps its input type to a directive through
 * FormField2H5, while dealBeforeAfter and transDetailFormContent write dividers, notes and
 * sub-table blocks around rows. getFieldStyle builds the CSS from form-level and field-level style
 * strings, keeping only chosen properties through getNeedStyle. writeFile and readFile move
 * templates to and from disk as UTF-8; every method is static and no mutable state is shared
 * between calls.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthorizationTableBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormStyleBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormLightFormUtil {

  /**
   * Written to only by writeFile and readFile, to record I/O failures.
   */
  private static final Log LOG = CtpLogFactory.getLog(FormLightFormUtil.class);
  /**
   * CRLF ending appended after every generated HTML or CSS line, so the output is line-oriented
   * and indented with getSpace.
   */
  public static final String LINE_STR = "\r\n";
  /**
   * Layout table keys that start with this prefix are treated as the master table in transContent.
   */
  public static final String FORM_MAIN = "formmain";
  /**
   * Names that start with this prefix are sub-tables: they are skipped in the master field loop
   * and get sub-table header rules in getFieldStyle.
   */
  public static final String FORM_SON = "formson";
  /**
   * First segment of a master control's element id, giving ids of the form "master|fieldName".
   */
  public static final String MASTER = "master";
  public static final String CHILDREN = "children";
  /**
   * Charset used by both writeFile and readFile, so a file written here reads back the same way.
   */
  public static final String ENCODING = "UTF-8";
  public static final String DETAIL_FORM = "detailform";
  public static final int COUNT = 5;

  /**
   * Returns an empty string instead of failing when either the form or the permission is null;
   * otherwise the result is the style block and the content div built by transContent.
   */
  public static String transLightForm2H5(FormBean formBean, FormAuthViewBean formAuthViewBean) throws BusinessException {
    if (formBean == null) {
      return "";
    }
    //权限为null表示无权限不能进入填写界面
    if (formAuthViewBean == null) {
      return "";
    }
    //权限id
    Long rightId = formAuthViewBean.getId();
    //权限id为-1时，从额外属性realId中取真实权限id
    if (rightId == -1) {
      Object realId = formAuthViewBean.getExtraAttr("realId");
      String rightIdStr = realId == null ? "" : String.valueOf(realId);
      // The real id is used only when the extra attribute is present and not blank; a non-numeric
      // value makes Long.valueOf throw NumberFormatException.
      rightId = Strings.isBlank(rightIdStr) ? rightId : Long.valueOf(rightIdStr);
    }
    FormViewBean formViewBean = formAuthViewBean.getViewBean(formBean, true);
    // The style bean may be null, and that choice drives everything later: transContent switches
    // to the default field layout and getFieldStyle returns no style block.
    FormViewStyleBean viewStyleBean = formViewBean.getViewStyleBean();
    StringBuilder content = new StringBuilder("");
    // transContent appends into the builder it is given and returns nothing.
    transContent(formBean, formViewBean, viewStyleBean, formAuthViewBean, content);
    return content.toString();
  }

  /**
   * 转化常见控件为H5轻表单
   *
   * @param formBean
   * @param formViewBean
   * @param formViewStyleBean
   * @param content
   */
  private static void transContent(FormBean formBean, FormViewBean formViewBean, FormViewStyleBean formViewStyleBean, FormAuthViewBean formAuthViewBean, StringBuilder content) {
    // Style and body go into separate builders so the style block always comes before the body in
    // the final content, whatever order they are built in.
    StringBuilder styleSb = new StringBuilder();
    StringBuilder bodySb = new StringBuilder();
    //处理控件样式
    styleSb.append(getFieldStyle(formBean, formViewStyleBean, formAuthViewBean));
    String formName = formBean.getFormName();
    if (formViewStyleBean != null) {
      formName = formViewStyleBean.getFormCfg().getFormName();
    }
    //表单内容
    bodySb.append("<div class=\"sui-form-content\" v-bind:class=\"{ 'sui-form-content-allow-check': s3scope.allowCheck}\">").append(LINE_STR);
    //从布局轻表单转换--强类型
    if (formViewStyleBean != null) {
      //字段-布局表--布局顺序布局
      Map<String, List<String>> tables = formViewStyleBean.getTables();
      // Every table entry is visited, but only keys with the master prefix produce rows here; in
      // layout mode a sub-table reaches the output only where a master field's before or after
      // list names it with inputType detailform (see dealBeforeAfter).
      for (Map.Entry<String, List<String>> entry : tables.entrySet()) {
        //master表
        if (entry.getKey().startsWith(FORM_MAIN)) {
          for (String fieldName : entry.getValue()) {
            if (fieldName.startsWith(FORM_SON)) {
              // 明细表不在此处输出
              continue;
            }
            // Rows are written in the order the layout lists them, each at an indent of four
            // spaces.
            FormFieldStyle fieldStyle = formViewStyleBean.getFieldStyle(fieldName);
            bodySb.append(getFieldContent(formBean, formViewStyleBean, formAuthViewBean, fieldStyle, 4));
          }
        }
      }
    } else {// 字段-布局表-空，从表单字段布局转化
      //主表字段
      List<FormFieldBean> masterFields = formViewBean.getMasterFieldList(formBean);
      if (Strings.isNotEmpty(masterFields)) {
        for (FormFieldBean tempField : masterFields) {
          // A style is built straight from the field bean, since no layout style exists in this
          // branch.
          FormFieldStyle fieldStyle = new FormFieldStyle(tempField);
          // 按明细方式显示
          fieldStyle.setShowType("0");
          // Passing null for the layout style means any sub-table named in this row's before or
          // after lists takes the default path with no field list, so its record content comes out
          // empty.
          bodySb.append(getFieldContent(formBean, null, formAuthViewBean, fieldStyle, 4));
        }
      }
      //明细表字段
      List<FormTableBean> subTables = formBean.getSubTableBean();
      for (FormTableBean subTable : subTables) {
        // Sub-tables the view does not include are left out entirely, with no container or header.
        if (!formViewBean.hasSubTable(formBean, subTable.getTableName())) {
          //无权限--不输出
          continue;
        }
        // The view's own field list for this table is passed as defaultFields, because
        // transDetailFormContent cannot read a layout in this mode.
        bodySb.append(transDetailFormContent(formBean, formViewStyleBean, formAuthViewBean, subTable.getTableName(), 4, formViewBean.getFieldBeanList(formBean, subTable.getTableName())));
      }
    }

    //二维码扫码
    bodySb.append(getSpace(4, " ")).append("<div v-sui-qrscan v-show=\"s3scope.allowQRScan\" ></div>").append(LINE_STR);
    bodySb.append("</div>").append(LINE_STR);
    content.append(styleSb).append(bodySb);
  }

  /**
   * 明细表单
   *
   * @param formBean
   * @param formViewStyleBean
   * @param tableName
   * @param space
   * @return
   */
  private static String transDetailFormContent(FormBean formBean, FormViewStyleBean formViewStyleBean, FormAuthViewBean formAuthViewBean, String tableName, int space, List<FormFieldBean> defaultFields) {

    //明细表内部字段进行遍历
    StringBuilder detailForm = new StringBuilder();
    //非默认方式
    List<String> fields = null;
    // In layout mode the field list and title come from the layout; in default mode isDefault is
    // set and the field rows come from defaultFields.
    FormFieldStyle detailFormStyle = null;
    String detailFormName = null;
    //默认布局
    boolean isDefault = false;
    if (formViewStyleBean != null) {
      fields = formViewStyleBean.getTable(tableName);
      // A table the layout lists with no fields, or not at all, yields an empty string, so no
      // container is written for it.
      if (fields == null || fields.size() == 0) {
        return "";
      }
      detailFormStyle = formViewStyleBean.getFieldStyle(tableName);
      // The title is the sub-table's own field style title, so a layout must hold a style entry
      // under the table name.
      detailFormName = detailFormStyle.getFieldTitle();
    } else {
      isDefault = true;
      FormTableBean subTable = formBean.getTableByTableName(tableName);
      // Default title is a localized label followed by the table index, for example the label then
      // "2" for a table whose index is 2.
      detailFormName = ResourceUtil.getString("formoper.dupform.label") + subTable.getTableIndex();
    }
    FormTableBean tableBean = formBean.getTableByTableName(tableName);
    //明细表权限
    FormAuthorizationTableBean tableAuth = formAuthViewBean.getSubTableAuth(tableBean.getDisplay());
    //明细表容器，带新增、删除权限标志
    detailForm.append(getSpace(space, " ")).append("<div class=\"sui-sub-table-ctrl sui-sub-table-ctrl-").append(tableName)
        .append("\" v-bind:class=\"{'sui-sub-table-ctrl-collapse': !s3scope.subTableExpandInfo['").append(tableName).append("']}\" allowAdd=\"").append(tableAuth == null ? false : tableAuth.isAllowAdd())
        .append("\" allowDelete=\"").append(tableAuth == null ? false : tableAuth.isAllowDelete()).append("\" >").append(LINE_STR);

    //明细表头
    detailForm.append(getSpace(space + 4, " ")).append("<div class=\"sui-sub-table-header\">").append(LINE_STR);
    //checkAll
    detailForm.append(getSpace(space + 8, " ")).append("<div v-sui-sub-table-check-all=\"s3scope.data.children['").append(tableName).append("'].selected\" v-bind:scope=\"{tableName:'")
        .append(tableName).append("'}\"></div>").append(LINE_STR);
    //左侧按钮
    detailForm.append(getSpace(space + 8, " ")).append("<div class=\"header-left\">").append(LINE_STR);
    // Delete-all icon, shown only while the table's data allows deletion; it calls
    // onDeleteAllSubTableRecords with the table name.
    detailForm.append(getSpace(space + 12, " "))
        .append("<i v-show=\"s3scope.data.children['").append(tableName).append("'].allowDelete\" v-on:tap=\"onDeleteAllSubTableRecords('").append(tableName).append("')\" class=\"see-icon-v5-form-delete-circle\"></i>").append(LINE_STR);
    // Collect icon, shown when the table's metadata marks it as a collect table.
    detailForm.append(getSpace(space + 12, " "))
        .append("<i v-show=\"s3scope.metadata.children['").append(tableName).append("'].collectTable\" v-on:tap=\"onCollectSubTableRecords('").append(tableName).append("')\" class=\"see-icon-v5-form-table-collect\"></i>").append(LINE_STR);
    detailForm.append(getSpace(space + 8, " ")).append("</div>").append(LINE_STR);
    //明细表标题
    detailForm.append(getSpace(space + 8, " ")).append("<div class=\"sub-table-title\">").append(detailFormName).append("</div>").append(LINE_STR);
    //展开--收缩按钮
    detailForm.append(getSpace(space + 8, " ")).append("<div class=\"header-right\">").append(LINE_STR);
    // The up and down arrows are exclusive views of one expand flag: tapping up sets it to false
    // (collapse) and tapping down sets it to true; touchend.prevent stops the touch default
    // behaviour on tap.
    detailForm.append(getSpace(space + 12, " ")).append("<i class=\"see-icon-v5-form-arrow-up\" v-show=\"s3scope.subTableExpandInfo['").append(tableName)
        .append("']\" v-on:touchend.prevent v-on:tap=\"s3scope.subTableExpandInfo['").append(tableName).append("']=false\"></i>").append(LINE_STR);
    detailForm.append(getSpace(space + 12, " ")).append("<i class=\"see-icon-v5-form-arrow-down\" v-show=\"!s3scope.subTableExpandInfo['").append(tableName)
        .append("']\" v-on:touchend.prevent v-on:tap=\"s3scope.subTableExpandInfo['").append(tableName).append("']=true\"></i>").append(LINE_STR);
    detailForm.append(getSpace(space + 8, " ")).append("</div>").append(LINE_STR);
    //明细表头结束
    detailForm.append(getSpace(space + 4, " ")).append("</div>").append(LINE_STR);

    //明细表内容
    detailForm.append(getSpace(space + 4, " ")).append("<div class=\"sui-sub-table-main\">").append(LINE_STR);
    //明细数据多条
    detailForm.append(getSpace(space + 8, " "))
        .append("<div class=\"sui-sub-table-record\" recordid=\"{{item.__id}}\" tablename=\"").append(tableName).append("\" recordindex=\"{{$index}}\" previd=\"{{item.__prevId}}\" v-for=\"item in s3scope.data.children['")
        .append(tableName).append("'].data\" track-by=\"__id\">").append(LINE_STR);
    //明细工具条
    detailForm.append(getSpace(space + 12, " ")).append("<div v-sui-sub-table-toolbar=\"item.selected\"  v-bind:scope=\"{tableName:'").append(tableName).append("', item:item}\"></div>").append(LINE_STR);
    //明细表内部字段
    detailForm.append(getSpace(space + 12, " ")).append("<div class=\"sui-sub-table-record-content\">").append(LINE_STR);
    // Default mode with a null defaultFields (the dealBeforeAfter path) leaves the record content
    // div empty.
    if (isDefault) {
      if (defaultFields != null) {
        for (FormFieldBean subField : defaultFields) {
          FormFieldStyle fieldStyle = new FormFieldStyle(subField);
          fieldStyle.setShowType("0");
          // Field rows sit sixteen spaces deeper than the container, inside the record content
          // div.
          detailForm.append(getFieldContent(formBean, formViewStyleBean, formAuthViewBean, fieldStyle, space + 16));
        }
      }
    } else {
      // Layout mode writes fields in layout order, and each name must have a field style in the
      // layout.
      for (String fieldName : fields) {
        FormFieldStyle fieldStyle = formViewStyleBean.getFieldStyle(fieldName);
        detailForm.append(getFieldContent(formBean, formViewStyleBean, formAuthViewBean, fieldStyle, space + 16));
      }
    }

    detailForm.append(getSpace(space + 12, " ")).append("</div>").append(LINE_STR);
    detailForm.append(getSpace(space + 8, " ")).append("</div>").append(LINE_STR);
    //查看更多
    detailForm.append(getSpace(space + 8, " ")).append("<div class=\"sui-sub-table-more-ctrl\" v-show=\"s3scope.unShowSubDataIdMap && s3scope.unShowSubDataIdMap['")
        .append(tableName).append("'] && s3scope.unShowSubDataIdMap['").append(tableName).append("'].length>0\"><span v-on:tap=\"onLoadMore('")
        .append(tableName).append("')\">").append(ResourceUtil.getString("form.view.subline.showmore")).append("</span></div>").append(LINE_STR);
    // Closes the main area, then the container, matching the two opening divs at space+4 and
    // space.
    detailForm.append(getSpace(space + 4, " ")).append("</div>").append(LINE_STR);
    detailForm.append(getSpace(space, " ")).append("</div>").append(LINE_STR);

    return detailForm.toString();
  }

  /**
   * 转化单个控件
   *
   * @param fieldStyle
   * @return
   */
  private static String getFieldContent(FormBean formBean, FormViewStyleBean formViewStyleBean, FormAuthViewBean formAuthViewBean, FormFieldStyle fieldStyle, int space) {
    StringBuilder sb = new StringBuilder();
    String fieldName = fieldStyle.getName();
    // The field is resolved by the style's name; whether it belongs to the master table decides
    // its id and its binding path.
    FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
    //主表标识
    boolean isMaster = formFieldBean.isMasterField();
    //前置标签
    List<Map<String, Object>> before = fieldStyle.getBefore();
    //后置标签
    List<Map<String, Object>> after = fieldStyle.getAfter();

    //显示方式
    String viewType = "sui-form-viewType-1";
    // Only showType "0" gives viewType-0; blank, null and any other value keep viewType-1.
    if (Strings.isNotBlank(fieldStyle.getShowType()) && "0".equals(fieldStyle.getShowType())) {
      viewType = "sui-form-viewType-0";
    }
    // 行底部分割线显示
    String bottomSepLine = "";

    //获取类型
    String inputType = "";
    // For relation and outwrite fields the final resolved input type is used, so the directive
    // follows the underlying control type instead of the wrapper type.
    if (FormFieldComBean.FormFieldComEnum.RELATION == formFieldBean.getInputTypeEnum()
        || FormFieldComBean.FormFieldComEnum.OUTWRITE == formFieldBean.getInputTypeEnum()) {
      inputType = formFieldBean.getFinalInputType(true);
    } else {
      inputType = formFieldBean.getInputType();
    }
    FormField2H5 h5Field = FormField2H5.getItemByKey(inputType);
    // When the type has no FormField2H5 entry, the attribute name is an empty string.
    String attribute = h5Field != null ? h5Field.getAttribute() : "";
    //控件ID--用于前端获取
    String id = "";
    // For example, field "field1" gives "master|field1" in the master table, while in a sub-table
    // "formson_1" it gives "formson_1|{{item.__id}}|field1", which is unique per record once the
    // template fills in the id.
    if (isMaster) {
      id = MASTER + "|" + fieldName;
    } else {
      id = formFieldBean.getOwnerTableName() + "|{{item.__id}}|" + fieldName;
    }
    String otherClass = "";

    //前置内容
    if (before != null && before.size() > 0) {
      // Before-content goes ahead of the row's div and after-content comes after its closing tag,
      // both at the row's indent.
      sb.append(dealBeforeAfter(formBean, formViewStyleBean, formAuthViewBean, before, space));
    }
    //控件radio判断
    if (formFieldBean.getInputTypeEnum() != null
            && formFieldBean.getInputTypeEnum().getKey().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.RADIO.getKey())) {
      String style = fieldStyle.getFieldStyle();
      //设置了水平排列
      if (Strings.isNotBlank(style) && style.toLowerCase().indexOf("display:inline-block") != -1) {
        otherClass = "sui-form-ctrl-radio-h";
      }
    }
    //输出字段行
    sb.append(getSpace(space, " ")).append("<div id=\"").append(id).append("\" sui-type=\"").append(inputType)
            .append("\" class=\"sui-form-ctrl ").append(viewType + " " + bottomSepLine)
            .append(" sui-form-ctrl-").append(fieldName).append(" ").append(otherClass).append("\" >").append(LINE_STR);
    // Master controls bind to s3scope.data.master and the master fieldInfo; sub-table controls
    // bind to item and the owner table's fieldInfo, so they only work inside the record loop from
    // transDetailFormContent.
    if (isMaster) {//主表
      //获取字段
      sb.append(getSpace(space + 4, " ")).append("<div ").append(attribute).append("=\"s3scope.data.master['").append(fieldName).append("'].value\" v-bind:scope=\"{model:s3scope.data.master['").append(fieldName).append(
          "'], fieldInfo:s3scope.metadata.fieldInfo['").append(fieldName).append("'], isMaster:true}\"></div>").append(LINE_STR);
    } else {
      sb.append(getSpace(space + 4, " ")).append("<div ").append(attribute).append("=\"item['").append(fieldName).append("'].value\" v-bind:scope=\"{model:item['").append(fieldName).append(
          "'], fieldInfo:s3scope.metadata.children['").append(formFieldBean.getOwnerTableName()).append("'].fieldInfo['").append(fieldName).append("'], isMaster:false}\"></div>").append(LINE_STR);
    }
    sb.append(getSpace(space, " ")).append("</div>").append(LINE_STR);
    //后置内容
    if (after != null && after.size() > 0) {
      sb.append(dealBeforeAfter(formBean, formViewStyleBean, formAuthViewBean, after, space));
    }
    return sb.toString();
  }

  /**
   * 控件前置后置处理
   *
   * @param list
   * @return
   */
  private static String dealBeforeAfter(FormBean formBean, FormViewStyleBean formViewStyleBean, FormAuthViewBean formAuthViewBean, List<Map<String, Object>> list, int space) {
    StringBuilder sb = new StringBuilder();
    // Each entry is a map with inputType, name, fieldTitle, fieldTitleStyle and controllStyle;
    // inputTypes other than detailform, linespace and textnotes produce no output.
    for (Map<String, Object> map : list) {
      String inputType = (String) map.get("inputType");
      String fieldName = (String) map.get("name");
      //明细表
      if ("detailform".equals(inputType)) {
        // For a detailform entry, name holds the sub-table name, and null defaultFields means
        // default mode writes no field rows.
        sb.append(transDetailFormContent(formBean, formViewStyleBean, formAuthViewBean, fieldName, space, null));
        continue;
      }
      String fieldTitleStyle = (String) map.get("fieldTitleStyle");
      String controllStyle = (String) map.get("controllStyle");
      String fieldTitle = (String) map.get("fieldTitle");
      //追加控件背景色
      fieldTitleStyle = fieldTitleStyle + ";" + getNeedStyle(controllStyle, new String[]{"background-color"});

      if (FormField2H5.LINESPACE.getKey().equals(inputType)) {
        sb.append(getSpace(space, " ")).append("<div class=\"sui-form-ctrl-divider\" style=\"").append(fieldTitleStyle).append("\"></div>").append(LINE_STR);
      }
      // Notes print fieldTitle as element text, so the note's wording is the title value.
      if (FormField2H5.TEXTNOTES.getKey().equals(inputType)) {
        sb.append(getSpace(space, " ")).append("<div class=\"sui-form-ctrl-summary\" style=\"").append(fieldTitleStyle).append("\">").append(fieldTitle).append("</div>").append(LINE_STR);
      }
    }
    return sb.toString();
  }

  private static String getNeedStyle(String style, String[] needs) {
    // Keeps only declarations whose property name exactly equals one of needs, in the order of the
    // style string, each ending with ";". Example: "color:red;background-color:#fff" with
    // background-color gives "background-color:#fff;". A space before the name or before the colon
    // stops a match, and no match gives "".
    StringBuilder needStyle = new StringBuilder();
    String[] styleItems = style.split(";");
    for (String styleItem : styleItems) {
      String[] items = styleItem.split(":");
      for (String key : needs) {
        if (key.equals(items[0])) {
          needStyle.append(styleItem).append(";");
        }
      }
    }
    return needStyle.toString();
  }

  private static String removeStyle(String style, String key) {
    // Keeps declarations that do not contain key anywhere as a substring, each ending with ";".
    // Removing "color" from "color:red;background-color:#fff" therefore drops both and returns "".
    StringBuilder sb = new StringBuilder();
    String[] styleItems = style.split(";");
    for (String styleItem : styleItems) {
      if (!styleItem.contains(key)) {
        sb.append(styleItem).append(";");
      }
    }
    return sb.toString();
  }


  /**
   * Maps a form component key to the directive attribute written on a control's inner div. Several
   * keys share one directive, such as the organization types; textnotes and linespace use literal
   * keys that dealBeforeAfter compares against.
   */
  public static enum FormField2H5 {
    TEXT(FormFieldComBean.FormFieldComEnum.TEXT.getKey(), "v-sui-input"),
    TEXTAREA(FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey(), "v-sui-input"),
    CHECKBOX(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey(), "v-sui-checkbox"),
    RADIO(FormFieldComBean.FormFieldComEnum.RADIO.getKey(), "v-sui-radio"),
    SELECT(FormFieldComBean.FormFieldComEnum.SELECT.getKey(), "v-sui-select"),
    EXTEND_DATE(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(), "v-sui-date"),
    EXTEND_DATETIME(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey(), "v-sui-date"),
    FLOWDEALOPITION(FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION.getKey(), "v-sui-static"),
    LABLE(FormFieldComBean.FormFieldComEnum.LABLE.getKey(), "v-sui-static"),
    HANDWRITE(FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey(), "v-sui-handwrite"),
    BARCODE(FormFieldComBean.FormFieldComEnum.BARCODE.getKey(), "v-sui-barcode"),
    LINE_NUMBER(FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey(), "v-sui-linenumber"),
    RELATIONFORM(FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey(), "v-sui-relationform"),
    RELATION(FormFieldComBean.FormFieldComEnum.RELATION.getKey(), "v-sui-relation"),
    EXT_PROJECT(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey(), "v-sui-project"),
    EXTEND_MEMBER(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey(), "v-sui-organization"),
    EXTEND_MULTI_MEMBER(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey(), "v-sui-organization"),
    EXTEND_ACCOUNT(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey(), "v-sui-organization"),
    EXTEND_MULTI_ACCOUNT(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(), "v-sui-organization"),
    EXTEND_DEPARTMENT(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), "v-sui-organization"),
    EXTEND_MULTI_DEPARTMENT(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), "v-sui-organization"),
    EXTEND_POST(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey(), "v-sui-organization"),
    EXTEND_MULTI_POST(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey(), "v-sui-organization"),
    EXTEND_LEVEL(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey(), "v-sui-organization"),
    EXTEND_MULTI_LEVEL(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey(), "v-sui-organization"),
    EXTEND_ATTACHMENT(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey(), "v-sui-attachment"),
    EXTEND_IMAGE(FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey(), "v-sui-image"),
    EXTEND_DOCUMENT(FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey(), "v-sui-document"),
    OUTWRITE(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey(), "v-sui-outwrite"),
    PREPAREWRITE(FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey(), "v-sui-externalwrite-ahead"),
    EXTEND_EXCHANGETASK(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.getKey(), "v-sui-exchangetask"),
    EXTEND_QUERYTASK(FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.getKey(), "v-sui-querytask"),
    MAP_MARKED(FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey(), "v-sui-mapmarked"),
    MAP_LOCATE(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey(), "v-sui-maplocate"),
    MAP_PHOTO(FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey(), "v-sui-mapphoto"),
    CUSTOM_CONTROL(FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey(), "v-sui-customcontrol"),
    CUSTOM_PLAN(FormFieldComBean.FormFieldComEnum.CUSTOM_PLAN.getKey(), "v-sui-customplan"),
    TEXTNOTES("textnotes", "v-sui-textnotes"),
    LINESPACE("linespace", "v-sui-linespace"),
    BASE_MARK(FormFieldComBean.FormFieldComEnum.BASE_MARK.getKey(), "v-sui-edocMark"),
    BASE_INNER_MARK(FormFieldComBean.FormFieldComEnum.BASE_INNER_MARK.getKey(), "v-sui-edocMark"),
    BASE_SIGN_MARK(FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK.getKey(), "v-sui-edocsignmark"),
    EDOCFLOWDEALOPITION(FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION.getKey(), "v-sui-edocflowdealoption"),
    EXTEND_ACCOUNT_DEPARTMENT(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT.getKey(), "v-sui-organization");

    private String key;
    private String attribute;

    private FormField2H5(String key, String attribute) {
      this.key = key;
      this.attribute = attribute;
    }

    public String getKey() {
      return key;
    }

    /**
     * The setters change the shared enum constant, so any change is seen by every later lookup and
     * conversion in the same JVM.
     */
    public void setKey(String key) {
      this.key = key;
    }

    public String getAttribute() {
      return attribute;
    }

    public void setAttribute(String attribute) {
      this.attribute = attribute;
    }

    /**
     * Linear scan returning the first constant whose key equals the argument, or null for a null
     * or unknown key.
     */
    public static FormField2H5 getItemByKey(String key) {
      for (FormField2H5 e : FormField2H5.values()) {
        if (e.getKey().equals(key)) {
          return e;
        }
      }
      return null;
    }

  }

  /**
   * Repeats str count times, so getSpace(4, " ") gives four spaces; zero or a negative count gives
   * "".
   */
  public static String getSpace(int count, String str) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      sb.append(str);
    }
    return sb.toString();

  }

  private static String getFieldStyle(FormBean formBean, FormViewStyleBean viewStyleBean, FormAuthViewBean formAuthViewBean) {
    // No layout style means no CSS at all, not even the style tags.
    if (viewStyleBean == null) {
      return "";
    }
    //只有控件样式配置了的控件  才转为H5 控件
    List<String> fields = viewStyleBean.getControllNames();
    StringBuilder sb = new StringBuilder("<style type=\"text/css\">").append(LINE_STR);
    //表单样式设置
    FormStyleBean formStyleBean = viewStyleBean.getFormCfg();
    if (formStyleBean != null) {
      //表单字段区域背景色
      String formBgColor = formStyleBean.getFieldBgColor();
      if (Strings.isNotBlank(formBgColor)) {
        // Field-area background for the whole content div, written only when set.
        sb.append(getSpace(4, " ")).append(".sui-form-content{background-color:").append(formBgColor).append(";}").append(LINE_STR);
      }
      //控件间距
      String controllSpace = formStyleBean.getControllSpace();
      String controllStyle = formStyleBean.getControllStyle();
      sb.append(getSpace(4, " ")).append(".sui-form-content .sui-form-ctrl {");
      // A spacing of "8px" becomes "margin:8px 0 8px 0;", which is vertical margin only; exactly
      // "0px" writes no margin.
      if (!"0px".equals(controllSpace)) {
        controllSpace = controllSpace + " 0 " + controllSpace + " 0";
        sb.append("margin:").append(controllSpace).append(";");
      }
      //控件基本属性--背景色
      sb.append(getNeedStyle(controllStyle, new String[]{"background-color"})).append("}").append(LINE_STR);
      formStyleBean.getShowBorderLine();
      //表单字段样式--边框线
      String fieldStyle = formStyleBean.getFieldStyle();
      if (Strings.isNotBlank(fieldStyle)) {
        // Only border-color is taken from the form field style, and it applies to editable,
        // display and hidden values alike.
        String borderColor = getNeedStyle(fieldStyle, new String[]{"border-color"});
        sb.append(getSpace(4, " ")).append(".sui-form-content .sui-form-ctrl .sui-form-ctrl-inner .sui-form-ctrl-field .sui-form-ctrl-value, .sui-form-ctrl-value-display, .sui-form-ctrl-value-hide {").append(borderColor);
        sb.append("}").append(LINE_STR);
      }
      //标题样式设置
      sb.append(getSpace(4, " ")).append(".sui-form-content .sui-form-ctrl .sui-form-ctrl-inner .sui-form-ctrl-title {").append(formStyleBean.getFieldTitleStyle()).append(";}").append(LINE_STR);
      //表头控制栏样式设置
      String headStyle = formStyleBean.getHeadStyle();
      if (Strings.isNotBlank(headStyle)) {
        sb.append(getSpace(4, " ")).append(".sui-form-header{").append(headStyle).append(";}").append(LINE_STR);
      }
    }

    if (viewStyleBean != null && fields.size() > 0) {
      for (String fieldName : fields) {
        FormFieldStyle fieldStyle = viewStyleBean.getFieldStyle(fieldName);
        if (fieldStyle == null) {
          continue;
        }
        FormFieldBean field = formBean.getFieldBeanByName(fieldName);
        //控件区域样式--只要背景色
        String backgroundColor = getNeedStyle(fieldStyle.getControllStyle(), new String[]{"background-color"});
        String fieldTileStyle = fieldStyle.getFieldTitleStyle();
        //明细表
        if (fieldStyle.getName().startsWith(FORM_SON)) {
          String color = getNeedStyle(fieldTileStyle, new String[]{"color"});
          sb.append(getSpace(4, " ")).append(".sui-form-content .sui-sub-table-ctrl-").append(fieldStyle.getName()).append(" .sui-sub-table-header {").append(backgroundColor).append("}").append(LINE_STR);
          sb.append(getSpace(4, " ")).append(".sui-form-content .sui-sub-table-ctrl-").append(fieldStyle.getName()).append(" .sui-sub-table-header .sub-table-title,");
          sb.append(".sui-form-content .sui-sub-table-ctrl-").append(fieldStyle.getName()).append(" .sui-sub-table-header i:before {").append(color).append("}").append(LINE_STR);
          String other = getNeedStyle(fieldTileStyle, new String[]{"font-size", "font-family", "font-weight"});
          sb.append(getSpace(4, " ")).append(".sui-form-content .sui-sub-table-ctrl-").append(fieldStyle.getName()).append(" .sui-sub-table-header .sub-table-title {").append(other).append("}")
              .append(LINE_STR);
          continue;
        }
        // Background rule per control, keyed by the same sui-form-ctrl-<field> class that
        // getFieldContent writes.
        sb.append(getSpace(4, " ")).append(".sui-form-content .sui-form-ctrl.sui-form-ctrl-").append(fieldStyle.getName()).append(" {").append(backgroundColor).append("}").append(LINE_STR);
        String widthStyle = "";
        // A title width is worked out only for detail display (showType "0").
        if ("0".equals(fieldStyle.getShowType())) {
          String fontSize = getNeedStyle(fieldTileStyle, new String[]{"font-size"});
          if (fontSize.matches("font-size:\\s*\\d+\\s*px\\s*;")) {
            // Without a single px font-size in the title style, no width is set. For
            // "font-size:14px;" the number is 14, so the title width is 70px.
            fontSize = fontSize.split(":")[1].replaceAll("px", "").replaceAll(";", "");
            int size = Integer.valueOf(fontSize.trim());
            widthStyle = "width:" + (size * 5) + "px;box-sizing:content-box;";
          }
        }
        //标题样式
        sb.append(getSpace(4, " ")).append(".sui-form-ctrl.sui-form-ctrl-").append(fieldName).append(" .sui-form-ctrl-inner .sui-form-ctrl-title {").append(widthStyle).append(fieldTileStyle).append(";}").append(LINE_STR);
        //输入框样式
        String valueStyle = fieldStyle.getFieldStyle();
        if (valueStyle == null) {
          valueStyle = "";
        }
        //定位类控件不输出值样式
        if (field.getInputTypeEnum().isLbs()) {
          continue;
        }
        //手写板
        if (FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey().equals(field.getFinalInputType(true))) {
          sb.append(getSpace(4, " ")).append(".sui-form-ctrl.sui-form-ctrl-").append(fieldName)
              .append(" .sui-form-ctrl-inner .sui-form-ctrl-field .sui-form-ctrl-sign .sui-form-ctrl-value-display {")
              .append(valueStyle).append(";}").append(LINE_STR);
          continue;
        }
        //文本域
        if (FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey().equals(field.getFinalInputType(true))) {
          sb.append(getSpace(4, " ")).append(".sui-form-ctrl.sui-form-ctrl-").append(fieldName)
              .append(" .sui-form-ctrl-inner .sui-form-ctrl-field textarea.sui-form-ctrl-value {")
              .append(valueStyle).append(";}").append(LINE_STR);
          continue;
        }
        //输入框样式
        sb.append(getSpace(4, " ")).append(".sui-form-ctrl.sui-form-ctrl-").append(fieldName)
            .append(" .sui-form-ctrl-inner .sui-form-ctrl-field .sui-form-ctrl-value,");
        sb.append(".sui-form-ctrl.sui-form-ctrl-").append(fieldName)
            .append(" .sui-form-ctrl-inner .sui-form-ctrl-field .sui-form-ctrl-value-display,");
        sb.append(".sui-form-ctrl.sui-form-ctrl-").append(fieldName)
            .append(" .sui-form-ctrl-inner .sui-form-ctrl-field .sui-form-ctrl-value-hide {")
            .append(valueStyle).append(";}")
            .append(LINE_STR);
      }
    }
    sb.append("</style>").append(LINE_STR);
    return sb.toString();

  }

  /**
   * 生成文件
   *
   * @param newFile
   * @param content
   * @throws BusinessException
   */
  public static void writeFile(File newFile, String content) throws BusinessException {
    // Overwrites newFile with content encoded as UTF-8.
    FileOutputStream output = null;
    BufferedWriter bufferWriter = null;
    try {
      output = new FileOutputStream(newFile);
      bufferWriter = new BufferedWriter(new OutputStreamWriter(output, ENCODING));
      bufferWriter.write(content);
      bufferWriter.flush();
    } catch (IOException e) {
      // Any write failure is logged and raised as a BusinessException whose message carries only
      // the file name.
      LOG.info("创建H5模版文件失败，名称：" + newFile.getName());
      throw new BusinessException("创建H5模版文件失败，名称：" + newFile.getName());
    } finally {
      if (output != null) {
        try {
          // Each stream is closed on its own in the finally block, and a failure on close is only
          // logged, so a close error never hides the outcome of the write.
          output.close();
        } catch (IOException e) {
          LOG.info("关闭文件流异常。文件名称：" + newFile.getName());
        }
      }
      if (bufferWriter != null) {
        try {
          bufferWriter.close();
        } catch (IOException e) {
          LOG.info("关闭文件流异常。文件名称：" + newFile.getName());
        }
      }
    }
  }

  /**
   * 读取 本地 Html文件
   *
   * @param file
   * @throws BusinessException
   */
  public static void readFile(File file, StringBuilder content) throws BusinessException {
    // Appends the file's lines to content without their line endings, so lines "<a>" and "</a>"
    // come out as "<a></a>".
    InputStreamReader read = null;
    BufferedReader bufferedReader = null;
    String lineTxt = null;
    try {
      read = new InputStreamReader(new FileInputStream(file), ENCODING);
      bufferedReader = new BufferedReader(read);
      while ((lineTxt = bufferedReader.readLine()) != null) {
        content.append(lineTxt);
      }
    } catch (IOException e) {
      // Read errors, including a missing file, are only logged and not rethrown, so content keeps
      // whatever was read before the failure and the caller gets no exception.
      LOG.info("关闭文件流异常。");
    } finally {
      if (read != null) {
        try {
          read.close();
        } catch (IOException e) {
          LOG.info("关闭文件流异常");
        }
      }
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          LOG.info("关闭文件流异常");
        }
      }
    }
  }

}
