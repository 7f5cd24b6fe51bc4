/*
 * Holds the signed-in user's profile and server-issued switches in one lazily created shared
 * instance, and writes key user fields through Hwj_AbSharedUtil so getLocalUserInfo can rebuild
 * them later. setUserInfo or getLocalUserInfo loads mInfo and passes its token to Hwj_HttpUtils.
 * setServerStatus and setPushStatus store server results that needUp, isPushOpen, isVedioOpen and
 * the other checks read later. Lollipops are counted as the entity value minus a local used
 * counter, which refreshUsed settles back into the entity.
 */
package libs.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_PushResult;
import libs.entitys.struct.Hwh_ServerResult;
import libs.nwork.Hwj_HttpUtils;
import libs.utils.Hwj_AbSharedUtil;
import libs.utils.SdcardUtil;

public class Hwh_UserModel {

    /**
     * Keys under which setUserInfo writes and getLocalUserInfo reads user fields. The gender key's
     * text does not match its field name, so both sides must go through these constants.
     */
    private final String UserID = "Self_UserID";
    private final String SvToken = "Self_Token";
    private final String UserPhone = "Self_UserPhone";
    private final String RcToken = "Self_RcToken";
    private final String UserGender = "Self_RcGender";
    private final String UserPid = "Self_UserPid";
    /**
     * Only the null check in getInstance is locked; no other field is guarded, so every caller
     * shares one mutable state.
     */
    private static Hwh_UserModel mInstance;
    private Hwg_UserEntity mInfo;
    /**
     * Set by setInfoReady. While it is true and mInfo is set, getLocalUserInfo skips storage
     * entirely.
     */
    private boolean mInfoReady = false;
    private String mPid = "";

    private Hwh_UserModel() {
    }

    /**
     * Lollipops used locally but not yet passed to mInfo.useLollipop. getLollipop subtracts it and
     * refreshUsed drains it.
     */
    private int mCacheUsed = 0;
    private Hwg_CacheData mHwgCacheData = null;
    // 广告数据
    private List<Hwg_InfoEntity> cacheList;
    private List<Hwg_InfoEntity> adList;
    /**
     * Cached gender, refreshed by setUserInfo and getGender. isVip branches on this value rather
     * than on mInfo.
     */
    private int mGender = 0;
    private Hwh_ServerResult sStatus;
    /**
     * 0 means always open, 1 means open outside the pushStart..pushStop hour window, and any other
     * value means closed. It stays closed until setPushStatus runs.
     */
    private int pushStatus = 2;
    private int pushStart = 0;
    private int pushStop = 0;
    private String pushUrl;
    private String pushPkg;
    private String pushName;
    private int paySupport = 0;
    private int vedioStatus = 0;
    private int picStatus = 0;
    private int notiStatus = 0;
    private int listStatus = 0;
    private int payPlatform = 0;
    private String orderUrl;

    public static Hwh_UserModel getInstance() {
        synchronized (Hwh_UserModel.class) {
            if (mInstance == null) {
                mInstance = new Hwh_UserModel();
            }
        }
        return mInstance;
    }

    public Hwg_UserEntity getUserInfo() {
        return mInfo;
    }

    /**
     * Null input is ignored. Each non-empty field is stored. An empty rc is filled from the stored
     * value, so a profile without it keeps the earlier one. Gender is always stored, even when it
     * is zero.
     */
    public void setUserInfo(Context context, Hwg_UserEntity pEntity) {
        if (pEntity != null) {
            mInfo = pEntity;
            if (!TextUtils.isEmpty(pEntity.getId())) {
                Hwj_AbSharedUtil.putString(context, UserID, pEntity.getId());
            }
            if (!TextUtils.isEmpty(pEntity.getToken())) {
                Hwj_HttpUtils.getmInstance().setToken(pEntity.getToken());
                Hwj_AbSharedUtil.putString(context, SvToken, pEntity.getToken());
            }
            if (!TextUtils.isEmpty(pEntity.getPhone())) {
                Hwj_AbSharedUtil.putString(context, UserPhone, pEntity.getPhone());
            }
            if (!TextUtils.isEmpty(pEntity.getRc())) {
                Hwj_AbSharedUtil.putString(context, RcToken, pEntity.getRc());
            } else {
                mInfo.setRc(Hwj_AbSharedUtil.getString(context, RcToken));
            }
            mGender = mInfo.getGender();
            Hwj_AbSharedUtil.putInt(context, UserGender, mGender);
        }
    }

