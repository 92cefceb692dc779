/*
 * Per-module account state filled in by ForumSessionManager, with feature checks that read the
 * forum's flags.
 */
package com.wellaren.model.forum;

/**
 * One forum module's account: the forum's info and the signed-in user, each null until loaded.
 */
public class ForumAccount {
	public final long moduleId;
	public ForumInfo forumInfo;
	public ForumUser user;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canSearch() {
		// False when the info is not loaded, or when the flag is null or anything other than "1",
		// such as "0".
		return forumInfo != null && "1".equals(forumInfo.searchEnabled);
	}

	public boolean canMessage() {
		return forumInfo != null && "1".equals(forumInfo.messagesEnabled);
	}

	public boolean canConverse() {
		return forumInfo != null && "1".equals(forumInfo.conversationsEnabled);
	}

	public boolean hidesPeople() {
		return forumInfo != null && "1".equals(forumInfo.peopleHidden);
	}
}
