/*
 * Moves form data, business generator configurations and form sections into the privilege menu and
 * role model, in a single pass guarded by an upgrade flag. transUpgrade runs four steps in a fixed
 * order: views and unflowed content through UpgradeUtil, then business generator menus, then
 * section column rewrites, then section menus. Each menu step builds a PrivMenuBO list with the
 * top-level menu first (parent 0, ext2 "1") and its children after it (ext2 "2"). It then looks up
 * the creator's account in org_member, puts a User into the thread context, and hands the list, a
 * role and a comma-separated scope string to privilegeManager.insertMenus. Database reads go
 * through short-lived JDBCAgent instances that closeJdbcAndResetNull closes.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.formSection.FormSectionColumnDAO;
import com.rentedex.ctp.form.modules.formSection.FormSectionDAO;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.form.po.FormSectionColumn;
import com.rentedex.ctp.form.upgrade.UpgradeUtil;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.MenuCacheManager;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Collaborators are injected through setters, and transUpgrade uses them without null checks, so
 * every setter must be called before the upgrade runs.
 */
public class FormUpgradeManagerImpl implements FormUpgradeManager {

  private static final Log LOGGER = CtpLogFactory.getLog( FormUpgradeManagerImpl.class );

  /**
   * 权限管理
   */
  private PrivilegeManager privilegeManager;

  /**
   * 表单栏目信息
   */
  private FormSectionDAO formSectionDAO;

  /**
   * 表单栏目列信息
   */
  private FormSectionColumnDAO formSectionColumnDAO;

  /**
   * 组织结构类
   */
  private OrgManager orgManager;
  
  /**
   * 菜单缓存管理
   */
  private MenuCacheManager menuCacheManager;
  
  /**
   * 表单缓存管理类
   */
  private FormCacheManager formCacheManager;

  public void setPrivilegeManager( PrivilegeManager privilegeManager ) {
    this.privilegeManager = privilegeManager;
  }

  public void setFormSectionDAO( FormSectionDAO formSectionDAO ) {
    this.formSectionDAO = formSectionDAO;
  }

  public void setFormSectionColumnDAO( FormSectionColumnDAO formSectionColumnDAO ) {
    this.formSectionColumnDAO = formSectionColumnDAO;
  }

  @Override
  public boolean transUpgrade() throws Exception {
    // 表单相关数据升级
    UpgradeUtil.upgradeIngTag = true;
    // When the V5 flag is already recorded, nothing else happens. setUpgradedV5 is reached only
    // after all four steps return without an exception, so a failure in any step leaves the flag
    // unset.
    if ( !UpgradeUtil.isUpgradedV5() ) {
      LOGGER.info( "开始表单样式升级" );
      UpgradeUtil utils = new UpgradeUtil();
      upgradeFormViewAndContentData( utils );
      upgradeFormBiz();
      upgradeFormSection();
      upgradeFormSectionMenu();
      utils.setUpgradedV5();

      LOGGER.info( "表单样式升级结束" );
    }
    // Returns false on both paths, whether or not the upgrade ran.
    return false;
  }

  /**
   * 表单视图和独立表单数据升级
   * 
   * @param utils
   * @throws Exception
   */
  private void upgradeFormViewAndContentData( UpgradeUtil utils ) throws Exception {
    // 升级表单视图
    utils.upgradeFormView();
    // 升级表单数据
    utils.upgradeUnflowContentData();
  }

