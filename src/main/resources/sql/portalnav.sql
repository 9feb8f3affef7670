-- PortalSpaceMenu: the menus of a space, their order and whether each is shown
CREATE TABLE IF NOT EXISTS portal_space_menu (
  id BIGINT NOT NULL,
  `space_id` BIGINT,
  `menu_id` BIGINT,
  `sort_id` INT,
  `menu_checked` INT,
  PRIMARY KEY (id),
  KEY idx_portal_space_menu_space (space_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PortalTemplateSetting: the portal (template_type 1) or login template chosen by a member, an account, the group or the system
CREATE TABLE IF NOT EXISTS portal_template_setting (
  id BIGINT NOT NULL,
  `template_id` BIGINT,
  `template_type` INT,
  `entity_type` VARCHAR(255),
  `entity_id` BIGINT,
  `current_accountid` BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
