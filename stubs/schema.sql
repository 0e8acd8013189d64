-- Stand-in for the show server's database layout: the DDL of the show database
-- (eshowMainDBiOS7.sqlite, attached as SHOW_DB) and of the user database (default user DB /
-- myPlannerDB, attached as USER_DB). stubs/server.py builds both files (and every sync file, which
-- must use the same column order, since DbMerger copies rows by position) from this file.
-- Sections: "-- [common]" tables are in both files, "-- [show]" only in the show file,
-- "-- [user]" only in the user file. Every table has key_id as primary key (sync replaces rows by
-- it) and a vstamp: the server's change counter, rows newer than a client's vstamp form its delta.
-- [common]
CREATE TABLE con_parent (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  type INTEGER, sub_type INTEGER, status INTEGER, active INTEGER, updated TEXT, display_order INTEGER,
  first_name TEXT, middle_name TEXT, last_name TEXT, suffix TEXT, credentials TEXT, title TEXT,
  company_name TEXT, order_number TEXT, flag_mobile INTEGER, booth_no TEXT, group_key TEXT,
  alert_listed INTEGER, custom_link1 TEXT, custom_text1 TEXT, custom_text2 TEXT, address1 TEXT,
  address2 TEXT, city TEXT, state TEXT, zip_code TEXT, country TEXT, email TEXT, phone TEXT,
  work_phone TEXT, website TEXT, custom_date1 TEXT, custom_date2 TEXT, vstamp INTEGER);
CREATE TABLE con_detail (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  type INTEGER, sub_type INTEGER, status INTEGER, active INTEGER, inv_dtl_key TEXT, assign_type INTEGER,
  title TEXT, booth_no TEXT, product_key TEXT, updated TEXT, vstamp INTEGER);
CREATE TABLE frm_mast (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, type INTEGER,
  sub_type INTEGER, form_type INTEGER, active INTEGER, create_date TEXT, setup_info TEXT,
  custom_text1 TEXT, custom_text3 TEXT, custom_text4 TEXT, updated TEXT, vstamp INTEGER);
CREATE TABLE frm_detail (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  link_key TEXT, type INTEGER, sub_type INTEGER, active INTEGER, title TEXT, description TEXT,
  display_order INTEGER, setup_info TEXT, updated TEXT, section_text1 TEXT, section_text2 TEXT,
  section_text3 TEXT, section_text4 TEXT, section_text6 TEXT, section_text7 TEXT, section_text8 TEXT,
  section_flag1 INTEGER, section_flag8 INTEGER, text3 TEXT, text5 TEXT, vstamp INTEGER);
-- [show]
CREATE TABLE sup_mast (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, type INTEGER,
  sub_type INTEGER, status INTEGER, active INTEGER, title TEXT, description TEXT, display_order INTEGER,
  updated TEXT, create_date TEXT, onsite_batch TEXT, qty INTEGER, archive INTEGER,
  control_number INTEGER, eshowid INTEGER, user_editable INTEGER, custom_text1 TEXT, custom_text2 TEXT,
  custom_text3 TEXT, custom_text4 TEXT, custom_link1 TEXT, custom_date1 TEXT, custom_date2 TEXT,
  vstamp INTEGER);
CREATE TABLE inv_mast (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  type INTEGER, sub_type INTEGER, active INTEGER, title TEXT, session_code TEXT, ce_credits TEXT,
  flag_cancelled TEXT, display_order INTEGER, booth_no TEXT, group_key TEXT, net_code INTEGER,
  question_type INTEGER, custom_text2 TEXT, custom_text4 TEXT, custom_text7 TEXT, updated TEXT,
  vstamp INTEGER);
CREATE TABLE inv_detail (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  link_key TEXT, type INTEGER, sub_type INTEGER, status INTEGER, active INTEGER, title TEXT,
  description TEXT, display_order INTEGER, archive TEXT, promotion_code TEXT, custom_date1 TEXT,
  custom_date2 TEXT, custom_link1 TEXT, custom_link2 TEXT, custom_text6 TEXT, custom_flag1 INTEGER,
  custom_flag3 INTEGER, updated TEXT, vstamp INTEGER);
CREATE TABLE sur_detail (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  inv_dtl_key TEXT, net_code INTEGER, active INTEGER, title TEXT, description TEXT, updated TEXT,
  vstamp INTEGER);
CREATE TABLE alt_address (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  type INTEGER, sub_type INTEGER, active INTEGER, title TEXT, vstamp INTEGER);
CREATE TABLE sup_pick (key_id TEXT PRIMARY KEY, client_id TEXT, type INTEGER, value TEXT, title TEXT,
  vstamp INTEGER);
CREATE TABLE alerts (key_id TEXT PRIMARY KEY, show_id TEXT, type INTEGER, sub_type INTEGER,
  active INTEGER, create_date TEXT, description TEXT, vstamp INTEGER);
-- [user]
CREATE TABLE net_itinerary (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT,
  link_key TEXT, active INTEGER, type INTEGER, sub_type INTEGER, create_date TEXT, updated TEXT,
  status TEXT, description TEXT, title TEXT, start_date TEXT, end_date TEXT, user_id TEXT,
  confirmed INTEGER, vstamp INTEGER);
CREATE TABLE work_queue (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, title TEXT,
  description TEXT, type INTEGER, status INTEGER, active INTEGER, create_date TEXT, vstamp INTEGER);
CREATE TABLE activity (key_id TEXT PRIMARY KEY, active INTEGER, client_id TEXT, show_id TEXT,
  parent_key TEXT, create_date TEXT, type INTEGER, sub_type INTEGER, link_key TEXT, vstamp INTEGER);
CREATE TABLE con_mast (key_id TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, company_name TEXT,
  title TEXT, vstamp INTEGER);
CREATE TABLE scn_detail (key_id TEXT PRIMARY KEY, show_id TEXT, parent_key TEXT, session_id TEXT,
  active INTEGER, vstamp INTEGER);
CREATE TABLE master_detail (key_id TEXT PRIMARY KEY, client_id TEXT, parent_key TEXT, type INTEGER,
  sub_type INTEGER, active INTEGER, access_rights TEXT, vstamp INTEGER);
