package c.b.a.a.g;

/** Stand-in for Google Play services' task completion listener (not the real library). */
public interface c_2<T> {
	void onComplete(g<T> task);
}
