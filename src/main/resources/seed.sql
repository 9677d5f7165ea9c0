-- Idempotent seed, run at every start after Hibernate has created the tables of the entities.
-- The admin account; its password is "admin" (SHA-256 hex).
INSERT INTO users (userName, firstName, lastName, password)
SELECT 'admin', 'Administrator', 'Systemu', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918'
WHERE NOT EXISTS (SELECT 1 FROM users WHERE userName = 'admin');
-- Reports, their variables, and the groups a report is limited to (none: open to all).
CREATE TABLE IF NOT EXISTS reports (id BIGINT AUTO_INCREMENT PRIMARY KEY, reportName VARCHAR, reportDescr VARCHAR,
    reportType VARCHAR, sqlQuery VARCHAR, viewId VARCHAR, reportDefinitionPath VARCHAR,
    canFilterResult VARCHAR, showFormOnResult VARCHAR);
CREATE TABLE IF NOT EXISTS report_variables (id BIGINT AUTO_INCREMENT PRIMARY KEY, reportId BIGINT, name VARCHAR,
    displayName VARCHAR, sortType VARCHAR);
CREATE TABLE IF NOT EXISTS report_groups (reportId BIGINT, groupName VARCHAR);
