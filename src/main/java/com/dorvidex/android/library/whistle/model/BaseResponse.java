package com.dorvidex.android.library.whistle.model;

/**
 * A response tied to its request: it takes the request's name, id and extra, and the codec sets
 * the transport's response code and message.
 */
public class BaseResponse implements Response {

	private final String name;
	private final int id;
	private final Object extra;
	private int responseCode;
	private String responseMessage;

	public BaseResponse(Request request) {
		this.name = request != null ? request.getName() : null;
		this.id = request != null ? request.getId() : 0;
		this.extra = request != null ? request.getExtra() : null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public Object getExtra() {
		return extra;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	@Override
	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + ", " + id + ", " + responseCode + "]";
	}
}
