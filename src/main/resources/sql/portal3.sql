-- PortalPortletProperty: one property of a portlet instance (entity)
CREATE TABLE IF NOT EXISTS portal_portlet_property (
  id BIGINT NOT NULL,
  `entity_id` VARCHAR(255),
  `property_name` VARCHAR(255),
  `property_value` LONGTEXT,
  PRIMARY KEY (id),
  KEY idx_portal_portlet_property_entity (entity_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
