-- The Quartz statistics (QuartzStatisticsExecutor): a row per job and day seeded once, then added to.
CREATE TABLE IF NOT EXISTS quartz_log (
  ID BIGINT NOT NULL,
  f_name VARCHAR(255) NOT NULL,
  f_date VARCHAR(10) NOT NULL,
  f_count BIGINT NOT NULL DEFAULT 0,
  f_time BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (ID),
  UNIQUE KEY uk_quartz_log (f_name, f_date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
