package c.b.a.a.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' task, under the name the app imports (not the real library).
 * A task completes on the thread that finishes it; a listener added to a finished task runs at once,
 * and a continuation gets the finished task.
 */
public class g<T> {
	private boolean complete;
	private T result;
	private Exception exception;
	private final List<c_2<T>> listeners = new ArrayList<>();

	void finish(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
		complete = true;
		for (c_2<T> listener : listeners) {
			listener.onComplete(this);
		}
		listeners.clear();
	}

	/** Adds a completion listener. */
	public g<T> a(c_2<T> listener) {
		if (complete) {
			listener.onComplete(this);
		} else {
			listeners.add(listener);
		}
		return this;
	}

	/** Adds a failure listener. */
	public g<T> a(final d listener) {
		return a(new c_2<T>() {
			@Override
			public void onComplete(g<T> task) {
				if (task.exception != null) {
					listener.onFailure(task.exception);
				}
			}
		});
	}

	/** Adds a success listener. */
	public g<T> a(final e<T> listener) {
		return a(new c_2<T>() {
			@Override
			public void onComplete(g<T> task) {
				if (task.exception == null) {
					listener.onSuccess(task.result);
				}
			}
		});
	}

	/** Continues with the value the continuation returns; a throw fails the new task. */
	public <R> g<R> a(final a_2<T, R> continuation) {
		final h<R> source = new h<>();
		a(new c_2<T>() {
			@Override
			public void onComplete(g<T> task) {
				try {
					source.a(continuation.then(task));
				} catch (Exception ex) {
					source.b(ex);
				}
			}
		});
		return source.a();
	}

	/** Continues with the task the continuation returns; a throw fails the new task. */
	public <R> g<R> b(final a_2<T, g<R>> continuation) {
		final h<R> source = new h<>();
		a(new c_2<T>() {
			@Override
			public void onComplete(g<T> task) {
				try {
					continuation.then(task).a(new c_2<R>() {
						@Override
						public void onComplete(g<R> next) {
							source.task.finish(next.result, next.exception);
						}
					});
				} catch (Exception ex) {
					source.b(ex);
				}
			}
		});
		return source.a();
	}

	/** Whether the task completed without a failure. */
	public boolean d() {
		return complete && exception == null;
	}

	/** The result; a failed or unfinished task throws. */
	public T b() {
		if (!complete) {
			throw new IllegalStateException("Task is not yet complete");
		}
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	/** The result; a failure of the given type is thrown as it is. */
	public <X extends Throwable> T a(Class<X> type) throws X {
		if (type.isInstance(exception)) {
			throw type.cast(exception);
		}
		return b();
	}
}
