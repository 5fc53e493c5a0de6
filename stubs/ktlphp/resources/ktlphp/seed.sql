INSERT INTO ktl_lists VALUES ('client', 41), ('order', 120);
INSERT INTO ktl_markets VALUES ('MKT001', 1, 'Nakasero Market', 'Nakasero', '0.3163', '32.5781', 'A'),
  ('MKT002', 1, 'Owino Market', 'Kisenyi', '0.3106', '32.5740', 'B'),
  ('MKT003', 2, 'Kalerwe Market', 'Kalerwe', '0.3570', '32.5712', 'B');
INSERT INTO ktl_products VALUES ('0001', 1, 'Tomatoes', 'Fresh red tomatoes', 'kg', 3500),
  ('0002', 1, 'Matooke', 'Green banana bunch', 'bunch', 25000),
  ('0003', 2, 'Beans', 'Dry beans', 'kg', 4200),
  ('0004', 2, 'Rice', 'Super rice', 'kg', 4500),
  ('0005', 3, 'Milk', 'Fresh milk', 'litre', 2000);
INSERT INTO ktl_images VALUES ('0001', 'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAlUlEQVR4XmNgQAPPrU21n1ia9j+1NL361NLsMwSbXgWJgeTQ1cPBGWNjVqDCKUD8B4j/48AguSkgtSiar2prswEl9mDRgAvvAemBGwAyFYsiQngKWDPIX0/xOxsX/gMOE2iAoUsShUF6Qc6/gi5BAr4CMuATFgli8SeqGECZFygORIqjkeKEBAIUJ2UQoCgzIQNSszMA5oDuqNNnSHYAAAAASUVORK5CYII='), ('0002', 'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAANUlEQVR4XmP4c9PE8+8N08dA/J9E/BiklwHIeIRFklj8CGQAuiBJeNSAUQOGkQGUZSZKszMAXjUFbg9eTXUAAAAASUVORK5CYII='), ('0003', 'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAk0lEQVR4XmNgQAPZvo7aub4O/bnejldzfRw/gzGIDRQDyaGrh4M0Y2NWoOIpQPwHiP/jwCC5KSC1KJobQkPZgBJ7sGjAhfeA9MANAJmKRREhPAWsGexn/M7Ghf+AwwQcYJiSxGGgXpDzr2BIEI+vgAz4hEWCWPyJKgZQ6AVKA5HiaKQ4IYEAxUkZBCjKTMiA1OwMACUOocwp6wahAAAAAElFTkSuQmCC');
INSERT INTO ktl_company VALUES (5, 2, 1, 50000, 10000, 20000);
INSERT INTO ktl_buyers VALUES ('BUY001', 1, '', 'Sarah', 'Nambi', '0772000101', 'sarah@buyers.example', 'Wandegeya', 'Wandegeya', '0.3350', '32.5700', 'MKT001'),
  ('BUY002', 1, '', 'Peter', 'Okello', '0772000102', 'peter@buyers.example', 'Kisenyi', 'Kisenyi', '0.3110', '32.5745', 'MKT002');
INSERT INTO ktl_carriers VALUES ('CRY001', 1, 'John', 'Mugisha', '0772000201', 'john@carriers.example', 'Kamwokya', 'Kamwokya', '0.3400', '32.5900', 'MKT001', 'UBA 123X', 'Motorcycle', 'Boda'),
  ('CRY002', 1, 'Grace', 'Achieng', '0772000202', 'grace@carriers.example', 'Ntinda', 'Ntinda', '0.3500', '32.6100', 'MKT002', 'UBB 456Y', 'Van', 'Van');
