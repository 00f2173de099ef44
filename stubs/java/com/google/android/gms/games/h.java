package com.google.android.gms.games;

import android.content.Intent;

import c.b.a.a.g.g;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' leaderboards client, under the name the app imports (not the real
 * library). It keeps each leaderboard's best score; the leaderboards screen is outside the app and
 * its Intent lists them.
 */
public class h {
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	static final Map<String, Long> bestScores = new LinkedHashMap<>();

	/** Submits a score. */
	public void a(String leaderboardId, long score) {
		Long best = bestScores.get(leaderboardId);
		if (best == null || score > best) {
			bestScores.put(leaderboardId, score);
		}
	}

	/** The Intent of the leaderboards screen. */
	public g<Intent> h() {
		ArrayList<String> scores = new ArrayList<>();
		for (Map.Entry<String, Long> entry : bestScores.entrySet()) {
			scores.add(entry.getKey() + "=" + entry.getValue());
		}
		c.b.a.a.g.h<Intent> source = new c.b.a.a.g.h<>();
		source.a(new Intent(ACTION_SHOW_LEADERBOARDS).putStringArrayListExtra("scores", scores));
		return source.a();
	}
}
