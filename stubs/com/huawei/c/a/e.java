package com.huawei.c.a;

/** Stand-in for the HMS SDK's success listener of a task. */
public interface e<T> {
	void onSuccess(T result);
}
