package com.google.android.gms.games.v;

import android.graphics.Bitmap;

/** Stand-in for a Google Play Games snapshot metadata change, under the name the app imports. */
public class g {
	private final Bitmap coverImage;
	private final String description;

	g(Bitmap coverImage, String description) {
		this.coverImage = coverImage;
		this.description = description;
	}

	public Bitmap getCoverImage() {
		return coverImage;
	}

	public String getDescription() {
		return description;
	}

	/** Builder. */
	public static class a_2 {
		private Bitmap coverImage;
		private String description;

		public a_2 a(Bitmap coverImage) {
			this.coverImage = coverImage;
			return this;
		}

		public a_2 a(String description) {
			this.description = description;
			return this;
		}

		public g a() {
			return new g(coverImage, description);
		}
	}
}
