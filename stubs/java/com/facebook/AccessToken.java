// Stand-in for the Facebook SDK's AccessToken: the token a login hands out, carrying the
// account (id, name, e-mail) it was issued for, which GraphRequest's /me answers with.
package com.facebook;

public class AccessToken {

    final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
