/*
 * The site flags exactly as the server sent them, kept as strings; a flag the server omits stays
 * null.
 */
package com.wellaren.model.forum;

/**
 * The forum site's settings: each flag "1" when on, "0" when off.
 */
public class ForumConfig {
    public String signUpEnabled;
    public String peopleEnabled;
    public String guestSearchEnabled;
    public String guestAccessEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
}
