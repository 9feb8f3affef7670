-- Portal tables and start rows: the image library white list (PortalImageWhitelist), the login templates
-- (PortalLoginTemplate), the desk categories (PortalDeskCate). Mappings beside the classes.
CREATE TABLE IF NOT EXISTS portal_image_whitelist (
  id BIGINT NOT NULL,
  `image_id` BIGINT,
  `use_primary` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS portal_login_template (
  id BIGINT NOT NULL,
  `cdefault` INT,
  `thumbnail` VARCHAR(255),
  `sort` BIGINT,
  `name` VARCHAR(255),
  `description` VARCHAR(1000),
  `path` VARCHAR(255),
  `update_time` DATETIME,
  `update_user` BIGINT,
  `preset` INT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS portal_desk_cate (
  id BIGINT NOT NULL,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `category_name` VARCHAR(255),
  `category_order` INT,
  `entity_id` BIGINT,
  `desk_id` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The default pages new spaces copy (PageManagerImpl.transCopyPage: Constants.DEFAULT_M3MOBILE_CUSTOM_PAGE_PATH for a
-- mobile space, DEFAULT_VJOINPC/VJOINMOBILE_PAGE_PATH for the outside units' spaces): each an empty page with its root
-- layout (type layout, no parent), under which a saved space puts its section containers.
INSERT IGNORE INTO portal_space_page (id, path, page_name, page_type, canshare, canpersonal, canpush, canusemenu, canmanage, create_time, update_time)
VALUES (-3300000000000000001, 'm3mobile_custom/default', 'default', 1, 1, 1, 0, 0, 1, NOW(), NOW()),
       (-3300000000000000002, 'vjoinpc/default', 'default', 1, 1, 1, 0, 0, 1, NOW(), NOW()),
       (-3300000000000000003, 'vjoinmobile/default', 'default', 1, 1, 1, 0, 0, 1, NOW(), NOW());
INSERT IGNORE INTO portal_page_portlet (id, page_id, name, type, layout_row, layout_column)
VALUES (-3300000000000000011, -3300000000000000001, 'rentedex::layout', 'layout', 0, 0),
       (-3300000000000000012, -3300000000000000002, 'rentedex::layout', 'layout', 0, 0),
       (-3300000000000000013, -3300000000000000003, 'rentedex::layout', 'layout', 0, 0);
-- The portal template chosen at system level (entity and account 0), which the group and every unit fall back to
-- (PortalTemplateSettingManagerImpl.getPortalSettingBy: member, unit, group, then 0_0; the row's form is the one
-- transInitPortalTemplateSetting writes): the preset template of portal/config/portal_template (id 1, styleCode default),
-- with its skin choice, which the unit logo reads next (PortalTemplateManagerImpl.getAccountLogo).
INSERT IGNORE INTO portal_template_setting (id, template_id, template_type, entity_type, entity_id, current_accountid)
VALUES (-7261067628406159694, 1, 1, 'group', 0, 0);
INSERT IGNORE INTO portal_skin_choice (id, template_id, entity_type, entity_id, current_accountid, skin_style)
VALUES (3200000003, 1, 'group', 0, 0, 'default');
