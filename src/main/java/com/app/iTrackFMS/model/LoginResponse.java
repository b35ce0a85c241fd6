/*
 * Holds the result of a login: the user's identity and image, the auth token, the last login time,
 * the company, and three feature switches. Every value is set once by the constructor and read
 * directly from the public fields.
 */
package com.app.iTrackFMS.model;

public class LoginResponse {
    public String id;
    public String name;
    public String username;
    public String nickname;
    public String imageUrl;
    public String authToken;
    /**
     * The last login is a long number, unlike the other values, which are text or switches.
     */
    public long lastLogin;
    public String company_id;
    public String company_name;
    public String company_imageUrl;

    /**
     * Each of these three switches is stored exactly as the constructor receives it, with no
     * default applied.
     */
    public boolean enableReport;
    public boolean enableWaybill;
    public boolean minimizeApp;

    public LoginResponse(String id, String name, String username, String nickname, String imageUrl, String authToken, long lastLogin,
                         String company_id, String company_name, String company_imageUrl, boolean enableReport, boolean enableWaybill, boolean minimizeApp) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.nickname = nickname;
        this.imageUrl = imageUrl;
        this.authToken = authToken;
        this.lastLogin = lastLogin;
        this.company_id = company_id;
        this.company_name = company_name;
        this.company_imageUrl = company_imageUrl;
        this.enableReport = enableReport;
        this.enableWaybill = enableWaybill;
        this.minimizeApp = minimizeApp;
    }
}
