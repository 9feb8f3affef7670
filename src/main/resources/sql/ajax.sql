-- Tables the ajax managers read and no other script creates.

-- SimulationReport (SimulationReportManagerImpl)
CREATE TABLE IF NOT EXISTS wf_simulation_report (
  id BIGINT NOT NULL,
  `is_delete` TINYINT(1),
  `refer` TINYINT(1),
  `refer_state` INT,
  `result` LONGTEXT,
  `sign_nodes` LONGTEXT,
  `case_id` BIGINT,
  `process_id` VARCHAR(255),
  `create_time` DATETIME,
  `creator_id` BIGINT,
  `creator_name` VARCHAR(255),
  `start_time` DATETIME,
  `end_time` DATETIME,
  `run_time` BIGINT,
  `simulation_id` BIGINT,
  `status` INT,
  `activity_path` LONGTEXT,
  `invalid_members` LONGTEXT,
  `identifier` VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
