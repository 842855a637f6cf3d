package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One alarm number row: the number, its type text and the data point key it is stored under.
 */
public class PhoneNumBean implements Serializable {
    private String phone;
    private String type;
    private String jsonKey;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJsonKey() {
        return jsonKey;
    }

    public void setJsonKey(String jsonKey) {
        this.jsonKey = jsonKey;
    }
}
