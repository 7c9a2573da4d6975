-- Stand-in for the host framework's two tables that the tool reads and changes.
CREATE TABLE DBCredentialsAudit (USERNAME VARCHAR(100) PRIMARY KEY, PASSWORD VARCHAR(200));
INSERT INTO DBCredentialsAudit VALUES ('postgres', 'Stonebraker');
CREATE TABLE AaaPassword (PASSWORD_ID BIGINT PRIMARY KEY, ALGORITHM VARCHAR(50) DEFAULT 'bcrypt');
