-- Menus granted to roles (PrivilegeManagerImpl, spring-perm.xml)
CREATE TABLE IF NOT EXISTS priv_role_menu (
  role_id BIGINT NOT NULL,
  menu_id BIGINT NOT NULL,
  PRIMARY KEY (role_id, menu_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
