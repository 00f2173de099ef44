package c.b.a.a.g;

/**
 * Stand-in for Google Play services' task completion source, under the name the app imports (not
 * the real library).
 */
public class h<T> {
	final g<T> task = new g<>();

	/** Completes the task with a result. */
	public void a(T result) {
		task.finish(result, null);
	}

	/** Completes the task with a failure. */
	public void b(Exception exception) {
		task.finish(null, exception);
	}

	public g<T> a() {
		return task;
	}
}
