package com.solnelix.bonfire;

import java.util.List;

/**
 * Envelope of every API answer, read by Gson: status ("success"), code, message, results and
 * sideloads.
 */
public class APIResponse<T, S extends APISideloads> {
	private String status;
	private int code;
	private String message;
	private List<T> results;
	private S sideloads;

	public String getStatus() {
		return status;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<T> getResults() {
		return results;
	}

	public S getSideloads() {
		return sideloads;
	}

	@Override
	public String toString() {
		return "APIResponse{status=" + status + ", code=" + code + ", message=" + message + ", results="
				+ results + "}";
	}
}
