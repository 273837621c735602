package app.stamp.command;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compares two objects with the comparator of the first registered class that both are. Objects
 * with no such class sort by the first registered class each is, unregistered ones last, so that
 * the order stays consistent over mixed lists.
 */
public class ByClassComparator implements Comparator<Object> {
	private final List<Class<?>> types;
	private final List<Comparator<Object>> comparators;

	protected ByClassComparator(List<Class<?>> types, List<Comparator<Object>> comparators) {
		this.types = types;
		this.comparators = comparators;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public int compare(Object a, Object b) {
		for (int i = 0; i < types.size(); i++) {
			// The first registered class that both are decides, so narrower classes must be
			// registered before wider ones.
			if (types.get(i).isInstance(a) && types.get(i).isInstance(b)) {
				return comparators.get(i).compare(a, b);
			}
		}
		// Example: with types [A, B], an A before a B gives -1, and an unregistered object ranks
		// 2, after both. Two unregistered objects compare equal.
		return Integer.compare(rank(a), rank(b));
	}

	private int rank(Object o) {
		int i = 0;
		while (i < types.size() && !types.get(i).isInstance(o)) {
			i++;
		}
		return i;
	}

	public static class Builder {
		private final List<Class<?>> types = new ArrayList<>();
		private final List<Comparator<Object>> comparators = new ArrayList<>();

		@SuppressWarnings("unchecked")
		public <T> Builder add(Class<T> type, Comparator<? super T> comparator) {
			types.add(type);
			comparators.add((Comparator<Object>) comparator);
			return this;
		}

		public ByClassComparator build() {
			// Copies, so builder calls after build don't change a comparator already built.
			return new ByClassComparator(List.copyOf(types), List.copyOf(comparators));
		}
	}
}
