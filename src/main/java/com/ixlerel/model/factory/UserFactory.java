/*
 * Process-wide cache that keeps one User per id, so every parse of the same id returns and updates
 * a single shared instance.
 */
package com.ixlerel.model.factory;

import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.User;

import java.util.HashMap;
import java.util.Map;

public class UserFactory {
	private static final Map<Long,User> cache = new HashMap<Long,User>();
	/**
	 * Returns null when the id has not been cached yet.
	 */
	public static  User get(Long key){
		return cache.get(key);
	}
	public static User get(SimpleJson jsonObj) {
		return getOrElse(jsonObj.getLong("id"), jsonObj);
	}
	public static User getOrElse(Long key,SimpleJson jsonObj) {
		User user = get(key);
		if (user == null) {
			user = new User();
			cache.put(key, user);
		}
		// the shared user takes the newest counts and relation
		return user.fromJSON(jsonObj);
	}
}
