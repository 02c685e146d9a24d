/*
 * Serializable user bean: id, account, display name, phone, password and a key string, all plain
 * Strings with no checks.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
    /**
     * Unlike the other Serializable beans here, this class declares no serialVersionUID. The JVM
     * therefore derives one from the class shape, and any change to the fields alters it.
     */
    private String id;
    private String account;
    private String username;
    private String phone;
    private String password;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
