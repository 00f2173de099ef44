package com.google.android.gms.games.v;

/** Stand-in for a Google Play Games snapshot, under the name the app imports (not the real library). */
public class a_2 {
	private final e metadata;
	private final Contents contents;

	public a_2(e metadata, byte[] contents) {
		this.metadata = metadata;
		this.contents = new Contents(contents);
	}

	public e W() {
		return metadata;
	}

	public Contents X() {
		return contents;
	}

	/** A snapshot's contents. */
	public static class Contents {
		private byte[] bytes;

		Contents(byte[] bytes) {
			this.bytes = bytes.clone();
		}

		/** Writes the contents. */
		public void a(byte[] data) {
			bytes = data.clone();
		}

		/** Reads the contents. */
		public byte[] b() {
			return bytes.clone();
		}
	}
}
