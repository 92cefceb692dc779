/*
 * Boxed Long fields, so an absent figure stays null rather than zero.
 */
package com.wellaren.model.forum;

/**
 * Forum figures; a figure the server does not give is null.
 */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
