package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayDeque;
import java.util.Queue;

/** Stand-in for the HMS game service's client: init succeeds unless a test queued a status code. */
public class JosAppsClient {
	public final Queue<Integer> failures = new ArrayDeque<>();

	public Task<Void> init(AppParams params) {
		return new Task<>(failures, null);
	}
}
