-- Run by DiaListener on an empty database, one statement at a time.

CREATE TABLE teams (
  teams_id INT AUTO_INCREMENT PRIMARY KEY,
  team_name VARCHAR(40) NOT NULL UNIQUE
);

-- Permission flags hold 'Yes' or 'No'.
CREATE TABLE users (
  users_id INT AUTO_INCREMENT PRIMARY KEY,
  user_name VARCHAR(20) NOT NULL UNIQUE,
  password VARCHAR(32) NOT NULL,
  first_name VARCHAR(40) DEFAULT '' NOT NULL,
  last_name VARCHAR(40) DEFAULT '' NOT NULL,
  teams_id INT DEFAULT 0 NOT NULL,
  unitize VARCHAR(3) DEFAULT 'No' NOT NULL,
  uqc VARCHAR(3) DEFAULT 'No' NOT NULL,
  coding VARCHAR(3) DEFAULT 'No' NOT NULL,
  codingqc VARCHAR(3) DEFAULT 'No' NOT NULL,
  qa VARCHAR(3) DEFAULT 'No' NOT NULL,
  team_leader VARCHAR(3) DEFAULT 'No' NOT NULL,
  admin VARCHAR(3) DEFAULT 'No' NOT NULL,
  admin_users VARCHAR(3) DEFAULT 'No' NOT NULL,
  admin_project VARCHAR(3) DEFAULT 'No' NOT NULL,
  admin_edit VARCHAR(3) DEFAULT 'No' NOT NULL,
  admin_import VARCHAR(3) DEFAULT 'No' NOT NULL,
  admin_export VARCHAR(3) DEFAULT 'No' NOT NULL
);

-- One row per logged-in connection, with the batch or volume it has open (0 for none).
CREATE TABLE sessions (
  sessions_id INT AUTO_INCREMENT PRIMARY KEY,
  users_id INT NOT NULL,
  login_time TIMESTAMP NOT NULL,
  batch_id INT DEFAULT 0 NOT NULL,
  volume_id INT DEFAULT 0 NOT NULL
);

CREATE TABLE project (
  project_id INT AUTO_INCREMENT PRIMARY KEY,
  project_name VARCHAR(40) NOT NULL UNIQUE,
  split_documents INT DEFAULT 1
);

CREATE TABLE volume (
  volume_id INT AUTO_INCREMENT PRIMARY KEY,
  project_id INT NOT NULL,
  volume_name VARCHAR(40) NOT NULL,
  UNIQUE (project_id, volume_name)
);

-- users_id: the user who has the batch open, or 0. A rejected batch is held for hold_users_id
-- until hold_until (held with no end until a requeue sets it).
CREATE TABLE batch (
  batch_id INT AUTO_INCREMENT PRIMARY KEY,
  volume_id INT NOT NULL,
  batch_number INT NOT NULL,
  status VARCHAR(20) NOT NULL,
  users_id INT DEFAULT 0 NOT NULL,
  hold_users_id INT DEFAULT 0 NOT NULL,
  hold_until TIMESTAMP
);

-- One row each time a user opens a batch in a status; closing the batch ends it with the
-- batch's counts. The coding counts are added to the coder's row by the QC of the batch.
CREATE TABLE batchhistory (
  batchhistory_id INT AUTO_INCREMENT PRIMARY KEY,
  batch_id INT NOT NULL,
  users_id INT NOT NULL,
  status VARCHAR(20) NOT NULL,
  start_time TIMESTAMP NOT NULL,
  end_time TIMESTAMP,
  documents INT DEFAULT 0 NOT NULL,
  pages INT DEFAULT 0 NOT NULL,
  rework VARCHAR(3) DEFAULT 'No' NOT NULL,
  field_count INT DEFAULT 0 NOT NULL,
  change_count INT DEFAULT 0 NOT NULL,
  error_count INT DEFAULT 0 NOT NULL
);

-- A document or attachment.
CREATE TABLE child (
  child_id INT AUTO_INCREMENT PRIMARY KEY,
  volume_id INT NOT NULL,
  batch_id INT NOT NULL
);