  /**
   * Turns each ctp_biz_config row into a top-level menu plus one child per v3x_biz_config_item
   * row, and binds them to a business role. Configurations whose creator has no org_member row are
   * logged and skipped.
   */
  private void upgradeFormBiz() throws SQLException, BusinessException {
    LOGGER.info( "…………开始升级业务生成器……………………" );
    JDBCAgent ja = new JDBCAgent( true );
    int count = 0;
    // resultSetToList reads every row into memory, so the agent can be closed at the top of each
    // iteration while the loop keeps walking ret.
    ja.execute( "select id,name,menu_id,create_user from ctp_biz_config " );
    List<Map<String, Object>> ret = ja.resultSetToList();
    List<PrivMenuBO> list;
    String name;
    PrivMenuBO menu;
    Long roleId;
    if ( ret.size() > 0 ) {
      for ( Map<String, Object> map : ret ) {
        closeJdbcAndResetNull( ja );
        ja = new JDBCAgent( true );
        // The menu_id column serves three purposes: the top-level menu id, the role id, and the
        // parent id of every child menu.
        roleId = ( (Number)map.get( "menu_id" ) ).longValue();// 即角色ID
        list = new ArrayList<PrivMenuBO>();
        // 1 插入业务生成器菜单
        name = (String)map.get( "name" );
        menu = new PrivMenuBO();
        menu.setId( roleId );
        menu.setName( name );
        menu.setParentId( 0l ); // 业务生成器
        menu.setExt2( "1" );
        menu.setExt12( -1 );
        list.add( menu );
        // 2 给业务生成器插入子菜单
        int sort = 990;//表单菜单从990开始
        int itemCount = 0;
        ja.execute(
            "select id,source_type,name,flow_menu_type,source_id,form_appmain_id,sort_id,menu_id from v3x_biz_config_item where biz_config_id=? ",
            map.get( "id" ) );
        List<Map<String, Object>> retItem = ja.resultSetToList();
        Object formAppId = null;
        if ( retItem.size() > 0 ) {
          for ( Map<String, Object> item : retItem ) {
            menu = new PrivMenuBO();
            menu.setId( ( (Number)item.get( "menu_id" ) ).longValue() );// 菜单ID
            menu.setName( (String)item.get( "name" ) );// 名稱
            // source_type is read through its text form, so any numeric column type parses. A null
            // value becomes the text "null" and makes Integer.valueOf throw NumberFormatException.
            int type = Integer.valueOf( String.valueOf( item.get( "source_type" ) ) );
            Enums.SourceType sourceType = Enums.SourceType.getEnumByKey( type );
            // Source types with no matching enum entry fall back to the common.png icon.
            if( sourceType != null )
              menu.setIcon( sourceType.getIcon() );// 图标
            else
              menu.setIcon( "common.png" );
            menu.setExt12( type );// 菜单分类(SourceType)
            menu.setExt13( ( (Number)item.get( "sort_id" ) ).intValue() );// 业务生成器配置项排序ID
            // Ext14 is set only when flow_menu_type is present; otherwise it keeps the PrivMenuBO
            // default, and that default is what getAction receives.
            if ( item.get( "flow_menu_type" ) != null )
              menu.setExt14( Integer.valueOf( String.valueOf( item.get( "flow_menu_type" ) ) ) );// 流程类型
            menu.setExt17( ( (Number)item.get( "source_id" ) ).longValue() );
            formAppId = item.get( "form_appmain_id" );
            // When checkNull reports the text form of form_appmain_id as empty, a new UUIDLong id
            // is used. Otherwise the value is cast to Number.
            if ( StringUtil.checkNull( String.valueOf( formAppId ) ) ) {
              menu.setExt18( UUIDLong.longUUID() );
            }
            else {
              menu.setExt18( ( (Number)formAppId ).longValue() );
            }
            menu.setParentId( roleId );// 父节点ID
            // getAction reads ext12, ext14, ext17 and ext18 from this menu, so those fields must
            // all be filled before this call.
            menu.setUrl( BizUtil.getAction( roleId, menu.getExt14(), menu.getExt12(), menu.getExt17(),
                menu.getExt18(), name, menu.getName() ) );
            menu.setSortid( sort + menu.getExt13() );// 设置排序
            menu.setExt2( "2" );
            list.add( menu );
          }
        }

        // 3 绑定角色与菜单项的关系
        List<String> auth = new ArrayList<String>();
        closeJdbcAndResetNull( ja );
        ja = new JDBCAgent( true );
        int scopeCount = 0;
        // Each authority row becomes a "Type|scope_id" string in getAuthStr using numeric scope
        // keys, and the strings are joined with commas at the insertMenus call. A Department row
        // with scope_id 77 gives "Department|77".
        ja.execute( "select scope_type,scope_id from v3x_biz_authority where biz_config_id=? ", map.get( "id" ) );
        List<Map<String, Object>> scope = ja.resultSetToList();
        if ( scope.size() > 0 ) {
          if ( Strings.isNotEmpty( scope ) ) {
            auth = getAuthStr( scope, true );
          }
        }
        // 4 给角色绑定赋权关系
        Long userId = ( (Number)map.get( "create_user" ) ).longValue();
        User user = new User();
        user.setId( userId );
        closeJdbcAndResetNull( ja );
        ja = new JDBCAgent( true );
        // The creator's account id becomes both the account and the login account of the User
        // placed into the thread context below.
        ja.execute( "select org_account_id from org_member where id=? ", userId );
        Map<String, Object> org_member = ja.resultSetToMap();
        if ( null != org_member && !org_member.isEmpty() ) {
          user.setAccountId( ( (Number)org_member.get( "org_account_id" ) ).longValue() );
          user.setLoginAccount( ( (Number)org_member.get( "org_account_id" ) ).longValue() );
          // The User is put into the thread context before currentAccountId and insertMenus are
          // called, and this method does not clear it, so each later configuration overwrites it.
          AppContext.putThreadContext( "SESSION_CONTEXT_USERINFO_KEY", user );
          closeJdbcAndResetNull( ja );
          V3xOrgRole role = new V3xOrgRole();
          role.setId( roleId );
          // The role takes the configuration name, with "1" appended as many times as needed to
          // make it unique in the account.
          role.setName( getRoleName( name, AppContext.currentAccountId() ) );
          role.setCode( roleId.toString() );
          role.setBond( OrgConstants.ROLE_BOND.BUSINESS.ordinal() );
          privilegeManager.insertMenus( list, role, Strings.join( auth, "," ) );
        }
        else {
          LOGGER.warn( "----->" + map.get( "name" ) + "------因不存在创建人而不生成业务生成器-----" );
        }

      }
      // The menu cache is refreshed once, after every configuration is processed, and only when
      // ctp_biz_config returned rows.
      this.menuCacheManager.updateBiz();
    }
    closeJdbcAndResetNull( ja );
    LOGGER.info( "…………升级业务生成器结束……………………" );
  }

