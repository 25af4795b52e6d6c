/*
 * The signed-in member's id, name and optional avatar address.
 */
package com.wellaren.model.forum;

public class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
