/*
 * Login response carrying a result code and message, an update flag, the user's status, optional
 * new-version details, system session data and chat account data. The nested NewVersion type is
 * also used by NewVersionBean, so changing it affects both responses.
 */
package com.zenbeno.model.bean;

public class LoginBean {
    /**
     * Public as well as exposed by getUpdate, so callers can read or write it directly.
     */
    public int update;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public OwnerStatusBean getUserStatus() {
        return userStatus;
    }

    public NewVersion getNewVersion() {
        return newVersion;
    }

    public int getUpdate() {
        return update;
    }

    private String code;
    private String message;
    private OwnerStatusBean userStatus;
    private NewVersion newVersion;

    public SysData getSysData() {
        return sysData;
    }


    public EasemobData getEasemobData() {
        return easemobData;
    }

    private SysData sysData;
    private EasemobData easemobData;

    /**
     * Groups the session id, app key, secret and user id that come back together from login.
     */
    public static class SysData {
        public String getSessionId() {
            return sessionId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getSecret() {
            return secret;
        }

        public String getUserId() {
            return userId;
        }

        private String sessionId;
        private String appKey;
        private String secret;
        private String userId;
    }

    /**
     * Chat account credentials plus a registration flag that is held as an int rather than a
     * boolean.
     */
    public static class EasemobData {

        private String easemobId;
        private String easemobPsw;
        private int isEasemobRegistered;
        private String mrOnion;

        public String getEasemobId() {
            return easemobId;
        }

        public String getEasemobPsw() {
            return easemobPsw;
        }

        public int getIsEasemobRegistered() {
            return isEasemobRegistered;
        }

        public String getMrOnion() {
            return mrOnion;
        }
    }

    /**
     * Version string, description and path of an available build, with no comparison logic here.
     */
    public static class NewVersion {

        private String version;
        private String versionDescribe;

        public String getVersion() {
            return version;
        }

        public String getVersionDescribe() {
            return versionDescribe;
        }

        public String getVersionPath() {
            return versionPath;
        }

        private String versionPath;

    }
}
