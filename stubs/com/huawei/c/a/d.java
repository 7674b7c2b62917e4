package com.huawei.c.a;

/** Stand-in for the HMS SDK's failure listener of a task. */
public interface d {
	void onFailure(Exception e);
}
