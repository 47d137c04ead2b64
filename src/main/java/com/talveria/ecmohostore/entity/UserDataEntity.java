/*
 * Plain holder for the user fields returned by login. Each of its eight String fields has a getter
 * and a setter and stays null until set. The field names keep their underscores, as in agent4_id
 * and site_phone, so the accessor names have them too.
 */
package com.talveria.ecmohostore.entity;

/**
 * 登录返回的用户信息
 */
public class UserDataEntity {
    private String userName;
    private String userid;
    private String key;
    /**
     * Set through setAgent4_id and read through getAgent4_id; like every field here, it is not
     * checked or converted.
     */
    private String agent4_id;
    private String has_user;
    private String openid;
    private String unionid;
    private String site_phone;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAgent4_id() {
        return agent4_id;
    }

    public void setAgent4_id(String agent4_id) {
        this.agent4_id = agent4_id;
    }

    public String getHas_user() {
        return has_user;
    }

    public void setHas_user(String has_user) {
        this.has_user = has_user;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getSite_phone() {
        return site_phone;
    }

    public void setSite_phone(String site_phone) {
        this.site_phone = site_phone;
    }
}
