/*
 * Plain holder for the forum's flags; loadForumInfo leaves a flag null when the server omits it.
 */
package com.wellaren.model.forum;

/**
 * A forum's flags, each "1" when set, as the forum server sends them.
 */
public class ForumInfo {
	public String registerEnabled;
	public String guestCanViewPeople;
	public String searchEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
	public String peopleHidden;
}