  /**
   * Points form_section_column rows whose parent category is a flow query or flow statistic at the
   * matching query or report id, and sets the column category to match. Each changed column is
   * written in one batch update.
   */
  private void upgradeFormSection() throws BusinessException, SQLException {
    LOGGER.info( "…………开始升级表单栏目……………………" );
    List<FormSectionColumn> list = formSectionColumnDAO.getAllColumn();
    List<FormSectionColumn> updateList = new ArrayList<FormSectionColumn>();
    if ( Strings.isNotEmpty( list ) ) {
      for ( FormSectionColumn formSectionColumn : list ) {
        // Columns without a form id, or whose form is not returned by the cache, are left
        // untouched.
        if ( formSectionColumn.getFormId() != null ) {
          FormBean fb = formCacheManager.getForm( formSectionColumn.getFormId() );
          if( fb == null )//当前表单已不存在
            continue;
          // break cc leaves only this labeled if block, after the first query whose name equals
          // the column name, so each query column is added to updateList at most once.
          cc: if ( formSectionColumn.getColumnParentCategory().longValue() == Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY
              .getValue() ) {
            // The category is changed before any name match is found. A column with no matching
            // query is not added to updateList, so that change stays in memory and is never
            // written.
            formSectionColumn.setColumnCategory( (long)Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY.getValue() );
            List<FormQueryBean> queryBeans = fb.getFormQueryList();
            for ( FormQueryBean formQueryBean : queryBeans ) {
              if ( formQueryBean.getName().equals( formSectionColumn.getColumnName() ) ) {
                formSectionColumn.setFormId( formQueryBean.getId() );
                updateList.add( formSectionColumn );
                break cc;
              }
            }
          }
          if ( formSectionColumn.getColumnParentCategory().longValue() == Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC
              .getValue() ) {
            formSectionColumn.setColumnCategory( (long)Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC.getValue() );
            List<FormReportBean> reportBeans = fb.getFormReportList();
            for ( FormReportBean formReportBean : reportBeans ) {
              if ( formReportBean.getReportDefinition().getName().equals( formSectionColumn.getColumnName() ) ) {
                // The form id is replaced by the report definition id of the first report whose
                // name matches the column name.
                formSectionColumn.setFormId( formReportBean.getReportDefinition().getId() );
                updateList.add( formSectionColumn );
                break;
              }
            }
          }
        }
      }
    }
    //批量更新
    JDBCAgent ja = new JDBCAgent( true );
    if( Strings.isNotEmpty( updateList ) ) {
      // The parameter order is category, form id, then row id, the same order in which each value
      // list below is built.
      ja.batch1Prepare( "update form_section_column set COLUMN_CATEGORY = ?,FORM_ID =? where id = ? " );
      List<Object> value;
      for( FormSectionColumn formSectionColumn : updateList ) {
        value = new ArrayList<Object>();
        value.add( formSectionColumn.getColumnCategory() );
        value.add( formSectionColumn.getFormId() );
        value.add( formSectionColumn.getId() );
        ja.batch2Add( value );
      }
      ja.batch3Execute();
    }
    // The agent is created and closed even when there is nothing to update.
    closeJdbcAndResetNull( ja );
    LOGGER.info( "…………表单栏目一期升级结束……………………" );
  }

