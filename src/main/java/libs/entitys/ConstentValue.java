/*
 * Collects string constants shared across the app: storage key names, four numeric id strings, and
 * names used as broadcast intent actions, plus one int flag. As interface fields, every member is
 * implicitly public, static and final, so none can be reassigned at run time.
 */
package libs.entitys;

public interface ConstentValue {
    //keys
    String UidService = "1000001";
    /**
     * These ids are kept as strings, so callers must compare them with equals rather than ==.
     */
    String UidSystem = "1000000";
    String UidPublic = "1000006";
    String UidDefault = "1000011";
    String LoginAccount = "LoginAccount";
    String InfoPwd = "InfoPwd";
    String LoginDay = "LoginDay";
    String RuleMark = "RuleMark";
    String NewsUnread = "NewsUnread";
    String RecentList = "RecentList";
    String CacheData = "s20pe21";

    String Local_INIT = "Local_INIT";

    String CITY = "city";
    String PROVINCE = "province";

    String AnnounceMsg="AnnounceMsg";

    String SetSound="SetSound";
    String SetNotice="SetNotice";

    String PUSH_STATUS = "PUSH_STATUS";

    String DesEdit = "DesEdit";
    String InfoEdit = "InfoEdit";
    String NoticePage = "NoticePage";
    String AlyGuide = "AlyGuide";
    String NotiCall = "NotiCall";
    String NotiTime = "NotiTime";
    String NotiList = "NotiList";
    String NotiWelcome = "NotiWelcome";
    String NoticeConfig = "NoticeConfig";

    String RULE_TIME = "RULE_TIME";
    String FeeGuide = "FeeGuide";

    String LOCALLIST = "LOCALLIST";
    String NEWLIST = "NEWLIST";
    String FIRSTLIST = "FIRSTLIST";
    String FIRST_TEMPTIME = "FIRST_TEMPTIME";
    String REGIST_TIME = "REGIST_TIME";

    String SendDefault = "SendDefault";
    String SendMark = "SendMark";

    /**
     * Although written without final, this is a compile-time constant like every other interface
     * field, so code that switches on it sees 9000.
     */
    public static int Flag_Logout = 9000;

    String PwdUold = "mo2021";

    //广播intent指令
    String Action_Install = "Action_Install";
    /**
     * Each action string here equals the name of its own constant, so two actions collide only if
     * two constants share a name.
     */
    String Action_Up = "Action_Up";
    String Action_VName = "Action_VName";
    String Action_VUrl = "Action_VUrl";
    String Action_Vedio = "Action_Vedio";
    String Action_Pay = "Action_Pay";
    String Action_Pay_Type = "Action_Pay_Type";
    String ActionLogout = "ActionLogout";
    String Action_Announce = "Action_Announce";
    String Action_Used = "Action_Used";
    String Action_Chat = "Action_Chat";
    String Action_AN = "Action_AN";
    String Action_AL = "Action_AL";
    String Action_Config = "Action_Config";

    String UpAct = "UpAct";
}
