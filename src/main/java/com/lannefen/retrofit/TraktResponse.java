/*
 * Gson fills these @Expose fields from the reply. isSuccess checks only status,
 * case-insensitively, so a missing status counts as failure.
 */
package com.lannefen.retrofit;

import com.google.gson.annotations.Expose;

/**
 * The status answer of a Trakt write call, e.g. {"status":"success","message":"1 show added"}.
 */
public class TraktResponse {
	@Expose
	private String status;
	@Expose
	private String message;
	@Expose
	private String error;

	public boolean isSuccess() {
		return "success".equalsIgnoreCase(status);
	}
}
