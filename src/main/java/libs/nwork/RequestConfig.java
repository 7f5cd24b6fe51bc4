/*
 * Collects the endpoint addresses as interface constants, which are static and fixed once the
 * interface is initialized, so the fjtljy.server property must be set before first use. Entries
 * ending in "/" or "=" expect the caller to append an id or channel. Entries with two %s are
 * String.format templates taking channel, then version.
 */
package libs.nwork;

/**
 * 请求的接口！路径！
 */
public interface RequestConfig {

	/**
	 * Local server, from the system property fjtljy.server (e.g. "http://localhost:8080"). When set,
	 * every request, the media base and the Qiniu upload host go there; when unset the hosts stay.
	 */
	String Url_Local = System.getProperty("fjtljy.server");

	/**
	 * All API paths derive from this base; with Url_Local set, the host is swapped at request time
	 * by the Hwj_HttpUtils interceptor, not here.
	 */
	String Url_Main_V1 = "https://api.service.example/api/v1/";

	String Url_Config = Url_Main_V1 + "other/push/config?channel=%s&version=%s"; //获取配置！

	String Url_Ads_G = Url_Main_V1 + "home/u/recommend";//广告
	String Url_Server = Url_Main_V1 + "other/addition/info?channel="; //aboutMe

	///----user
	String Url_Login = Url_Main_V1 + "user/login";
	String Url_Code = Url_Main_V1 + "user/send/msg";
	String Url_Phone = Url_Main_V1 + "user/phone/login";
	String Url_Check_P = Url_Main_V1 + "user/use/lollipop";

	String Url_Regist = Url_Main_V1 + "user/register";
	String Url_Bind = Url_Main_V1 + "user/bind/phone";
	String Url_Info_G = Url_Main_V1 + "user/info/";

	String Url_Show_G = Url_Main_V1 + "user/show/status";
	String Url_Info_M = Url_Main_V1 + "user/info/modify";
	String Url_Pwd_C = Url_Main_V1 + "user/info/modify/password";
	String Url_Guide_G = Url_Main_V1 + "user/recommend";
	String Url_Gift_B = Url_Main_V1 + "user/red-packet";
	String Url_Reset = Url_Main_V1 + "user/reset/pwd";
	String Url_Delete = Url_Main_V1 + "user/destroy";

	String Url_Real_B = Url_Main_V1 + "user/real/info";
	String Url_Home_G = Url_Main_V1 + "home/index?channel=%s&version=%s";

	String Url_Like = Url_Main_V1 + "topic/praise/";
	String Url_Topic_List = Url_Main_V1 + "topic/recommend" + "?channel=%s&version=%s";
	String Url_Photos_G = Url_Main_V1 + "topic/user/list/";
	String Url_Topic_New = Url_Main_V1 + "topic/new";

	String Url_Pay_P = Url_Main_V1 + "commodity/pay";
	//支付宝 订单生成
	String Url_Pay_N = Url_Main_V1 + "commodity/pay_v2";

	String Url_Pay_O = Url_Main_V1 + "commodity/pay_v3";

	String Url_Check_G = Url_Main_V1 + "pay/result/";//{channel}{outTradeNo}/{subject}

	///----http://img.media.example/u/keyid
	String Url_Media = Url_Local != null ? Url_Local.replaceFirst("/*$", "/") : "http://img.media.example/"; //ImageLoad
	String Url_PicToken_Get = Url_Main_V1 + "qiniu/token"; //七牛token！
}
