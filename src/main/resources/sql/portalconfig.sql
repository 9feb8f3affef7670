-- Portal start rows in common tables (after common.sql): config item 5006, the edition text the plugin
-- switch page shows (FunctionalModuleController); none set
INSERT IGNORE INTO ctp_config (id, config_category, config_item) VALUES (5006, 'product', 'productVision');
-- config item 5003: the version of this database (DataTransferServiceUtil.loadDBVersion; StartupSQLTask keeps its
-- update records in EXT_CONFIG_VALUE): the current version of ProductVersionEnum
INSERT IGNORE INTO ctp_config (id, config_category, config_item, config_value) VALUES (5003, 'product', 'dbVersion', 'V7.1SP1');
-- the data-transfer settings read the version row as CTP_CONFIG (table names are case-sensitive here)
CREATE OR REPLACE VIEW CTP_CONFIG AS SELECT * FROM ctp_config;
