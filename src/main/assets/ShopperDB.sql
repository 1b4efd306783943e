-- Schema of the ShopperDB asset that DataBaseHelper copies on first start (database version 3.7,
-- see VersioningStore.dbVersion): every table and column the stores read or write, including
-- the columns the upgrade steps in DataBaseHelper.upgradeDataBase add to older databases.
-- Build (from src/main/assets):
--   rm -f ShopperDB && sqlite3 ShopperDB < ShopperDB.sql
-- (or: python3 -c "import sqlite3; sqlite3.connect('ShopperDB').executescript(open('ShopperDB.sql').read())")
PRAGMA page_size = 1024;
PRAGMA user_version = 2;

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE ShopperList (
 listid NUMERIC PRIMARY KEY,
 name TEXT,
 locationId INTEGER,
 retailerId INTEGER,
 userId INTEGER,
 username TEXT,
 lastModified NUMERIC,
 lastLocalModified NUMERIC,
 dateCreated NUMERIC,
 absoluteListUserOrder INTEGER,
 associatedChecklistId INTEGER,
 itemCount INTEGER,
 uncheckedItemCount INTEGER,
 listType INTEGER,
 sharedState INTEGER,
 listUpdateType INTEGER,
 lastSyncDate NUMERIC,
 nextListName TEXT,
 remoteListID NUMERIC,
 storeId INTEGER,
 isManaged NUMERIC,
 listURL TEXT,
 sortOrder INTEGER,
 listOfSubscribers TEXT
);

CREATE TABLE ShopperListItem (
 listItemID INTEGER PRIMARY KEY AUTOINCREMENT,
 listID INTEGER,
 dateCreated NUMERIC,
 lastModified NUMERIC,
 absoluteUserOrder INTEGER,
 absoluteStoreOrder INTEGER,
 quantity NUMERIC,
 unitOfMeasure TEXT,
 productCatalogID NUMERIC,
 note TEXT,
 name TEXT,
 nextListName TEXT,
 price NUMERIC,
 isChecked NUMERIC,
 UPC TEXT,
 brandName TEXT,
 couponID TEXT,
 couponSourceID NUMERIC,
 couponType NUMERIC,
 couponValue NUMERIC,
 couponExpiration NUMERIC
);
CREATE UNIQUE INDEX list_items_unique ON ShopperListItem(listID, name);

CREATE TABLE ProductCatalog (
 catalogItemID INTEGER PRIMARY KEY,
 parentCatalogItemID INTEGER,
 itemName TEXT,
 isSection NUMERIC,
 itemPrice NUMERIC,
 UPC TEXT,
 brandName TEXT,
 isFavorite NUMERIC,
 itemPhotoId TEXT,
 itemRating INTEGER,
 itemNote TEXT,
 isDefaultCategory NUMERIC,
 unitOfMeasure TEXT,
 isDefaultPCItem NUMERIC DEFAULT 0
);

CREATE TABLE ProductCatalogOrder (
 productCatalogOrderID INTEGER PRIMARY KEY AUTOINCREMENT,
 catalogItemID INTEGER,
 orderNumber INTEGER,
 storeID INTEGER,
 isInvisible NUMERIC
);

CREATE TABLE ShopperStore (
 id INTEGER PRIMARY KEY AUTOINCREMENT,
 retailerID INTEGER,
 retailerName TEXT,
 storeID INTEGER,
 zipCode TEXT,
 storeAddress TEXT,
 city TEXT,
 state TEXT,
 phoneNumber TEXT,
 longitude REAL,
 latitude REAL,
 haveSpecialsAvailable INTEGER,
 storeName TEXT,
 distance REAL,
 retailPartnerId INTEGER,
 storeSource TEXT,
 storeSourceId TEXT,
 deletedStore INTEGER,
 defaultStore INTEGER,
 externalStoreSourceId TEXT,
 isUploaded NUMERIC,
 customCreated INTEGER,
 isMatched NUMERIC,
 originalLongitude REAL,
 originalLatitude REAL
);

CREATE TABLE StoreItemPrice (
 sip_id INTEGER PRIMARY KEY AUTOINCREMENT,
 storeID INTEGER,
 productCatalogID NUMERIC,
 price NUMERIC,
 tax INTEGER,
 taxRate NUMERIC,
 goodsTax NUMERIC,
 provincialTax NUMERIC,
 tax3 NUMERIC,
 tax4 NUMERIC
);

CREATE TABLE StoreAisle (
 storeAisleID INTEGER PRIMARY KEY AUTOINCREMENT,
 storeID INTEGER,
 aisleID INTEGER,
 parentID INTEGER,
 orderNo INTEGER
);

