package com.huawei.hms.jos.games;

import android.app.Activity;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/** Stand-in for the HMS game service's float window and players: one client of each per activity. */
public final class Games {
	private static final Map<Context, BuoyClient> BUOYS = new WeakHashMap<>();
	private static final Map<Context, PlayersClient> PLAYERS = new WeakHashMap<>();

	public static BuoyClient getBuoyClient(Activity activity) {
		return BUOYS.computeIfAbsent(activity, c -> new BuoyClient());
	}

	public static PlayersClient getPlayersClient(Activity activity) {
		return PLAYERS.computeIfAbsent(activity, c -> new PlayersClient());
	}

	public static class BuoyClient {
		public boolean floatWindowShown;

		public void showFloatWindow() {
			floatWindowShown = true;
		}

		public void hideFloatWindow() {
			floatWindowShown = false;
		}
	}

	/** Gives a stand-in player unless a test queued a status code. */
	public static class PlayersClient {
		public final Queue<Integer> failures = new ArrayDeque<>();

		public Task<Player> getGamePlayer() {
			return new Task<>(failures, new Player("Player", "union-1", "open-1"));
		}
	}
}
