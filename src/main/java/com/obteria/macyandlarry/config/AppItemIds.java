/*
 * Holds the numeric ids of app entries and translates small type codes into those ids. toAppId
 * covers codes 1 to 21 and 34 to 36. Every other value passes through unchanged, so an id that is
 * already an app id comes back as is.
 */
package com.obteria.macyandlarry.config;

public class AppItemIds {
    /**
     * App ids here lie between 4096 and 4153, well above the type codes toAppId accepts, so its
     * pass-through default never turns an app id into a different one.
     */
    public static final int syncLearningAppId = 4096;
    public static final int smartAssistantAppId = 4149;
    public static final int effectiveBoostAppId = 4140;
    public static final int microLessonAppId = 4141;
    public static final int extracurricularReadingAppId = 4101;
    public static final int timetableAppId = 4115;
    public static final int cameraShareAppId = 4134;
    public static final int wifiAppId = 4135;
    public static final int zhengzhouJournalAppId = 4118;

    public static final int examAppId = 4098;

    public static final int mistakeBookAppId = 4112;
    public static final int idiomDictAppId = 4142;
    public static final int onlineDictAppId = 4143;
    public static final int englishSyncAppId = 4104;
    public static final int parentFriendAppId = 4114;
    public static final int chatAppId = 4145;
    public static final int whyBooksAppId = 4146;

    public static final int teachingDesignAppId = 4106;
    public static final int classTeachingAppId = 4107;
    public static final int trainingAppId = 4108;
    public static final int teachingDiskAppId = 4109;
    public static final int teachingAnalysisAppId = 4120;

    public static final int chineseBoostAppId = 4137;
    public static final int mathBoostAppId = 4138;
    public static final int englishBoostAppId = 4139;
    public static final int journalAppId = 4117;
    public static final int spareAppIdA = 4110;
    public static final int spareAppIdA2 = 4111;
    public static final int spareAppIdB = 4122;
    public static final int spareAppIdC = 4123;
    public static final int spareAppIdD = 4124;
    public static final int spareAppIdE = 4131;
    public static final int spareAppIdF = 4132;
    public static final int spareAppIdG = 4133;
    public static final int spareAppIdJ = 4136;
    public static final int spareAppIdR = 4144;

    public static final int spareAppIdU = 4147;
    public static final int spareAppIdV = 4148;

    public static final int spareAppIdX = 4150;
    public static final int spareAppIdY = 4151;
    public static final int spareAppIdZ = 4152;
    public static final int spareAppIdAa = 4153;

    public static final int spareAppIdR2 = 4121;
    public static final int spareAppIdS = 4130;
    public static final int spareAppIdT = 4128;
    public static final int spareAppIdU2 = 4129;

    /**
     * These two values are small like type codes, so toAppId(spareTypeId) returns 4096 and
     * toAppId(spareTypeId2) returns 4149 rather than the value itself.
     */
    public static final int spareTypeId = 1;
    public static final int spareTypeId2 = 2;

    /**
     * No case in toAppId yields these ids, so it returns them only when they are passed in
     * directly.
     */
    public static final int spareAppIdD2 = 4100;
    public static final int spareAppIdF2 = 4102;
    public static final int spareAppIdG2 = 4103;
    public static final int spareAppIdI = 4105;
    public static final int spareAppIdK = 4113;


    // Maps a type code to its app id; other values are returned unchanged.
    public static int toAppId(int id) {
        // Worked example: toAppId(3) returns effectiveBoostAppId, 4140, while toAppId(4140) hits
        // the default and returns 4140.
        switch (id) {
            case 1:
                return syncLearningAppId;

            case 2:
                return smartAssistantAppId;

            case 3:
                return effectiveBoostAppId;

            case 4:
                return microLessonAppId;

            case 5:
                return extracurricularReadingAppId;

            case 6:
                return timetableAppId;

            case 7:
                return examAppId;

            case 8:
                return mistakeBookAppId;

            case 9:
                return idiomDictAppId;

            case 10:
                return onlineDictAppId;

            case 11:
                return englishSyncAppId;

            // Code 12 breaks the sequence of the surrounding cases and maps to spareAppIdY, 4151.
            case 12:
                return spareAppIdY;

            case 13:
                return teachingDesignAppId;

            case 14:
                return classTeachingAppId;

            case 15:
                return trainingAppId;

            case 16:
                return teachingDiskAppId;

            case 17:
                return teachingAnalysisAppId;

            case 18:
                return cameraShareAppId;

            case 19:
                return wifiAppId;

            case 20:
                return parentFriendAppId;

            case 21:
                return zhengzhouJournalAppId;

            // Codes 22 to 33 have no case, so toAppId(25) falls through to the default and returns
            // 25.
            case 34:
                return spareAppIdZ;

            case 35:
                return spareAppIdJ;

            case 36:
                return spareAppIdAa;

            // Because the input comes back instead of an error, callers may pass either a type
            // code or an app id.
            default:
                return id;
        }
    }
}