CREATE TABLE UnitOfMeasure (
 uomID INTEGER PRIMARY KEY,
 name TEXT,
 pluralName TEXT,
 isDefault NUMERIC
);

CREATE TABLE TransactionNum (
 transactionID INTEGER PRIMARY KEY AUTOINCREMENT,
 isListInsert NUMERIC
);

CREATE TABLE ListUpdate (
 transactionID INTEGER,
 listID INTEGER,
 name TEXT,
 listUpdateType INTEGER,
 retailerID INTEGER,
 locationID INTEGER,
 nextListName TEXT,
 lastModified NUMERIC
);

CREATE TABLE ItemTransaction (
 transactionID INTEGER,
 listID INTEGER,
 remoteListID NUMERIC,
 itemID INTEGER,
 itemTransactionType INTEGER,
 name TEXT,
 qty NUMERIC,
 unitOfMeasure TEXT,
 nextItemName TEXT,
 parentCategoryArray TEXT,
 isChecked NUMERIC,
 note TEXT,
 lastModified NUMERIC,
 absoluteUserOrder INTEGER,
 absoluteStoreOrder INTEGER,
 couponID TEXT,
 couponSourceID NUMERIC,
 couponType TEXT,
 couponValue NUMERIC,
 couponExpiration NUMERIC,
 upc TEXT,
 brandName TEXT,
 isManaged NUMERIC,
 listType NUMERIC,
 listURL TEXT
);

CREATE TABLE UsageProfile (
 UsageProfileID INTEGER PRIMARY KEY AUTOINCREMENT,
 startTime INTEGER,
 endTime INTEGER,
 inactivityPeriod INTEGER,
 appVersion TEXT,
 countLists INTEGER,
 countMinListItems INTEGER,
 countMaxListItems INTEGER,
 countSumListItems INTEGER,
 countTemplates INTEGER,
 countMinTemplateItems INTEGER,
 countMaxTemplateItems INTEGER,
 countSumTemplateItems INTEGER,
 countStores INTEGER,
 countStoreCoordinates INTEGER,
 countProductCatalogItems INTEGER,
 countProductCatalogGroups INTEGER,
 countProductCatalogTopLevelGroups INTEGER,
 hashID TEXT,
 model TEXT,
 systemVersion TEXT,
 systemName TEXT,
 language TEXT,
 region TEXT,
 timeZone TEXT,
 internetConnection TEXT
);

CREATE TABLE AdUsageReport (
 AdUsageReportID INTEGER PRIMARY KEY AUTOINCREMENT,
 ReportURL TEXT
);

-- The default catalog: the same aisles and items, with the same IDs, as ProductCatalog.xml.
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (-199, 0, 'Uncategorized', 1, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (1, 0, 'Produce', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (2, 1, 'Apples', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (3, 1, 'Bananas', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (4, 1, 'Carrots', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (5, 1, 'Lettuce', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (6, 1, 'Onions', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (7, 1, 'Tomatoes', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (8, 0, 'Dairy', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (9, 8, 'Butter', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (10, 8, 'Cheese', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (11, 8, 'Eggs', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (12, 8, 'Milk', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (13, 8, 'Yogurt', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (14, 0, 'Bakery', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (15, 14, 'Bagels', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (16, 14, 'Bread', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (17, 14, 'Muffins', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (18, 14, 'Tortillas', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (19, 0, 'Meats', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (20, 19, 'Bacon', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (21, 19, 'Chicken Breast', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (22, 19, 'Ground Beef', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (23, 19, 'Pork Chops', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (24, 0, 'Beverages', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (25, 24, 'Coffee', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (26, 24, 'Orange Juice', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (27, 24, 'Soda', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (28, 24, 'Tea', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (29, 24, 'Water', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (30, 0, 'Frozen Goods', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (31, 30, 'Frozen Peas', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (32, 30, 'Frozen Pizza', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (33, 30, 'Ice Cream', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (34, 0, 'Snacks', 1, 0, 0, -199, 1, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (35, 34, 'Chips', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (36, 34, 'Cookies', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (37, 34, 'Crackers', 0, 0, 0, -199, 0, 1);
INSERT INTO ProductCatalog (catalogItemID, parentCatalogItemID, itemName, isSection, itemPrice, isFavorite, itemRating, isDefaultCategory, isDefaultPCItem) VALUES (38, 34, 'Popcorn', 0, 0, 0, -199, 0, 1);

COMMIT;
