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
