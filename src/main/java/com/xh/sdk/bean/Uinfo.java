/*
 * Plain user-profile model with getters and setters plus a JSON round trip. toJson writes seven of
 * the eight fields, leaving out uid, and turns null or empty values into empty strings so every
 * key is present. parseUinfo builds a fresh object from JSON text, copying only the keys that
 * appear and returning null when the text cannot be parsed.
 */
package com.xh.sdk.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Uinfo {
    public String uid;
    public String uname;
    public String vname;
    public String bind_info;
    public String wechat;
    public String birth;
    public String mobile;
    public String password;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getBind_info() {
        return bind_info;
    }

    public void setBind_info(String bind_info) {
        this.bind_info = bind_info;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Lists every field except uid, in an order that differs from the declarations.
        return "Uinfo{" +
                "uname='" + uname + '\'' +
                ", password='" + password + '\'' +
                ", vname='" + vname + '\'' +
                ", bind_info='" + bind_info + '\'' +
                ", wechat='" + wechat + '\'' +
                ", birth='" + birth + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }

    /**
     * Example: uname "abc" with all else null yields {"uname":"abc","vname":"",...,"password":""}.
     * Because uid is never written, passing this back through parseUinfo leaves uid null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Mapping empty to "" matters because org.json's put with a null value removes the key
            // instead of storing it.
            jsonObject.put("uname", TextUtils.isEmpty(this.uname) ? "" : this.uname);
            jsonObject.put("vname", TextUtils.isEmpty(this.vname) ? "" : this.vname);
            jsonObject.put("bind_info", TextUtils.isEmpty(this.bind_info) ? "" : this.bind_info);
            jsonObject.put("wechat", TextUtils.isEmpty(this.wechat) ? "" : this.wechat);
            jsonObject.put("birth", TextUtils.isEmpty(this.birth) ? "" : this.birth);
            jsonObject.put("mobile", TextUtils.isEmpty(this.mobile) ? "" : this.mobile);
            jsonObject.put("password", TextUtils.isEmpty(this.password) ? "" : this.password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Does not read or change the receiver; the result is a new object, so any instance can serve
     * as the parser.
     */
    public Uinfo parseUinfo(String json) {
        Uinfo userInfo = new Uinfo();
        JSONObject jsonObject;
        try {
            // Malformed text throws here, which sends control to the catch and a null return;
            // callers must check for null.
            jsonObject = new JSONObject(json);
            if (jsonObject.has("uid")) {
                // getString coerces non-string values, so a numeric uid such as 123 arrives as
                // "123"; absent keys leave fields null.
                userInfo.setUid(jsonObject.getString("uid"));
            }
            if (jsonObject.has("uname")) {
                userInfo.setUname(jsonObject.getString("uname"));
            }
            if (jsonObject.has("vname")) {
                userInfo.setVname(jsonObject.getString("vname"));
            }
            if (jsonObject.has("bind_info")) {
                userInfo.setBind_info(jsonObject.getString("bind_info"));
            }
            if (jsonObject.has("mobile")) {
                userInfo.setMobile(jsonObject.getString("mobile"));
            }
            if (jsonObject.has("wechat")) {
                userInfo.setWechat(jsonObject.getString("wechat"));
            }
            if (jsonObject.has("birth")) {
                userInfo.setBirth(jsonObject.getString("birth"));
            }
            if (jsonObject.has("password")) {
                userInfo.setPassword(jsonObject.getString("password"));
            }
            return userInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
