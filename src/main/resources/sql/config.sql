-- The message clean-up setting (MessageDelset, MessageDelsetDaoImpl); no row: the defaults of
-- PerformanceConfigManagerImpl apply
CREATE TABLE IF NOT EXISTS ctp_message_delset (
  id BIGINT NOT NULL,
  message_count BIGINT,
  message_day BIGINT,
  PRIMARY KEY (id)
);
