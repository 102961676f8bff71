package com.calrira.android.server.models;

/**
 * Request body with the profile values Facebook gave, each "" when Facebook had none.
 */
public class ClientDetailsForSignInFacebook {
    private String name;
    private String email;
    private String birthday;
    private String gender;

    public ClientDetailsForSignInFacebook(String name, String email, String birthday, String gender) {
        this.name = name;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
    }
}
