package com.ixlerel.model;

/**
 * The error the API server answers with
 */
public class ApiError implements IxlerelModel {

	private String message;

	public ApiError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
