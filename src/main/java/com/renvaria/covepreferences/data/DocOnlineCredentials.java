package com.renvaria.covepreferences.data;

/** Telemedicine (DocOnline) sign-in data: token, AES key for the query and the login page. */
public class DocOnlineCredentials {
    private String authToken;
    private String encryptionKey;
    private String loginUrl;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getEncryptionKey() { return encryptionKey; }
    public void setEncryptionKey(String encryptionKey) { this.encryptionKey = encryptionKey; }
    public String getLoginUrl() { return loginUrl; }
    public void setLoginUrl(String loginUrl) { this.loginUrl = loginUrl; }
}