    /**
     * Replaces the HTTP client token with a fixed literal and leaves mInfo and storage untouched.
     */
    public void setTmpToken() {
        Hwj_HttpUtils.getmInstance().setToken("YOUR_TMP_TOKEN");
    }

    public void setCacheList(List<Hwg_InfoEntity> list) {
        cacheList = list;
    }

    public List<Hwg_InfoEntity> getCacheList() {
        // Returns a copy, so callers cannot change the stored list, or null before setCacheList.
        return cacheList == null ? null : new ArrayList<>(cacheList);
    }

    public void setAdList(List<Hwg_InfoEntity> list) {
        adList = list;
    }

    public List<Hwg_InfoEntity> getAdList() {
        // Returns a copy, or null before setAdList.
        return adList == null ? null : new ArrayList<>(adList);
    }

    /**
     * Returns true at once when the user is marked ready and mInfo is loaded. Otherwise it
     * rebuilds mInfo from storage, but only if id, token and rc token are all non-empty. If any is
     * missing it returns false and leaves mInfo as it was.
     */
    public boolean getLocalUserInfo(Context context) {

        if (!mInfoReady || mInfo == null) {
            String userId = Hwj_AbSharedUtil.getString(context, UserID);
            String token = Hwj_AbSharedUtil.getString(context, SvToken);
            String rcToken = Hwj_AbSharedUtil.getString(context, RcToken);
            String pidHome = Hwj_AbSharedUtil.getString(context, UserPid);
            int gender = Hwj_AbSharedUtil.getInt(context, UserGender);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(rcToken)) {
                Hwj_HttpUtils.getmInstance().setToken(token);
                mInfo = new Hwg_UserEntity();
                mInfo.setId(userId);
                mInfo.setToken(token);
                mInfo.setRc(rcToken);
                mInfo.setGender(gender);
                if (!TextUtils.isEmpty(pidHome)) {
                    mInfo.setPid(pidHome);
                } else {
                    // A missing stored pid falls back to "50", the same value getDefaultRoom
                    // returns for users without VIP or lollipops.
                    mInfo.setPid("50");
                }
                // The flag stays false after a rebuild, so the next call reads storage again and
                // builds a new entity until setInfoReady(true) is called.
                mInfoReady = false;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public String getUid() {
        if (mInfo != null) {
            return mInfo.getId();
        } else {
            return "";
        }
    }

    /**
     * When the two differ, mInfo's gender wins and the cache is updated. Without mInfo, the last
     * cached gender is returned.
     */
    public int getGender() {
        if (mInfo != null && mInfo.getGender() != mGender) {
            mGender = mInfo.getGender();
        }
        return mGender;
    }
    /**
     * VIP or any remaining lollipops selects the user's pid, or "1000011" when that pid is empty;
     * otherwise the result is "50". mInfo is read directly here.
     */
    public String getDefaultRoom(){
        if (isVip() || getLollipop() > 0 || mInfo.getLollipop() > 0){
            if (TextUtils.isEmpty(mInfo.getPid())){
                return "1000011";
            }else{
                return mInfo.getPid();
            }
        }else{
            return "50";
        }
    }

    public String getRcToken() {
        if (mInfo != null) {
            return mInfo.getRc();
        } else {
            return "";
        }
    }
    public void setInfoReady(boolean ready) {
        mInfoReady = ready;
    }
    public boolean isInfoReady() {
        return mInfoReady;
    }

    public void logOut(Context context) {
        mPid = "";
        // The id must be read before mInfo is cleared. The clear must come before the put, or
        // "LoginAccount" would be wiped too. With no user loaded, the stored account is kept.
        String current = mInfo != null ? mInfo.getId() : Hwj_AbSharedUtil.getString(context, "LoginAccount");
        mInfo = null;
        mInfoReady = false;
        Hwj_AbSharedUtil.clear(context);
        if (!TextUtils.isEmpty(current)) {
            Hwj_AbSharedUtil.putString(context, "LoginAccount", current);
        }
    }

    public void setServerStatus(Hwh_ServerResult in) {
        sStatus = in;
    }

    public Hwh_ServerResult getUp() {
        return sStatus;
    }

    /**
     * False until setServerStatus supplies a non-null result.
     */
    public boolean severAvailable() {
        if (sStatus != null) {
            return sStatus.getStatus();
        }
        return false;
    }

    /**
     * True only when the server asks for an upgrade and the user is neither VIP nor holding
     * lollipops. With a user loaded, it also waits 12 hours (43200 seconds) past getRegist,
     * compared in seconds: a user registered at 1000 gets true from 44201.
     */
    public boolean needUp() {
        if (sStatus != null && sStatus.needUp() && !isVip() && getLollipop() <= 0) {
            if (mInfo != null) {
                long current = new Date().getTime() / 1000l;
                return current > (mInfo.getRegist() + 3600 * 12);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports true with no server status; otherwise it checks whether the package from getUpk is
     * installed.
     */
    public boolean upIn(Context context) {
        if (sStatus == null) {
            return true;
        } else {
            return SdcardUtil.isAppInstalled(context, sStatus.getUpk());
        }
    }

    /**
     * Copies every field at once, and in must not be null. Start and stop are compared with
     * Calendar.HOUR_OF_DAY by isPushOpen and isVedioOpen.
     */
    public void setPushStatus(Hwg_PushResult in) {
        pushStatus = in.getStatus();
        pushStart = in.getStartTime();
        pushStop = in.getStopTime();
        payPlatform = in.getPlatform();
        paySupport = in.getPaySupport();
        vedioStatus = in.getVedio();
        picStatus = in.getPicStatus();
        notiStatus = in.getNotiStatus();
        listStatus = in.getListStatus();
        pushUrl = in.getUrl();
        pushPkg = in.getPkg();
        pushName = in.getLabel();
        orderUrl = in.getOrl();
    }

    /**
     * Stored only for other code to read through getpListener; nothing here posts to it.
     */
    private Handler pListener;

    public void setProcessor(Handler handler) {
        pListener = handler;
    }

    public Handler getpListener() {
        return pListener;
    }

    /**
     * An empty or missing package name counts as installed.
     */
    public boolean pushIn(Context context) {
        if (TextUtils.isEmpty(pushPkg)) {
            return true;
        } else {
            return SdcardUtil.isAppInstalled(context, pushPkg);
        }
    }

    /**
     * True only when the file at getPushPath exists and is readable. Calling it also creates the
     * down folder if it is missing.
     */
    public boolean isFullDown(Context context) {
        File f = new File(getPushPath(context));
        return f.exists() && f.canRead();
    }

    /**
     * Uses the external cache when SdcardUtil allows it and the internal cache otherwise. The path
     * always ends in down/tmp.apk, so every download shares one file name.
     */
    public String getPushPath(Context context) {
        File cacheDir;
        if (SdcardUtil.isCanUseSD()) {
            cacheDir = new File(context.getExternalCacheDir(), "down");
        } else {
            cacheDir = new File(context.getCacheDir(), "down");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + File.separator + "tmp.apk";
    }

    public String getPushUrl() {
        return pushUrl;
    }
    public String getOrderUrl(){return orderUrl;}
    public String getPushName() {
        return pushName;
    }

    public int getPaySupport() {
        return paySupport;
    }

    public int getPayPlatform() {
        return payPlatform;
    }

    /**
     * Status 1 is closed during the inclusive hour window: with start 9 and stop 18, hour 12 gives
     * false and hour 20 gives true. If start is after stop, such as 22 and 6, no hour meets both
     * bounds, so it stays open all day.
     */
    public boolean isPushOpen() {
        boolean result;
        switch (pushStatus) {
            case 1:
                Calendar cal = Calendar.getInstance();
                int current = cal.get(Calendar.HOUR_OF_DAY);
                result = !(current <= pushStop && current >= pushStart);
                break;
            case 0:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Same rule as isPushOpen but keyed on vedioStatus, while the hour window is still
     * pushStart..pushStop.
     */
    public boolean isVedioOpen() {
        boolean result;
        switch (vedioStatus) {
            case 1:
                Calendar cal = Calendar.getInstance();
                int current = cal.get(Calendar.HOUR_OF_DAY);
                result = !(current <= pushStop && current >= pushStart);
                break;
            case 0:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean isNotiShow() {
        return notiStatus == 1;
    }

    public boolean isListShow() {
        return listStatus == 1;
    }

    /**
     * Pictures show when picStatus is 1, when push is closed at the current hour, or when the user
     * is VIP.
     */
    public boolean isPicShow() {
        if (picStatus == 1) {
            return true;
        }
        if (!isPushOpen()) {
            return true;
        }
        if (isVip()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With cached gender 1, VIP means level 999 or an expiry, in seconds, that is still in the
     * future. Any other gender requires auth_status 1 instead.
     */
    public boolean isVip() {
        if (mInfo == null) return false;
        switch (mGender) {
            case 1:
                if (mInfo.getVip_level() == 999) return true;
                return mInfo.getExpire() > 0 && mInfo.getExpire() > (System.currentTimeMillis() / 1000l);
            default:
                return mInfo.getAuth_status() == 1;
        }
    }

    /**
     * Remaining is the entity value minus local uses: 10 held with 3 used gives 7. A zero entity
     * value returns 0 instead of going negative.
     */
    public int getLollipop() {
        if (mInfo != null && mInfo.getLollipop() != 0) {
            return mInfo.getLollipop() - mCacheUsed;
        }
        return 0;
    }

    public int getUsed() {
        return mCacheUsed;
    }

    // 内部只会自增，不会减少
    public boolean userLollipop(boolean sum) {
        // Level 999 passes without using anything. Otherwise a use is allowed while the entity
        // count exceeds local uses. The counter grows only when sum is true, so false just checks.
        // mInfo must be set.
        if (mInfo.getVip_level() == 999) {
            return true;
        }
        if (mInfo.getLollipop() > mCacheUsed) {
            if (sum) {
                mCacheUsed = mCacheUsed + 1;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves at most number local uses into the entity. With 5 used and number 3, useLollipop(3)
     * leaves 2; with 2 used and number 3, only 2 are passed and the counter drops to 0.
     */
    public void refreshUsed(int number) {
        if (mCacheUsed > number) {
            mInfo.useLollipop(number);
            mCacheUsed -= number;
        } else {
            mInfo.useLollipop(mCacheUsed);
            mCacheUsed = 0;
        }
    }


    /**
     * Parsed once from the stored NoticeConfig JSON under the class lock. An empty value or a
     * parse failure leaves it null, so the next call tries again.
     */
    public Hwg_CacheData getCache(Context cont) {
        synchronized (Hwh_UserModel.class) {
            if (mHwgCacheData == null) {
                String values = Hwj_AbSharedUtil.getString(cont, "NoticeConfig");
                if (!TextUtils.isEmpty(values)) {
                    try {
                        mHwgCacheData = new Gson().fromJson(values, Hwg_CacheData.class);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return mHwgCacheData;
    }

    /**
     * Writes the in-memory cache back as JSON. With nothing loaded, Gson stores the text "null",
     * so getCache should run first.
     */
    public void refreshCache(Context cont) {
        String subValue = new Gson().toJson(mHwgCacheData);
        Hwj_AbSharedUtil.putString(cont, "NoticeConfig", subValue);
    }

}
