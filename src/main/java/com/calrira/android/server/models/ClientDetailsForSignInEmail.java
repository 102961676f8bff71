package com.calrira.android.server.models;

/**
 * Request body of an email signup. birthday is "dd/mm/yyyy" and gender "male" or "female".
 */
public class ClientDetailsForSignInEmail {
    private String username;
    private String email;
    private String birthday;
    private String gender;
    private String password;

    public ClientDetailsForSignInEmail(String username, String email, String birthday, String gender, String password) {
        this.username = username;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }
}
