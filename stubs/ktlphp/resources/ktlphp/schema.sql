CREATE TABLE ktl_lists (lst_name VARCHAR(20) PRIMARY KEY, lst_number INT NOT NULL);
CREATE TABLE ktl_markets (mkt_number VARCHAR(20) PRIMARY KEY, mkt_category INT, mkt_name VARCHAR(80) NOT NULL,
  mkt_locality VARCHAR(80), mkt_latitude VARCHAR(20), mkt_longitude VARCHAR(20), mkt_grade VARCHAR(10));
CREATE TABLE ktl_clients (clt_number VARCHAR(30) PRIMARY KEY, clt_category INT, clt_fname VARCHAR(60) NOT NULL,
  clt_lname VARCHAR(60) NOT NULL, clt_imeinumber VARCHAR(40), clt_cellphoneno VARCHAR(20) NOT NULL, clt_mmoneyphone VARCHAR(20),
  clt_altcellphoneno VARCHAR(20), clt_email VARCHAR(80), clt_residence VARCHAR(80), clt_locality VARCHAR(80),
  clt_latitude VARCHAR(20), clt_longitude VARCHAR(20), mkt_number VARCHAR(20), clt_rcvcellphoneno VARCHAR(20),
  clt_rcvnames VARCHAR(80), clt_rcvresidence VARCHAR(80), clt_rcvlocality VARCHAR(80), clt_rcvlatitude VARCHAR(20),
  clt_rcvlongitude VARCHAR(20), clt_royaltybal DOUBLE DEFAULT 0, clt_status VARCHAR(40));
CREATE TABLE ktl_products (prd_number VARCHAR(20) PRIMARY KEY, prd_category INT, prd_name VARCHAR(80) NOT NULL,
  prd_desc VARCHAR(200), prd_measure VARCHAR(40), prd_price DOUBLE NOT NULL);
CREATE TABLE ktl_images (img_number VARCHAR(20) PRIMARY KEY REFERENCES ktl_products (prd_number), img_image CLOB NOT NULL);
CREATE TABLE ktl_company (coy_servicepct DOUBLE, coy_penaltypct DOUBLE, coy_royaltypct DOUBLE, coy_royalminstart DOUBLE,
  coy_royalminpay DOUBLE, coy_orderminmvalue DOUBLE);
CREATE TABLE ktl_buyers (buy_number VARCHAR(20) PRIMARY KEY, buy_category INT, buy_imeinumber VARCHAR(40), buy_fname VARCHAR(60),
  buy_lname VARCHAR(60), buy_cellphoneno VARCHAR(20), buy_email VARCHAR(80), buy_residence VARCHAR(80), buy_locality VARCHAR(80),
  buy_latitude VARCHAR(20), buy_longitude VARCHAR(20), mkt_number VARCHAR(20));
CREATE TABLE ktl_carriers (cry_number VARCHAR(20) PRIMARY KEY, cry_category INT, cry_fname VARCHAR(60), cry_lname VARCHAR(60),
  cry_cellphoneno VARCHAR(20), cry_email VARCHAR(80), cry_residence VARCHAR(80), cry_locality VARCHAR(80), cry_latitude VARCHAR(20),
  cry_longitude VARCHAR(20), mkt_number VARCHAR(20), cry_vehicleno VARCHAR(20), cry_vehicledesc VARCHAR(80), cry_group VARCHAR(20));
CREATE TABLE ktl_orders (ord_number VARCHAR(30) PRIMARY KEY, ord_category INT, clt_number VARCHAR(30) NOT NULL, mkt_number VARCHAR(20),
  buy_number VARCHAR(20), cry_number VARCHAR(20), ord_date DATE, ord_desc VARCHAR(200), ord_paymethod VARCHAR(10),
  ord_paystatus VARCHAR(40), ord_rcvnames VARCHAR(80), ord_rcvcellphoneno VARCHAR(20), ord_rcvlocality VARCHAR(80),
  ord_rcvresidence VARCHAR(80), ord_rcvlatitude VARCHAR(20), ord_rcvlongitude VARCHAR(20), ord_items INT, ord_amount DOUBLE,
  ord_usedroyaltyamt DOUBLE, ord_service DOUBLE, ord_servicepct DOUBLE, ord_total DOUBLE, ord_currentstatus VARCHAR(4));
CREATE TABLE ktl_trnorders AS SELECT * FROM ktl_orders WITH NO DATA;
CREATE TABLE ktl_orddetails (ord_number VARCHAR(30) NOT NULL, prd_number VARCHAR(20) NOT NULL, prd_name VARCHAR(80),
  prd_qty INT NOT NULL, prd_price DOUBLE NOT NULL);
CREATE TABLE ktl_mmpayments (mm_ref VARCHAR(20) PRIMARY KEY, clt_number VARCHAR(30), mm_amount DOUBLE, ord_number VARCHAR(30),
  mm_status VARCHAR(20) DEFAULT 'PENDING');
