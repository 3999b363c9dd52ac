/*
 * Holds the signed-in user's name, image, email and phone; only name and email can be read back,
 * and the other two are stored but never exposed.
 */
package com.prinodex.model;

import java.io.Serializable;

/**
 * The signed-in user.
 */
public class UserInfo implements Serializable {
    private final String name, image, email, phone;

    public UserInfo(String name, String image, String email, String phone) {
        this.name = name;
        this.image = image;
        this.email = email;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