-- seq orders the pages of a volume; boundary_flag is the highest level starting at the page:
-- '' none, 'C' child, 'D' document, 'F' folder, 'B' box.
CREATE TABLE page (
  page_id INT AUTO_INCREMENT PRIMARY KEY,
  volume_id INT NOT NULL,
  batch_id INT NOT NULL,
  child_id INT NOT NULL,
  seq INT NOT NULL,
  bates_number VARCHAR(40) NOT NULL,
  boundary_flag VARCHAR(1) DEFAULT '' NOT NULL,
  path VARCHAR(255) NOT NULL
);
CREATE INDEX page_volume_seq ON page (volume_id, seq);
CREATE INDEX page_batch_seq ON page (batch_id, seq);
CREATE INDEX page_bates ON page (bates_number);

-- Each document (child) with its batch's status and the user who coded it (0 before coding).
CREATE VIEW childcoder AS
SELECT c.child_id, c.volume_id, c.batch_id, b.status,
  COALESCE((SELECT h.users_id FROM batchhistory h WHERE h.batch_id = c.batch_id AND h.status = 'Coding'
    ORDER BY h.batchhistory_id DESC LIMIT 1), 0) AS users_id
FROM child c JOIN batch b ON b.batch_id = c.batch_id;

-- One row per document put in a QA sample of its coder (users_id): status QA while the sample is
-- open, Closed once QA closes or rejects it.
CREATE TABLE qasample (
  qasample_id INT AUTO_INCREMENT PRIMARY KEY,
  volume_id INT NOT NULL,
  child_id INT NOT NULL,
  users_id INT NOT NULL,
  status VARCHAR(20) NOT NULL,
  comments VARCHAR(4000)
);

-- The fields counted on a coder's history row: once per document and field in the batch's Coding QC
-- (qasample_id 0) and once in each QA sample that holds the document.
CREATE TABLE fieldcount (
  fieldcount_id INT AUTO_INCREMENT PRIMARY KEY,
  batchhistory_id INT NOT NULL,
  qasample_id INT NOT NULL,
  child_id INT NOT NULL,
  projectfields_id INT NOT NULL
);

-- The issues of a page, numbered 1, 2, ... in their order.
CREATE TABLE pageissue (
  pageissue_id INT AUTO_INCREMENT PRIMARY KEY,
  page_id INT NOT NULL,
  sequence INT NOT NULL,
  issue_text VARCHAR(1000) NOT NULL
);

-- A lookup table of values. table_type is name or text; project 0 is for all projects;
-- requirement is Required or ''; updateable is CoderAdd (coders may add values) or ''.
CREATE TABLE tablespec (
  tablespec_id INT AUTO_INCREMENT PRIMARY KEY,
  table_name VARCHAR(40) NOT NULL,
  table_type VARCHAR(10) NOT NULL,
  project_id INT DEFAULT 0 NOT NULL,
  requirement VARCHAR(10) DEFAULT '' NOT NULL,
  updateable VARCHAR(10) DEFAULT '' NOT NULL
);

CREATE TABLE tablevalue (
  tablevalue_id INT AUTO_INCREMENT PRIMARY KEY,
  tablespec_id INT NOT NULL,
  value VARCHAR(255) NOT NULL,
  level INT DEFAULT 0 NOT NULL
);

-- The coded fields of a project. field_type is a kind of beans.IbaseConstants (name, text, date,
-- unsigned); field_level is the level whose first child holds the value, as MarshallPage numbers
-- them (1 child, 2 document, 3 folder, 4 box); tablespec_id is the table that validates the field,
-- or 0.
CREATE TABLE projectfields (
  projectfields_id INT AUTO_INCREMENT PRIMARY KEY,
  project_id INT NOT NULL,
  field_name VARCHAR(40) NOT NULL,
  field_type VARCHAR(10) NOT NULL,
  sequence INT NOT NULL,
  field_level INT DEFAULT 2 NOT NULL,
  tablespec_id INT DEFAULT 0 NOT NULL
);

-- One stored value per document (its first child) and project field; namevalue holds the fields
-- of type name.
CREATE TABLE value (
  value_id INT AUTO_INCREMENT PRIMARY KEY,
  child_id INT NOT NULL,
  projectfields_id INT NOT NULL,
  value VARCHAR(4000) NOT NULL
);

