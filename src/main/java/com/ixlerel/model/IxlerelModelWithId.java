/*
 * Model that exposes a numeric id and a creation date.
 */
package com.ixlerel.model;

import java.util.Date;

public interface IxlerelModelWithId extends IxlerelModel{
	public Date getCreatedAt();
	public Long getId();
}
