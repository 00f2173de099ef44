package c.b.a.a.g;

/** Stand-in for Google Play services' task success listener (not the real library). */
public interface e<T> {
	void onSuccess(T result);
}
