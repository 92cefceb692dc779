/*
 * User record built by loadUserInfo; only avatarUrl may be null.
 */
package com.wellaren.model.forum;

public class ForumUser {
	public long id;
	public String name;
	public String avatarUrl;
}
