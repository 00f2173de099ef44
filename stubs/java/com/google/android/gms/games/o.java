package com.google.android.gms.games;

import c.b.a.a.g.g;
import c.b.a.a.g.h;

import com.google.android.gms.games.v.e;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' snapshots client, under the name the app imports (not the real
 * library). It keeps named snapshots while the app runs and, being one store, reports no conflict.
 */
public class o {
	static final Map<String, com.google.android.gms.games.v.a_2> snapshots = new HashMap<>();

	/** Opens a snapshot by name, creating it when asked. */
	public g<a_2<com.google.android.gms.games.v.a_2>> a(String name, boolean create, int conflictPolicy) {
		h<a_2<com.google.android.gms.games.v.a_2>> source = new h<>();
		com.google.android.gms.games.v.a_2 snapshot = snapshots.get(name);
		if (snapshot == null && create) {
			snapshot = new com.google.android.gms.games.v.a_2(new e(name, "", null, 0), new byte[0]);
		}
		if (snapshot == null) {
			source.b(new FileNotFoundException(name));
		} else {
			source.a(new a_2<>(snapshot));
		}
		return source.a();
	}

	/** Resolves a conflict with the given snapshot. */
	public g<a_2<com.google.android.gms.games.v.a_2>> a(String conflictId, com.google.android.gms.games.v.a_2 snapshot) {
		snapshots.put(snapshot.W().getName(), snapshot);
		h<a_2<com.google.android.gms.games.v.a_2>> source = new h<>();
		source.a(new a_2<>(snapshot));
		return source.a();
	}

	/** Commits the snapshot's contents with the metadata change, and closes it. */
	public g<e> a(com.google.android.gms.games.v.a_2 snapshot, com.google.android.gms.games.v.g change) {
		e old = snapshot.W();
		e metadata = new e(old.getName(), change.getDescription(), change.getCoverImage(), System.currentTimeMillis());
		snapshots.put(old.getName(), new com.google.android.gms.games.v.a_2(metadata, snapshot.X().b()));
		h<e> source = new h<>();
		source.a(metadata);
		return source.a();
	}

	/** The opened snapshot, or a conflict to resolve. */
	public static class a_2<T> {
		private final T data;
		private final b_2 conflict;

		public a_2(T data) {
			this.data = data;
			this.conflict = null;
		}

		public a_2(b_2 conflict) {
			this.data = null;
			this.conflict = conflict;
		}

		/** Whether this is a conflict. */
		public boolean c() {
			return conflict != null;
		}

		public T b() {
			return data;
		}

		public b_2 a() {
			return conflict;
		}
	}

	/** A snapshot conflict. */
	public static class b_2 {
		private final String conflictId;
		private final com.google.android.gms.games.v.a_2 snapshot;
		private final com.google.android.gms.games.v.a_2 conflictingSnapshot;

		public b_2(String conflictId, com.google.android.gms.games.v.a_2 snapshot,
				com.google.android.gms.games.v.a_2 conflictingSnapshot) {
			this.conflictId = conflictId;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public com.google.android.gms.games.v.a_2 d() {
			return snapshot;
		}

		public com.google.android.gms.games.v.a_2 b() {
			return conflictingSnapshot;
		}

		public String a() {
			return conflictId;
		}
	}
}
