package libs.entitys.struct;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.imlib.model.UserInfo;

/**
 * Gson serializes this object, so the field names are the JSON keys. Renaming a field changes the
 * payload.
 */
public class ExtraInfo {

    public String type = "";
    public String id;
    public String name;
    public String avatar;

    public ExtraInfo(UserInfo userInfo) {
        id = userInfo.getUserId();
        name = userInfo.getName();
        // avatar stays null when the user has no portrait URI.
        if (userInfo.getPortraitUri() != null) {
            avatar = userInfo.getPortraitUri().toString();
        }
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
    public UserInfo getUseInfo() {
        UserInfo userInfo = new UserInfo(id, name, null);
        // A null or empty avatar leaves the portrait unset.
        if (!TextUtils.isEmpty(avatar)) {
            userInfo.setPortraitUri(Uri.parse(avatar));
        }
        return userInfo;
    }

    public String getPayType() {
        return type;
    }
}
