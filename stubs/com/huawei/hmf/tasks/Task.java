package com.huawei.hmf.tasks;

import com.huawei.hms.common.ApiException;

import java.util.Queue;

/**
 * Stand-in for the HMS SDK's task. It is finished when made, so each listener added to it that
 * matches its outcome is called at once.
 */
public class Task<T> {
	private final T result;
	private final ApiException failure;

	/** Fails with the next status code queued in failures, if any; else succeeds with result. */
	public Task(Queue<Integer> failures, T result) {
		Integer statusCode = failures.poll();
		this.result = result;
		this.failure = statusCode == null ? null : new ApiException(statusCode);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		if (failure == null) listener.onSuccess(result);
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (failure != null) listener.onFailure(failure);
		return this;
	}
}
