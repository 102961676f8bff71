package com.calrira.android.eventbus;

import com.calrira.android.models.User;

/**
 * The saved user was written again.
 */
public class UserUpdated {

    private final User user;

    public UserUpdated(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
