/*
 * Six optional counts, boxed so that a count the server omits can stay null.
 */
package com.wellaren.model.forum;

/**
 * The forum's counts; a count the server doesn't give stays null.
 */
public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
