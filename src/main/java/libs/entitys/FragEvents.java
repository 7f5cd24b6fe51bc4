/*
 * Maps named events to int codes grouped by range (2000s basic, 2100s interaction, 3000s guide)
 * and back again.
 */
package libs.entitys;

public enum FragEvents {

    //基本。。。
    Flag_Task(2000), Flag_Data(2001), Flag_Info(2002), Flag_Photo(2003), Flag_Safe(2004),
    Flag_Set(2005), Flag_Msg(2006), Flag_Bind(2007), Flag_Pwd(2008), Flag_Feedback(2009),
    Flag_Duty(2010), Flag_About(2011), Flag_Online(2012), Flag_Active(2013), Flag_Rule(2014),
    Flag_Order(2015), FLag_Server(2016), Flag_Album(2017), Flag_Scan(2018), Flag_SECURITY(2019),

    //交互类。。。
    Action_Info(2100), Action_Bind(2101), Action_News(2102), Action_Data(2103),
    Action_Logout(2104), Action_Pay(2105), Action_VIP(2106), Action_CONNECT(2107),
    Action_CHECK_OK(2108), Action_CHECK_FAIL(2109), Action_WX_ORDER(2110),
    Action_ALY_ORDER(2111), Action_WX_H5(2112),Action_WX_OTHER(2113),

    //引导。。。
    HE_Next(3000), HE_Regist(3001);

    private int value = 0;

    private FragEvents(int value) {
        this.value = value;
    }

    public int getFlag() {
        return this.value;
    }

    /**
     * Scans values() linearly; every code is unique, so the first match is the only one. An
     * unknown code such as 9999 falls back to Flag_Task and cannot be told apart from a real 2000.
     */
    public static FragEvents setValue(int value) {
        for (FragEvents event : FragEvents.values()) {
            if (value == event.getFlag()) {
                return event;
            }
        }
        return FragEvents.Flag_Task;
    }
}
