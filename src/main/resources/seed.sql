-- Idempotent seed, run at every start after Hibernate has created the tables of the entities.
-- The admin account; its password is "admin" (SHA-256 hex).
INSERT INTO users (userName, firstName, lastName, password)
SELECT 'admin', 'Administrator', 'Systemu', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918'
WHERE NOT EXISTS (SELECT 1 FROM users WHERE userName = 'admin');
-- Forms: tables of the workflow engine stand-in; an activity is open while its state starts with 'open'.
CREATE TABLE IF NOT EXISTS wf_process_definitions (id VARCHAR(255) PRIMARY KEY, xpdl CLOB);
CREATE TABLE IF NOT EXISTS wf_processes (id VARCHAR(255) PRIMARY KEY, definitionId VARCHAR(255));
CREATE TABLE IF NOT EXISTS wf_process_variables (processId VARCHAR(255), name VARCHAR(255), textValue CLOB, PRIMARY KEY (processId, name));
CREATE TABLE IF NOT EXISTS wf_activities (id VARCHAR(255) PRIMARY KEY, processId VARCHAR(255), definitionId VARCHAR(255), state VARCHAR(64), assignee VARCHAR(255));
