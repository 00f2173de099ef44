package c.b.a.a.g;

/** Stand-in for Google Play services' task failure listener (not the real library). */
public interface d {
	void onFailure(Exception exception);
}
