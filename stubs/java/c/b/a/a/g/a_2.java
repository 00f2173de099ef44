package c.b.a.a.g;

/** Stand-in for Google Play services' task continuation (not the real library). */
public interface a_2<T, R> {
	R then(g<T> task) throws Exception;
}
