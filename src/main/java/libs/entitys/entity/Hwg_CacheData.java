/*
 * Keeps a cache of person entries in three lists (list, ws, ms), a pool of greeting words and a
 * list of call entries, and answers lookups by id from them. Within this class only setNewItem
 * adds to list, taking one greeting from words each time; the other lists have no setters here.
 * Lookups build fresh UserInfo, Hwg_UserEntity or Hwg_InfoEntity objects, rewriting relative
 * avatars through Hwj_PicManager.getPicUrl, and return null when nothing matches.
 */
package libs.entitys.entity;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import libs.nwork.Hwj_PicManager;

public class Hwg_CacheData {

    /**
     * Shrinks by one for every user setNewItem adds; once empty, setNewItem adds no more users.
     */
    private List<String> words;
    private List<Item> list;
    private List<Item> ws;
    private List<Item> ms;
    private int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns ids in list order, or null rather than an empty list when list is unset, so callers
     * must check for null.
     */
    public List<String> getItems() {
        if (list != null) {
            List<String> users = new ArrayList<>();
            for (Item i : list) {
                users.add(i.item);
            }
            return users;
        }
        return null;
    }

    public boolean containUser(String id) {
        if (list != null && !TextUtils.isEmpty(id)) {
            for (Item i : list) {
                if (TextUtils.equals(i.item, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only entries with a non-empty avatar, so an id present with an empty avatar yields
     * null just like a missing id. An avatar not starting with "http" is replaced by the getPicUrl
     * form.
     */
    public UserInfo getUser(String id) {
        if (list != null && !TextUtils.isEmpty(id)) {
            for (Item i : list) {
                if (TextUtils.equals(i.item, id) && !TextUtils.isEmpty(i.avatar)) {
                    UserInfo user = new UserInfo(i.item, i.name, Uri.parse(i.avatar));
                    if (!i.avatar.startsWith("http")) {
                        user.setPortraitUri(Uri.parse(Hwj_PicManager.getPicUrl(i.avatar)));
                    }
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Searches list first and then ws. A match from ws always gets its portrait from getPicUrl,
     * even for http avatars, and carries no interest value.
     */
    public Hwg_UserEntity getUserEntity(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (list != null) {
                for (Item i : list) {
                    if (TextUtils.equals(i.item, id) && !TextUtils.isEmpty(i.avatar)) {
                        Hwg_UserEntity user = new Hwg_UserEntity();
                        user.setId(id);
                        user.setName(i.name);
                        user.setPortrait(i.avatar);
                        if (!i.avatar.startsWith("http")) {
                            user.setPortrait(Hwj_PicManager.getPicUrl(i.avatar));
                        }
                        user.setAge(i.age);
                        user.setHeight(i.height);
                        user.setInsterest(i.interest);
                        return user;
                    }
                }
            }
            if (ws != null) {
                for (Item i : ws) {
                    if (TextUtils.equals(i.item, id) && !TextUtils.isEmpty(i.avatar)) {
                        Hwg_UserEntity user = new Hwg_UserEntity();
                        user.setId(id);
                        user.setName(i.name);
                        user.setPortrait(i.avatar);
                        user.setPortrait(Hwj_PicManager.getPicUrl(i.avatar));
                        user.setAge(i.age);
                        user.setHeight(i.height);
                        return user;
                    }
                }
            }
        }
        return null;
    }

    public String getDes(String id) {
        if (list != null && !TextUtils.isEmpty(id)) {
            for (Item i : list) {
                if (TextUtils.equals(i.item, id)) {
                    return i.des;
                }
            }
        }
        return null;
    }

    /**
     * 增加用户，随机从待用数据中获取寒暄语
     */
    public void setNewItem(Hwg_InfoEntity entity) {
        // Because getUser ignores entries without an avatar, an id already in list with an empty
        // avatar counts as absent and can be added a second time.
        if (getUser(entity.getId()) == null) {
            if (words != null && words.size() > 0) {
                Item temp = new Item();
                temp.item = entity.getId();
                // The index is the current minute modulo the pool size: at minute 47 with 5 words,
                // 47 % 5 = 2 removes the third word.
                temp.des = words.remove(Calendar.getInstance().get(Calendar.MINUTE) % words.size());
                temp.name = entity.getName();
                temp.avatar = entity.getPortrait();
                temp.age = entity.getAge();
                temp.height = entity.getHeight();
                temp.interest = entity.getInsterest();
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(temp);
            }
        }
    }

    /**
     * Returns a name and url pair and removes it from call, or null when call is null or empty.
     * With exactly 8 or 7 entries the first one is taken, otherwise a random one: starting from 8,
     * the first two calls take index 0 and later ones pick at random from the remaining 6 or
     * fewer.
     */
    public String[] getCall() {
        if (call != null && call.size() > 0) {
            Vedio temp;
            if (call.size() == 8) {
                temp = call.remove(0);
            } else if (call.size() == 7) {
                temp = call.remove(0);
            } else {
                temp = call.remove(new Random().nextInt(call.size()));
            }
            return new String[]{temp.name, temp.url};
        }
        return null;
    }

    private List<Vedio> call;

    /**
     * Builds new copies on every call, with avatars always passed through getPicUrl; returns null
     * when ws is unset.
     */
    public List<Hwg_InfoEntity> getWl() {
        if (ws != null) {
            List<Hwg_InfoEntity> users = new ArrayList<>();
            for (Item i : ws) {
                Hwg_InfoEntity temp = new Hwg_InfoEntity();
                temp.setId(i.item);
                temp.setName(i.name);
                temp.setPortrait(Hwj_PicManager.getPicUrl(i.avatar));
                temp.setAge(i.age);
                temp.setHeight(i.height);
                users.add(temp);
            }
            return users;
        }
        return null;
    }

    public List<Hwg_InfoEntity> getMl() {
        if (ms != null) {
            List<Hwg_InfoEntity> users = new ArrayList<>();
            for (Item i : ms) {
                Hwg_InfoEntity temp = new Hwg_InfoEntity();
                temp.setId(i.item);
                temp.setName(i.name);
                temp.setPortrait(Hwj_PicManager.getPicUrl(i.avatar));
                temp.setAge(i.age);
                temp.setHeight(i.height);
                // Every entry from ms is marked with gender 1, while getWl leaves gender at its
                // default.
                temp.setGender(1);
                users.add(temp);
            }
            return users;
        }
        return null;
    }


    private class Item {
        String item;
        String des;
        String avatar;
        String name;
        /**
         * These initial values stand whenever an entry's fields are not assigned afterwards;
         * setNewItem overwrites all of them.
         */
        String age = "24";
        String interest = "";
        int height = 168;
    }

    private class Vedio {
        String url;
        String name;
    }

}
