-- Tables of the portal and workflow classes. The Hibernate
-- mappings are the *.hbm.xml files beside the classes (src/main/resources/com/rentedex/...).
-- Every statement may run again.

-- PageLayoutAuthPO
CREATE TABLE IF NOT EXISTS portal_page_layout_auth_po (
  id BIGINT NOT NULL,
  `layout_id` BIGINT,
  `entity_type` VARCHAR(255),
  `entity_id` BIGINT,
  `custom` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PageLayoutPO
CREATE TABLE IF NOT EXISTS portal_page_layout_po (
  id BIGINT NOT NULL,
  `create_user` BIGINT,
  `account_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MemorabiliaPO
CREATE TABLE IF NOT EXISTS portal_memorabilia_po (
  id BIGINT NOT NULL,
  `create_user` BIGINT,
  `update_user` BIGINT,
  `event_type_id` BIGINT,
  `sort_id` BIGINT,
  `create_time` DATETIME,
  `update_time` DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MemorabiliaTypePO
CREATE TABLE IF NOT EXISTS portal_memorabilia_type_po (
  id BIGINT NOT NULL,
  `create_user` BIGINT,
  `event_type_name` VARCHAR(255),
  `create_time` DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalCustomizeMenu
CREATE TABLE IF NOT EXISTS portal_customize_menu (
  id BIGINT NOT NULL,
  `parent_id` BIGINT,
  `create_member` BIGINT,
  `create_time` DATETIME,
  `account_id` BIGINT,
  `update_member` BIGINT,
  `update_time` DATETIME,
  `sort_no` INT,
  `show_name` VARCHAR(255),
  `module_from` VARCHAR(255),
  `portlet_id` VARCHAR(255),
  `portal_id` BIGINT,
  `category_id` VARCHAR(255),
  `sub_category_id` VARCHAR(255),
  `tree_node_id` VARCHAR(255),
  `tree_node_parent_id` VARCHAR(255),
  `icon` VARCHAR(255),
  `menu_url` VARCHAR(255),
  `menu_level` INT,
  `create_member_name` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalDecoration
CREATE TABLE IF NOT EXISTS portal_decoration (
  id BIGINT NOT NULL,
  `isdelete` INT,
  `code` VARCHAR(255),
  `name` VARCHAR(255),
  `image` VARCHAR(255),
  `ismutiple` INT,
  `addcolumn` INT,
  `path` VARCHAR(255),
  `sort` INT,
  `stype` VARCHAR(255),
  `sysinit` INT,
  `update_time` DATETIME,
  `update_user` BIGINT,
  `account_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalDeskCateLayout
CREATE TABLE IF NOT EXISTS portal_desk_cate_layout (
  id BIGINT NOT NULL,
  `cate_id` BIGINT,
  `layout_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalGlobalConfig
CREATE TABLE IF NOT EXISTS portal_global_config (
  id BIGINT NOT NULL,
  `item` VARCHAR(255),
  `value` LONGTEXT,
  `entity_id` BIGINT,
  `account_id` BIGINT,
  `entity_type` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalHotSpotControl
CREATE TABLE IF NOT EXISTS portal_hot_spot_control (
  id BIGINT NOT NULL,
  `template_id` BIGINT,
  `entity_type` VARCHAR(255),
  `entity_id` BIGINT,
  `allow_choose` INT,
  `allow_customize` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalIcon
CREATE TABLE IF NOT EXISTS portal_icon (
  id BIGINT NOT NULL,
  `update_user` BIGINT,
  `class_name` VARCHAR(255),
  `name` VARCHAR(255),
  `is_default` INT,
  `is_inuse` INT,
  `sysinit` INT,
  `sort` INT,
  `create_time` DATETIME,
  `icon_classification` INT,
  `style` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
ALTER TABLE portal_icon
  ADD COLUMN IF NOT EXISTS `url` VARCHAR(1000),
  ADD COLUMN IF NOT EXISTS `lable_id` VARCHAR(255);

-- PortalImage
CREATE TABLE IF NOT EXISTS portal_image (
  id BIGINT NOT NULL,
  `update_time` DATETIME,
  `update_user` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalLaytplTemplate
CREATE TABLE IF NOT EXISTS portal_laytpl_template (
  id BIGINT NOT NULL,
  `code` VARCHAR(255),
  `name` VARCHAR(255),
  `html_path` LONGTEXT,
  `js_path` LONGTEXT,
  `css_path` LONGTEXT,
  `sort` INT,
  `sysinit` INT,
  `update_time` DATETIME,
  `update_user` BIGINT,
  `stype` INT,
  `mobile_html_path` LONGTEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalRelationShip
CREATE TABLE IF NOT EXISTS portal_relation_ship (
  id BIGINT NOT NULL,
  `source_id` BIGINT,
  `objective_id` BIGINT,
  `entity_id` BIGINT,
  `account_id` BIGINT,
  `reltype` VARCHAR(255),
  `update_time` DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalResourceCategory
CREATE TABLE IF NOT EXISTS portal_resource_category (
  id BIGINT NOT NULL,
  `update_time` DATETIME,
  `update_user` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalSYSMenuOrder
CREATE TABLE IF NOT EXISTS portal_sysmenu_order (
  id BIGINT NOT NULL,
  `menu_id` BIGINT,
  `order_id` INT,
  `creater_id` BIGINT,
  `updater_id` BIGINT,
  `create_time` DATETIME,
  `update_time` DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalSkin
CREATE TABLE IF NOT EXISTS portal_skin (
  id BIGINT NOT NULL,
  `code` VARCHAR(255),
  `name` VARCHAR(255),
  `image` VARCHAR(255),
  `path` VARCHAR(255),
  `sort` INT,
  `stype` INT,
  `sysinit` INT,
  `update_time` DATETIME,
  `update_user` BIGINT,
  `account_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ShortCutGroup
CREATE TABLE IF NOT EXISTS portal_short_cut_group (
  id BIGINT NOT NULL,
  `subject` VARCHAR(255),
  `group_type` INT,
  `layout_id` BIGINT,
  `create_user_id` BIGINT,
  `sort` INT,
  `group_property` LONGTEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ShortCutPortlet
CREATE TABLE IF NOT EXISTS portal_short_cut_portlet (
  id BIGINT NOT NULL,
  `group_id` BIGINT,
  `layout_id` BIGINT,
  `portlet_id` VARCHAR(255),
  `sub_category_id` VARCHAR(255),
  `category_id` VARCHAR(255),
  `portlet_property` LONGTEXT,
  `sort` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ShortCutProperty
CREATE TABLE IF NOT EXISTS portal_short_cut_property (
  id BIGINT NOT NULL,
  `property` LONGTEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SlideVPortalPO
CREATE TABLE IF NOT EXISTS portal_slide_vportal_po (
  id BIGINT NOT NULL,
  `theme_id` BIGINT,
  `portal_id` BIGINT,
  `account_id` BIGINT,
  `entity_id` BIGINT,
  `speed` VARCHAR(255),
  `style` VARCHAR(255),
  `value` LONGTEXT,
  `height` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WeatherAreaInfo
CREATE TABLE IF NOT EXISTS portal_weather_area_info (
  id BIGINT NOT NULL,
  `prov_en` VARCHAR(255),
  `prov_cn` VARCHAR(255),
  `district_en` VARCHAR(255),
  `district_cn` VARCHAR(255),
  `area_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WFDynamicFormPO
CREATE TABLE IF NOT EXISTS wf_wfdynamic_form_po (
  id BIGINT NOT NULL,
  `configs` LONGTEXT,
  `create_user_id` BIGINT,
  `current_form_definition_id` BIGINT,
  `base_form_definition_id` BIGINT,
  `create_date` BIGINT,
  `modify_date` BIGINT,
  `modify_user_id` BIGINT,
  `sort` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ProcessTemplete
CREATE TABLE IF NOT EXISTS wf_process_templete (
  id BIGINT NOT NULL,
  `workflow` LONGTEXT,
  `app_id` BIGINT,
  `batch_id` BIGINT,
  `create_user` VARCHAR(255),
  `old_template_id` BIGINT,
  `process_name` VARCHAR(255),
  `workflow_rule` LONGTEXT,
  `create_date` DATETIME,
  `state` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SubProcessSetting
CREATE TABLE IF NOT EXISTS wf_sub_process_setting (
  id BIGINT NOT NULL,
  `trigger_condition` LONGTEXT,
  `newflow_sender` VARCHAR(255),
  `condition_title` LONGTEXT,
  `subject` VARCHAR(255),
  `templete_id` BIGINT,
  `node_id` VARCHAR(255),
  `newflow_templete_id` BIGINT,
  `condition_base` LONGTEXT,
  `is_force` TINYINT(1),
  `flow_relate_type` INT,
  `is_can_view_by_main_flow` TINYINT(1),
  `is_can_view_main_flow` TINYINT(1),
  `create_time` DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WFProcessProperty
CREATE TABLE IF NOT EXISTS wf_wfprocess_property (
  id BIGINT NOT NULL,
  `type` INT,
  `value` LONGTEXT,
  `event_ext` LONGTEXT,
  `process_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WorkflowBugReport
CREATE TABLE IF NOT EXISTS wf_workflow_bug_report (
  id BIGINT NOT NULL,
  `start_member_id` BIGINT,
  `bug_member_id` BIGINT,
  `bug_type` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
ALTER TABLE wf_workflow_bug_report
  ADD COLUMN IF NOT EXISTS `state` INT,
  ADD COLUMN IF NOT EXISTS `member_id` BIGINT,
  ADD COLUMN IF NOT EXISTS `org_account_id` BIGINT,
  ADD COLUMN IF NOT EXISTS `app` INT,
  ADD COLUMN IF NOT EXISTS `subject` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `start_date` DATETIME,
  ADD COLUMN IF NOT EXISTS `bug_report_date` DATETIME,
  ADD COLUMN IF NOT EXISTS `summary_id` BIGINT,
  ADD COLUMN IF NOT EXISTS `affair_id` BIGINT;

-- Simulation
CREATE TABLE IF NOT EXISTS wf_simulation (
  id BIGINT NOT NULL,
  `report_count` INT,
  `report_id` BIGINT,
  `condition_value` LONGTEXT,
  `is_delete` TINYINT(1),
  `modify_date` DATETIME,
  `modify_member` BIGINT,
  `create_date` DATETIME,
  `create_member` BIGINT,
  `code` VARCHAR(255),
  `template_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wf_simulation_match (
  id BIGINT NOT NULL,
  `simulation_id` BIGINT,
  `activity_id` VARCHAR(255),
  `create_time` DATETIME,
  `match_desc` LONGTEXT,
  `sort_id` INT,
  `match_result` LONGTEXT,
  `select_data` LONGTEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SuperNodeControlDetail
CREATE TABLE IF NOT EXISTS wf_super_node_control_detail (
  id BIGINT NOT NULL,
  `control_id` BIGINT,
  `workitem_id` BIGINT,
  `invoke_time` BIGINT,
  `return_code` INT,
  `return_time` BIGINT,
  `success` TINYINT(1),
  `msg` VARCHAR(255),
  `data_id` LONGTEXT,
  `member_id` BIGINT,
  `member_name` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Portal link systems and icon styles (spring-portal.xml)

-- PortalLinkSystem
CREATE TABLE IF NOT EXISTS portal_link_system (
  id BIGINT NOT NULL,
  `lname` VARCHAR(255),
  `order_num` BIGINT,
  `description` VARCHAR(255),
  `url` VARCHAR(255),
  `create_user_id` BIGINT,
  `create_time` DATETIME,
  `last_user_id` BIGINT,
  `last_update` DATETIME,
  `method` VARCHAR(255),
  `image` VARCHAR(255),
  `system` TINYINT(1),
  `link_category_id` BIGINT,
  `allowed_as_space` INT,
  `target_page_url` VARCHAR(255),
  `same_region` INT,
  `agent_url` VARCHAR(255),
  `need_content_check` INT,
  `content_for_check` LONGTEXT,
  `allowed_as_section` INT,
  `allowed_as_menu` INT,
  `enabled` INT,
  `creator_type` INT,
  `target_charset` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalLinkAcl
CREATE TABLE IF NOT EXISTS portal_link_acl (
  id BIGINT NOT NULL,
  `user_type` VARCHAR(255),
  `user_id` BIGINT,
  `link_system_id` BIGINT,
  `link_category_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalLinkOption
CREATE TABLE IF NOT EXISTS portal_link_option (
  id BIGINT NOT NULL,
  `param_name` VARCHAR(255),
  `param_sign` VARCHAR(255),
  `param_value` VARCHAR(255),
  `password` TINYINT(1),
  `order_num` BIGINT,
  `link_system_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalIconStyle
CREATE TABLE IF NOT EXISTS portal_icon_style (
  id BIGINT NOT NULL,
  `style_name` VARCHAR(255),
  `modified_css_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Portals, spaces, themes, skin sets and templates (spring-portal.xml)

-- PortalSet
CREATE TABLE IF NOT EXISTS portal_set (
  id BIGINT NOT NULL,
  `sysinit` INT,
  `isdelete` INT,
  `state` INT,
  `img_id` VARCHAR(255),
  `portal_name` VARCHAR(255),
  `entity_id` BIGINT,
  `sort_id` INT,
  `create_time` DATETIME,
  `parent_id` BIGINT,
  `account_id` BIGINT,
  `pc_portal` INT,
  `mobile_portal` INT,
  `portal_type` INT,
  `column_content_cycle` INT,
  `more_space_cycle` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalSpaceFix
CREATE TABLE IF NOT EXISTS portal_space_fix (
  id BIGINT NOT NULL,
  `state` INT,
  `account_id` BIGINT,
  `sort_id` BIGINT,
  `path` VARCHAR(255),
  `space_menu_enable` INT,
  `space_pubinfo_enable` INT,
  `update_time` DATETIME,
  `defaultspace` INT,
  `entity_id` BIGINT,
  `ext5` VARCHAR(255),
  `ext6` VARCHAR(255),
  `ext_attributes` LONGTEXT,
  `spacename` VARCHAR(255),
  `ext1` VARCHAR(255),
  `ext2` VARCHAR(255),
  `parent_id` BIGINT,
  `ext3` VARCHAR(255),
  `type` INT,
  `ext4` VARCHAR(255),
  `space_icon` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalSpacePage
CREATE TABLE IF NOT EXISTS portal_space_page (
  id BIGINT NOT NULL,
  `canshare` INT,
  `canpersonal` INT,
  `canpush` INT,
  `canusemenu` INT,
  `updator` BIGINT,
  `create_time` DATETIME,
  `creator` BIGINT,
  `path` VARCHAR(255),
  `update_time` DATETIME,
  `hidden` BIGINT,
  `sort` BIGINT,
  `page_name` VARCHAR(255),
  `canmanage` INT,
  `parent_id` BIGINT,
  `skin` VARCHAR(255),
  `page_type` INT,
  `default_layout_decorator` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalPagePortlet
CREATE TABLE IF NOT EXISTS portal_page_portlet (
  id BIGINT NOT NULL,
  `layout_row` INT,
  `page_id` BIGINT,
  `name` VARCHAR(255),
  `layout_column` INT,
  `skin` VARCHAR(255),
  `parent_id` BIGINT,
  `type` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalSpaceSecurity
CREATE TABLE IF NOT EXISTS portal_space_security (
  id BIGINT NOT NULL,
  `entity_id` BIGINT,
  `security_type` INT,
  `sort` BIGINT,
  `entity_type` VARCHAR(255),
  `space_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalTheme
CREATE TABLE IF NOT EXISTS portal_theme (
  id BIGINT NOT NULL,
  `code` VARCHAR(255),
  `name` VARCHAR(255),
  `tid` BIGINT,
  `skin_set_id` BIGINT,
  `msid` BIGINT,
  `sdid` BIGINT,
  `ssid` BIGINT,
  `echart_style_id` BIGINT,
  `csid` BIGINT,
  `iconid` BIGINT,
  `sysinit` INT,
  `product_id` VARCHAR(255),
  `sort` INT,
  `preview_img` VARCHAR(255),
  `isdelete` INT,
  `type` INT,
  `account_id` BIGINT,
  `category` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalSkinSet
CREATE TABLE IF NOT EXISTS portal_skin_set (
  id BIGINT NOT NULL,
  `code` VARCHAR(255),
  `name` VARCHAR(255),
  `msid` BIGINT,
  `ssid` BIGINT,
  `csid` BIGINT,
  `iconid` BIGINT,
  `echart_styleid` BIGINT,
  `deft` INT,
  `sysinit` INT,
  `image_or_color` VARCHAR(255),
  `product_id` VARCHAR(255),
  `sort` INT,
  `update_time` DATETIME,
  `update_user` BIGINT,
  `type` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalTemplate
CREATE TABLE IF NOT EXISTS portal_template (
  id BIGINT NOT NULL,
  `cdefault` INT,
  `thumbnail` VARCHAR(255),
  `sort` BIGINT,
  `name` VARCHAR(255),
  `description` VARCHAR(255),
  `path` VARCHAR(255),
  `update_time` DATETIME,
  `update_user` BIGINT,
  `preset` INT,
  `layout` VARCHAR(255),
  `layout_name` VARCHAR(255),
  `style_code` VARCHAR(255),
  `js_path` VARCHAR(255),
  `css_path` VARCHAR(255),
  `type` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Menus of the privilege system (spring-portal.xml)

-- PrivMenu
CREATE TABLE IF NOT EXISTS priv_menu (
  id BIGINT NOT NULL,
  `name` VARCHAR(255),
  `icon` VARCHAR(255),
  `url` VARCHAR(255),
  `target` VARCHAR(255),
  `resource_code` VARCHAR(255),
  `resource_navurl` VARCHAR(255),
  `resource_name_key` VARCHAR(255),
  `path` VARCHAR(255),
  `parent_id` BIGINT,
  `sortid` INT,
  `sort` VARCHAR(255),
  `type` INT,
  `ext1` VARCHAR(255),
  `ext2` VARCHAR(255),
  `ext4` INT,
  `ext12` INT,
  `ext13` INT,
  `ext14` INT,
  `ext17` BIGINT,
  `ext18` BIGINT,
  `ext20` VARCHAR(255),
  `ext21` BIGINT,
  `createdate` DATETIME,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Portal navs (spring-portal.xml)

-- PortalNav
CREATE TABLE IF NOT EXISTS portal_nav (
  id BIGINT NOT NULL,
  `portal_id` BIGINT,
  `nav_type` VARCHAR(255),
  `nav_value` LONGTEXT,
  `entity_id` BIGINT,
  `account_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- PortalSkinChoice
CREATE TABLE IF NOT EXISTS portal_skin_choice (
  id BIGINT NOT NULL,
  template_id BIGINT,
  entity_type VARCHAR(255),
  entity_id BIGINT,
  current_accountid BIGINT,
  skin_style VARCHAR(255),
  portal_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
ALTER TABLE portal_resource_category ADD COLUMN IF NOT EXISTS `name` VARCHAR(255);
ALTER TABLE portal_resource_category ADD COLUMN IF NOT EXISTS `resource_type` VARCHAR(255);
ALTER TABLE portal_resource_category ADD COLUMN IF NOT EXISTS `sort` INT;
ALTER TABLE portal_resource_category ADD COLUMN IF NOT EXISTS `sysinit` INT;
ALTER TABLE portal_resource_category ADD COLUMN IF NOT EXISTS `isdelete` INT;
ALTER TABLE portal_image ADD COLUMN IF NOT EXISTS `name` VARCHAR(255);
ALTER TABLE portal_image ADD COLUMN IF NOT EXISTS `image` VARCHAR(255);
ALTER TABLE portal_image ADD COLUMN IF NOT EXISTS `category_id` BIGINT;
ALTER TABLE portal_image ADD COLUMN IF NOT EXISTS `sysinit` INT;
ALTER TABLE portal_image ADD COLUMN IF NOT EXISTS `isdelete` INT;
ALTER TABLE portal_decoration ADD COLUMN IF NOT EXISTS `space_id` BIGINT;

-- QuotaContentPo
CREATE TABLE IF NOT EXISTS portal_quota_content (
  id BIGINT NOT NULL,
  `category_id` VARCHAR(255),
  `sub_category_id` VARCHAR(255),
  `quota_id` VARCHAR(255),
  `show_name` VARCHAR(255),
  `quota_property` LONGTEXT,
  `sort_no` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalHotspot
CREATE TABLE IF NOT EXISTS portal_hotspot (
  id BIGINT NOT NULL,
  `templateid` BIGINT,
  `sub_templateid` BIGINT,
  `name` VARCHAR(255),
  `hotspotkey` VARCHAR(255),
  `hotspotvalue` LONGTEXT,
  `type` INT,
  `module` INT,
  `description` LONGTEXT,
  `tiling` INT,
  `entity_id` BIGINT,
  `entity_level` VARCHAR(255),
  `display` INT,
  `ext1` VARCHAR(255),
  `ext2` VARCHAR(255),
  `ext3` VARCHAR(255),
  `ext4` VARCHAR(255),
  `ext5` VARCHAR(255),
  `ext6` VARCHAR(255),
  `ext7` VARCHAR(255),
  `ext8` VARCHAR(255),
  `ext9` VARCHAR(255),
  `ext10` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