  /**
   * Creates a top-level menu and child menus for each section mounted as a menu or as a column
   * plus menu, then binds them to a business role named after the section.
   */
  private void upgradeFormSectionMenu() throws BusinessException, SQLException {
    LOGGER.info( "…………开始升级表单栏目二期……………………" );
    List<FormSection> listSections = formSectionDAO.getAll();
    // The section manager is fetched from the application context by bean name, not injected like
    // the DAOs.
    FormSectionManager formSectionManager = (FormSectionManager)AppContext.getBean( "formSectionManager" );
    if ( Strings.isNotEmpty( listSections ) ) {
      for ( FormSection formSection : listSections ) {
        LOGGER.info( formSection.getSectionName() );
        // The section is reloaded through the manager, and the templateId and authValue extra
        // attributes are read later from the reloaded bean.
        formSection = formSectionManager.getFormSectionBeanById( formSection.getId() );
        // Sections of any other mount type get no menus.
        if ( formSection.getSectionType().longValue() == Enums.FormBusinessMountType.COLUMNANDMENU.getValue()
            || formSection.getSectionType().longValue() == Enums.FormBusinessMountType.MENU.getValue() ) {
          JDBCAgent ja = new JDBCAgent( true );
          List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
          // 1 插入栏目主菜单
          PrivMenuBO menu = new PrivMenuBO();
          menu.setId( formSection.getId() );// ID
          menu.setName( formSection.getSectionName() ); // 名称
          menu.setParentId( 0l );
          menu.setExt2( "1" );
          menu.setExt12( -1 );
          menu.setIcon( Enums.FormMenuCategory.FORM_MENU_NO.getIcon() );
          list.add( menu );// list中0号位置数据为主菜单
          // 2 子菜单写入
          PrivMenuBO subMenu = null;
          // The query joins menu profiles to v3x_menu so that each child row carries its action
          // URL and sort id.
          ja.execute(
              "select menu_id,name,action,sort_id from form_bf_menu_profile,v3x_menu where form_biz_config_id = ? and form_bf_menu_profile.menu_id = v3x_menu.id",
              formSection.getId() );
          List<Map<String, Object>> scope = ja.resultSetToList();
          int sortid = 990;
          for ( Map<String, Object> map : scope ) {
            // Rows with a blank action become no child menu. Their menu_id replaces the id of the
            // top-level menu instead.
            if ( Strings.isNotBlank( (String)map.get( "action" ) ) ) {
              Enums.FormMenuCategory menuCategory = BizUtil.getCategoryNum( (String)map.get( "action" ) );
              subMenu = new PrivMenuBO();
              subMenu.setId( ( (Number)map.get( "menu_id" ) ).longValue() );
              subMenu.setName( (String)map.get( "name" ) );
              String action = (String)map.get( "action" );
              // Ext17 defaults to the category value, and only the new-record branch overrides it.
              subMenu.setExt17( (long)menuCategory.getValue() );
              if ( menuCategory == Enums.FormMenuCategory.FORM_MENU_NEW )// 新建
              {
                // An action containing "&templeteId=123&type=1" is cut to "&templeteId=123" and
                // then reduced to "123". That text becomes ext17, and it also replaces action in
                // the URL built below. If either marker is missing, substring receives -1 and
                // throws.
                action = action.substring( action.indexOf( "&templeteId=" ), action.indexOf( "&type" ) );
                action = action.replace( "&templeteId=", "" );
                subMenu.setExt17( Long.parseLong( action ) );
              }
              subMenu.setIcon( menuCategory.getIcon() );
              // The parent id set here can become stale when a later blank-action row changes the
              // top-level id, and the loop after this one corrects it.
              subMenu.setParentId( menu.getId() );
              subMenu.setUrl( BizUtil.getAction4Section( formSection.getId(), menuCategory, action,
                  (String)formSection.getExtraAttr( "templateId" ) ) );
              subMenu.setExt2( "2" );
              subMenu.setSortid( sortid + ( (Number)map.get( "sort_id" ) ).intValue() );
              subMenu.setExt12( menuCategory.getValue() );
              list.add( subMenu );
            }
            else {
              menu.setId( ( (Number)map.get( "menu_id" ) ).longValue() );
              LOGGER.info( "================================" );
            }
          }
          // Re-points every child to the final top-level menu id. The top-level menu itself has
          // parent 0, so it is excluded.
          for ( PrivMenuBO privMenuBO : list ) {
            if ( privMenuBO.getParentId() != null && privMenuBO.getParentId() != 0L ) {
              privMenuBO.setParentId( menu.getId() );
            }
          }
          // 3 绑定角色与菜单项的关系
          String userS = (String)formSection.getExtraAttr( "authValue" );
          if ( Strings.isBlank( userS ) ) {
            userS = "Member|" + formSection.getCreateUser();
          }
          // 4 给角色绑定赋权关系
          Long userId = formSection.getCreateUser();
          User user = new User();
          user.setId( userId );
          closeJdbcAndResetNull( ja );
          ja = new JDBCAgent( true );
          int count = 0;
          // Only the first org_member row is used for the account id.
          ja.execute( "select org_account_id from org_member where id=? ", userId );
          List<Map<String, Object>> org_member_list = ja.resultSetToList();
          count = org_member_list.size();
          if ( count > 0 ) {
            Map<String, Object> org_member = org_member_list.get( 0 );
            user.setAccountId( ( (Number)org_member.get( "org_account_id" ) ).longValue() );
            user.setLoginAccount( ( (Number)org_member.get( "org_account_id" ) ).longValue() );
            AppContext.putThreadContext( "SESSION_CONTEXT_USERINFO_KEY", user );
            closeJdbcAndResetNull( ja );
            V3xOrgRole role = new V3xOrgRole();
            // The role id is always the section id, even when the top-level menu id was replaced
            // by a profile's menu_id.
            role.setId( formSection.getId() );
            role.setName( getRoleName( formSection.getSectionName(), AppContext.currentAccountId() ) );
            role.setCode( formSection.getId().toString() );
            role.setBond( OrgConstants.ROLE_BOND.BUSINESS.ordinal() );
            role.setEnabled( true );
            role.setIsDeleted( false );
            privilegeManager.insertMenus( list, role, userS );
          }
          else {
            closeJdbcAndResetNull( ja );
            LOGGER.warn( "此栏目创建人信息获取失败……绑定菜单丢失……" );
          }
        }
      }
      // The menu cache is refreshed once, after all sections are handled, and only when
      // formSectionDAO returned any sections.
      this.menuCacheManager.updateBiz();
    }
    LOGGER.info( "…………表单栏目二期升级完成……………………" );
  }

