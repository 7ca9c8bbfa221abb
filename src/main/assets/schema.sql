CREATE TABLE ITX_Application (_id INTEGER PRIMARY KEY, ITX_cName TEXT);
INSERT INTO ITX_Application VALUES (1, 'Mobility');

CREATE TABLE ITX_Configuration (_id INTEGER PRIMARY KEY AUTOINCREMENT, ITX_cSetting TEXT, ITX_cValue TEXT);

-- "application" and "menu" are dated early enough that the first summary brings everything
CREATE TABLE ITX_UpdateStatus (_id TEXT PRIMARY KEY, ITX_nItemsNumber INTEGER, ITX_dLastUpdate TEXT, ITX_dNextUpdate TEXT);
INSERT INTO ITX_UpdateStatus VALUES ('application', 0, '2000-01-01 00:00:00 +0000', '2000-01-01 00:00:00 +0000');
INSERT INTO ITX_UpdateStatus VALUES ('menu', 0, '2000-01-01 00:00:00 +0000', '2000-01-01 00:00:00 +0000');

CREATE TABLE ITX_ApplicationInfo (_id INTEGER PRIMARY KEY, ITX_lApplicationID INTEGER, ITX_lLogoResourceID INTEGER,
    ITX_lHomeImageResourceID INTEGER, ITX_tAbout TEXT, ITX_cStatus TEXT, ITX_cMoreUrl TEXT, ITX_dUpdated TEXT);

CREATE TABLE ITX_Menus (_id INTEGER PRIMARY KEY, ITX_lApplicationID INTEGER, ITX_lMenuIconID INTEGER, ITX_cTitle TEXT,
    ITX_cCaption TEXT, ITX_cContentTypeID TEXT, ITX_lDisplayOrder INTEGER, ITX_dUpdated TEXT);

CREATE TABLE ITX_MenuIcons (_id INTEGER PRIMARY KEY, ITX_bIcon BLOB, ITX_dUpdated TEXT);

CREATE TABLE ITX_Resources (_id INTEGER PRIMARY KEY, ITX_cMimeType TEXT, ITX_bData BLOB, ITX_dUpdated TEXT);

CREATE TABLE ITX_UsageLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, ITX_dEventDate TEXT, ITX_cEvent TEXT, ITX_lItemID TEXT,
    ITX_cItemTitle TEXT, ITX_lAppID TEXT);

CREATE TABLE ITX_MailingList (_id INTEGER PRIMARY KEY AUTOINCREMENT, ITX_lApplicationID TEXT, ITX_cPhoneID TEXT,
    ITX_cFirstName TEXT, ITX_cLastName TEXT, ITX_cEmail TEXT, ITX_dCreated TEXT);

CREATE TABLE ITX_News (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_PhotoResourceID INTEGER, ITX_cTitle TEXT,
    ITX_dReleaseDate TEXT, ITX_tSummary TEXT, ITX_tNewsText TEXT, ITX_cMoreUrl TEXT, ITX_cStatus TEXT, ITX_dUpdated TEXT,
    ITX_cSource TEXT);

CREATE TABLE ITX_Events (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_cTitle TEXT, ITX_tEventText TEXT, ITX_dEventDate TEXT,
    ITX_cLocationCity TEXT, ITX_cLocationState TEXT, ITX_cLocationVenue TEXT, ITX_cLocationUrl TEXT,
    ITX_lLocationImageResourceID INTEGER, ITX_lPhotoResourceID INTEGER, ITX_cMoreUrl TEXT, ITX_cStatus TEXT,
    ITX_lMenuID INTEGER, ITX_cSource TEXT, ITX_dUpdated TEXT);

CREATE TABLE ITX_Photos (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_PhotoResourceID INTEGER,
    ITX_cTitle TEXT, ITX_cDescription TEXT, ITX_cStatus TEXT, ITX_lDisplayOrder INTEGER, ITX_dUpdated TEXT);

CREATE TABLE ITX_Attachments (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_AttachmentResourceID INTEGER,
    ITX_cTitle TEXT, ITX_cDescription TEXT, ITX_cAttachmentUrl TEXT, ITX_cStatus TEXT, ITX_dblDisplayOrder REAL,
    ITX_dUpdated TEXT);

CREATE TABLE ITX_Links (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_cTitle TEXT, ITX_cURL TEXT,
    ITX_cType TEXT, ITX_cStatus TEXT, ITX_lDisplayOrder INTEGER, ITX_dUpdated TEXT);

CREATE TABLE ITX_Bios (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_cTitle TEXT, ITX_cDescription TEXT,
    ITX_lPhotoResourceID INTEGER, ITX_cWebUrl TEXT, ITX_cEmailUrl TEXT, ITX_cPhoneUrl TEXT, ITX_cStatus TEXT,
    ITX_lMenuID INTEGER, ITX_lDisplayOrder INTEGER, ITX_dUpdated TEXT);

CREATE TABLE ITX_Videos (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_lImageResourceID INTEGER,
    ITX_cTitle TEXT, ITX_cDescription TEXT, ITX_cURL TEXT, ITX_cPreviewURL TEXT, ITX_cStatus TEXT,
    ITX_lDisplayOrder INTEGER, ITX_dUpdated TEXT);

CREATE TABLE ITX_Albums (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_CoverImageResourceID INTEGER,
    ITX_cTitle TEXT, ITX_cDescription TEXT, ITX_cStatus TEXT, ITX_lDisplayOrder INTEGER, ITX_cDownloadURL TEXT,
    ITX_dReleased TEXT, ITX_dUpdated TEXT);

CREATE TABLE ITX_Audio (_id INTEGER PRIMARY KEY, ITX_cUID TEXT, ITX_lMenuID INTEGER, ITX_lAlbumID INTEGER,
    ITX_lPreviewTrackResourceID INTEGER, ITX_cTitle TEXT, ITX_cDescription TEXT, ITX_tAudioText TEXT,
    ITX_cDownloadUrl TEXT, ITX_cStatus TEXT, ITX_lDisplayOrder INTEGER, ITX_dUpdated TEXT);
