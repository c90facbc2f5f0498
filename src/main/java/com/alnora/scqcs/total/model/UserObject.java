/*
 * Holds the logged-in user's profile fields, the user id and the pw token that each request
 * carries. RegisterActivity fills it from the register reply and hands it to MyApp.saveUserObject.
 * After construction only the user name and u_type can be changed.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

/**
 * 登录用户, 由 /tour/login 的返回构造 (status 130), 序列化保存在 cacheDir/u
 */
public class UserObject implements Serializable {

    /**
     * A fixed serial version keeps saved objects readable as long as the field list stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String user_name;
    private String user_address;
    private String user_email;
    private int country_code;
    private String user_phone;
    private String head;
    private int user_id;
    // MD5(phone + password), 每个请求都带上
    private String pw;
    // 1 = 手机号登录 (useMobileLogin), LoginActivity 构造后不再设置
    private int u_type = 1;

    /**
     * RegisterActivity passes pw already hashed. u_type is not a parameter, so it keeps its
     * default of 1.
     */
    public UserObject(String user_name, String user_address, String user_email, int country_code, String user_phone,
                      String head, int user_id, String pw) {
        this.user_name = user_name;
        this.user_address = user_address;
        this.user_email = user_email;
        this.country_code = country_code;
        this.user_phone = user_phone;
        this.head = head;
        this.user_id = user_id;
        this.pw = pw;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getPw() {
        return pw;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }
}
