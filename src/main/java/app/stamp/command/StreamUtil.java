package app.stamp.command;

import java.util.stream.Stream;

/**
 * Stream helpers.
 */
public class StreamUtil {
	/**
	 * Keeps the elements of the type.
	 */
	public static <T> Stream<T> filterByType(Stream<?> stream, Class<T> type) {
		// isInstance also drops nulls, so the result holds none.
		return stream.filter(type::isInstance).map(type::cast);
	}
}
