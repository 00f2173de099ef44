package com.google.android.gms.games;

import android.content.Intent;

import c.b.a.a.g.g;
import c.b.a.a.g.h;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games' achievements client, under the name the app imports (not the real
 * library). The achievements screen is outside the app: its Intent lists what is kept.
 */
public class a_2 {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	static final Set<String> unlocked = new LinkedHashSet<>();
	static final Map<String, Integer> steps = new LinkedHashMap<>();

	/** Unlocks an achievement. */
	public void a(String id) {
		unlocked.add(id);
	}

	/** Increments an achievement by some steps. */
	public void a(String id, int numSteps) {
		Integer done = steps.get(id);
		steps.put(id, (done == null ? 0 : done) + numSteps);
	}

	/** The Intent of the achievements screen. */
	public g<Intent> h() {
		ArrayList<String> incremented = new ArrayList<>();
		for (Map.Entry<String, Integer> entry : steps.entrySet()) {
			incremented.add(entry.getKey() + "=" + entry.getValue());
		}
		h<Intent> source = new h<>();
		source.a(new Intent(ACTION_SHOW_ACHIEVEMENTS)
				.putStringArrayListExtra("unlocked", new ArrayList<>(unlocked))
				.putStringArrayListExtra("incremented", incremented));
		return source.a();
	}
}
