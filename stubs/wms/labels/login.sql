-- Labels of the login and about screens (sent through GetWhenNotLoginedIn, before a login).

-- label: SDI_ClientError
-- [imei, server URL, "WOS_Android", app version, crash text, file name yyyyMMddHHmmssSSS] (LoginActivity.sendCrashLog)
INSERT INTO ClientError (IMEI, ServerURL, ClientType, ClientVersion, ErrorText, FileName) VALUES (?, ?, ?, ?, ?, ?);

-- label: SDI_AdviceSubmit
-- ["imei", server URL, "Android_BDS", app version, text] (AdviceActivity)
INSERT INTO Advice (IMEI, ServerURL, ClientType, ClientVersion, Content) VALUES (?, ?, ?, ?, ?);
SELECT 'Thank you for your advice' AS Msg;
