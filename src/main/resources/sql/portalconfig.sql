-- Portal start rows in common tables (after common.sql): config item 5006, the edition text the plugin
-- switch page shows (FunctionalModuleController); none set
INSERT IGNORE INTO ctp_config (id, config_category, config_item) VALUES (5006, 'product', 'productVision');
