package com.google.android.gms.games.v;

import android.graphics.Bitmap;

/**
 * Stand-in for a Google Play Games snapshot's metadata, under the name the app imports (not the real
 * library). M() is the time of its last commit, the value conflicts are decided by.
 */
public class e {
	private final String name;
	private final String description;
	private final Bitmap coverImage;
	private final long modified;

	public e(String name, String description, Bitmap coverImage, long modified) {
		this.name = name;
		this.description = description;
		this.coverImage = coverImage;
		this.modified = modified;
	}

	public long M() {
		return modified;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Bitmap getCoverImage() {
		return coverImage;
	}
}
