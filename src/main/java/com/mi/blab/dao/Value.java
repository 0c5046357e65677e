package com.mi.blab.dao;

import com.mi.blab.DAO;

/**
 * A stored key/value setting, such as "auth_token".
 */
public class Value {

    private String key;
    private String value;

    public Value() {
    }

    public Value(String key) {
        this.key = key;
    }

    public Value(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * daoSession may be null (API reads the token from the super constructor, before it sets its
     * session); the shared session is used then.
     */
    public static String get(DaoSession daoSession, String key) {
        Value v = (daoSession != null ? daoSession : DAO.getInstance()).getValueDao().load(key);
        return v == null ? null : v.getValue();
    }

    public static void put(String key, String value) {
        DAO.getInstance().getValueDao().insertOrReplace(new Value(key, value));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
