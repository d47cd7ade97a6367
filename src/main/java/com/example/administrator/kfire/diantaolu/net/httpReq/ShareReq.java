/*
 * Carries three ints (an action code, a user id and a menu id) and sends them as name/value pairs.
 * The private fields have getters and setters, so callers can adjust any value before calling
 * getList.
 */
package com.example.administrator.kfire.diantaolu.net.httpReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareReq {
    private int action_code;
    private int user_id;
    private int menu_id;

    public ShareReq(int action_code, int user_id, int menu_id) {
        super();
        this.action_code = action_code;
        this.user_id = user_id;
        this.menu_id = menu_id;
    }

    /**
     * The list is built fresh from the current field values, in the order action_code, user_id,
     * menu_id, so calling setMenu_id(8) after construction makes the pair menu_id="8".
     */
    public List<NameValuePair> getList() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action_code", String
                .valueOf(this.action_code)));
        params.add(new BasicNameValuePair("user_id", String
                .valueOf(this.user_id)));
        params.add(new BasicNameValuePair("menu_id", String
                .valueOf(this.menu_id)));
        return params;
    }

    /**
     * The remaining members are plain accessors with no validation; any int, including zero or a
     * negative value, is accepted.
     */
    public int getAction_code() {
        return action_code;
    }

    public void setAction_code(int action_code) {
        this.action_code = action_code;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(int menu_id) {
        this.menu_id = menu_id;
    }

}
