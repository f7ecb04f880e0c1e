/*
 * Parser that resolves users through UserFactory, so the same id yields the same cached User,
 * refreshed with this response.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.User;
import com.ixlerel.model.factory.UserFactory;

public class UserParser extends IxlerelAbstractParser<User>{

	@Override
	public User parseFromJsonable(Jsonable jsonable) {
		SimpleJson json = (SimpleJson) jsonable;
		return UserFactory.get(json);
	} 
}