  /**
   * Closes the agent when it is not null. Callers assign a new JDBCAgent to their own variable
   * before the next query.
   */
  private void closeJdbcAndResetNull( JDBCAgent ja ) {
    if ( ja != null ) {
      ja.close();
      ja = null;
    }
  }

  /**
   * 重名处理
   * 
   * @param name
   * @param accountId
   * @return
   * @throws BusinessException
   */
  private String getRoleName( String name, Long accountId ) throws BusinessException {
    V3xOrgRole role = orgManager.getRoleByName( name, accountId );
    if ( role != null ) {
      name = getRoleName( name + "1", accountId );
    }
    return name;
  }

  /**
   * 将授权范围数据转换成字符串
   * 
   * @param map
   *          授权范围数据
   * @param iskey
   *          scope_type是否为数字键
   * @return
   */
  private List<String> getAuthStr( List<Map<String, Object>> map, boolean iskey ) {
    List<Map<String, Object>> lists = map;
    List<String> auth = new ArrayList<String>();
    for ( Map<String, Object> parmas : lists ) {
      Enums.FormModuleAuthOrgType orgType;
      if ( iskey ) {
        Object type = parmas.get( "scope_type" );
        orgType = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey( Integer.valueOf( type.toString() ) );
      }
      else {
        orgType = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText( (String)( parmas.get( "scope_type" ) ) );
      }
      switch ( orgType ) {
        case Account:
          auth.add( "Account|" + parmas.get( "scope_id" ) );
          break;
        case Department:
          auth.add( "Department|" + parmas.get( "scope_id" ) );
          break;
        case Level:
          auth.add( "Level|" + parmas.get( "scope_id" ) );
          break;
        case Member:
          auth.add( "Member|" + parmas.get( "scope_id" ) );
          break;
        case Post:
          auth.add( "Post|" + parmas.get( "scope_id" ) );
          break;
        case Team:
          auth.add( "Team|" + parmas.get( "scope_id" ) );
          break;
        default:
          break;
      }
    }
    return auth;
  }

  public void setFormCacheManager(FormCacheManager formCacheManager) {
    this.formCacheManager = formCacheManager;
  }

  public void setOrgManager(OrgManager orgManager) {
    this.orgManager = orgManager;
  }

  public void setMenuCacheManager(MenuCacheManager menuCacheManager) {
    this.menuCacheManager = menuCacheManager;
  }

}
