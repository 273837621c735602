package net.dalvavo.emf.common.ecore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Small replacement of the maker's class order (net.dalvavo.emf.common.ecore), which can't be had
 * here: ranks classes by the first listed class they are or extend; unlisted classes rank last.
 */
public class EClassOrder {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final List<EClass> order = new ArrayList<>();

		public Builder next(EClass eClass) {
			order.add(eClass);
			return this;
		}

		public Comparator<EClass> build() {
			List<EClass> ranks = List.copyOf(order);
			return Comparator.comparingInt(c -> {
				int i = 0;
				while (i < ranks.size() && !ranks.get(i).isSuperTypeOf(c)) {
					i++;
				}
				return i;
			});
		}
	}
}
