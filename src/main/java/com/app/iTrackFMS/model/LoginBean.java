package com.app.iTrackFMS.model;

/**
 * A saved login. The password is blanked when "remember" was not ticked.
 */
public class LoginBean {
    public String username;
    public String password;

    public LoginBean(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The login suggestions show, and fill in, the username.
     */
    @Override
    public String toString() {
        return username;
    }
}