CREATE TABLE namevalue (
  namevalue_id INT AUTO_INCREMENT PRIMARY KEY,
  child_id INT NOT NULL,
  projectfields_id INT NOT NULL,
  value VARCHAR(4000) NOT NULL
);

-- The unit prices of a project (volume 0) or of one of its volumes, at a field level.
CREATE TABLE unitprice (
  unitprice_id INT AUTO_INCREMENT PRIMARY KEY,
  project_id INT NOT NULL,
  volume_id INT DEFAULT 0 NOT NULL,
  field_level INT DEFAULT 0 NOT NULL,
  unitize_page_price DECIMAL(10, 2),
  unitize_doc_price DECIMAL(10, 2),
  uqc_page_price DECIMAL(10, 2),
  uqc_doc_price DECIMAL(10, 2),
  coding_page_price DECIMAL(10, 2),
  coding_doc_price DECIMAL(10, 2),
  codingqc_page_price DECIMAL(10, 2),
  codingqc_doc_price DECIMAL(10, 2)
);

-- The delimiter sets of data files, one per name, with the fields of common.DelimiterData.
CREATE TABLE export (
  export_id INT AUTO_INCREMENT PRIMARY KEY,
  delimiter_set_name VARCHAR(40) NOT NULL UNIQUE,
  field_delimiter VARCHAR(10),
  text_qualifier VARCHAR(10),
  value_separator VARCHAR(10),
  name_delimiter VARCHAR(10),
  org_delimiter VARCHAR(10),
  date_format VARCHAR(20),
  missing_date VARCHAR(20),
  missing_year VARCHAR(10),
  missing_month VARCHAR(10),
  missing_day VARCHAR(10),
  missing_date_character VARCHAR(20),
  uppercase_names VARCHAR(3),
  uppercase VARCHAR(3),
  force VARCHAR(3)
);

-- Each finished history row with its day and amount: its documents and pages at the unit prices of the
-- activity, summed over the levels priced, of the batch's volume, or of its project when the
-- volume has none.
CREATE VIEW payroll AS
SELECT h.users_id, h.status, CAST(h.end_time AS DATE) AS work_day, h.documents, h.pages,
  COALESCE((SELECT SUM(CASE h.status
      WHEN 'Unitize' THEN COALESCE(p.unitize_page_price, 0) * h.pages + COALESCE(p.unitize_doc_price, 0) * h.documents
      WHEN 'UQC' THEN COALESCE(p.uqc_page_price, 0) * h.pages + COALESCE(p.uqc_doc_price, 0) * h.documents
      WHEN 'Coding' THEN COALESCE(p.coding_page_price, 0) * h.pages + COALESCE(p.coding_doc_price, 0) * h.documents
      WHEN 'CodingQC' THEN COALESCE(p.codingqc_page_price, 0) * h.pages + COALESCE(p.codingqc_doc_price, 0) * h.documents END)
    FROM unitprice p WHERE p.project_id = v.project_id AND p.volume_id = CASE WHEN EXISTS
      (SELECT * FROM unitprice x WHERE x.volume_id = v.volume_id) THEN v.volume_id ELSE 0 END), 0) AS amount
FROM batchhistory h JOIN batch b ON b.batch_id = h.batch_id JOIN volume v ON v.volume_id = b.volume_id
WHERE h.end_time IS NOT NULL;

-- recipients: the recipients' user names separated by "; "; time_sent in epoch milliseconds.
CREATE TABLE mailsent (
  mailsent_id INT AUTO_INCREMENT PRIMARY KEY,
  sender_id INT NOT NULL,
  recipients VARCHAR(2000) NOT NULL,
  subject VARCHAR(255) NOT NULL,
  mail_text VARCHAR(1000000) NOT NULL,
  time_sent BIGINT NOT NULL,
  deleted VARCHAR(3) DEFAULT 'No' NOT NULL
);

-- One row per recipient; status is Unread, Read, Replied, Forwarded or Deleted.
CREATE TABLE mailreceived (
  mailreceived_id INT AUTO_INCREMENT PRIMARY KEY,
  mailsent_id INT NOT NULL,
  users_id INT NOT NULL,
  status VARCHAR(10) DEFAULT 'Unread' NOT NULL
);
