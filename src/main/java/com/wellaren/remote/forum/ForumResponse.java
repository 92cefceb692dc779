/*
 * The data field stays null unless the server reported success.
 */
package com.wellaren.remote.forum;

/**
 * A forum server answer: success, the server's message and the data it carries.
 */
public class ForumResponse<T> {
	public boolean success;
	public String message;
	public T data;
}
