-- people related to a member (address book): relation type 1 leader, 2 junior, 3 assistant, 4 colleague; wsbs 0 unconfirmed, 1 confirmed
CREATE TABLE IF NOT EXISTS V3X_PEOPLE_RELATE (
  ID BIGINT NOT NULL PRIMARY KEY,
  MEMBER_ID BIGINT NOT NULL,
  RELATE_MEMBER_ID BIGINT NOT NULL,
  RELATE_TYPE INT NOT NULL,
  RELATE_WSBS INT NOT NULL DEFAULT 0
);
