package com.dorvidex.android.library.whistle.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named request with an auto-generated id and an optional extra carried to its response.
 */
public class BaseRequest implements Request {

	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final String name;
	private final int id;
	private Object extra;

	public BaseRequest(String name) {
		this.name = name;
		this.id = NEXT_ID.getAndIncrement();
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

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		return name + "#" + id;
	}
}
