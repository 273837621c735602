package app.stamp.command;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

/**
 * The sort rules of an ElementRules with their priorities. For a parent class the applying rule of
 * highest priority decides, the first added among equals.
 */
public class SorterConfig {
	private final Map<SortRule, Integer> rules;

	protected SorterConfig(Map<SortRule, Integer> rules) {
		this.rules = rules;
	}

	public SortRule getRule(EClass parentClass) {
		// max keeps the first of equal maxima, and the map keeps insertion order, so the first
		// added wins ties. Null when no rule applies.
		return rules.entrySet().stream()
			.filter(e -> e.getKey().appliesTo(parentClass))
			.max(Map.Entry.comparingByValue())
			.map(Map.Entry::getKey)
			.orElse(null);
	}

	public static class Builder {
		private final Map<SortRule, Integer> rules = new LinkedHashMap<>();

		public Builder add(SortRule rule, int priority) {
			// Adding the same rule again replaces its priority but keeps its first place.
			rules.put(rule, priority);
			return this;
		}

		public SorterConfig build() {
			return new SorterConfig(new LinkedHashMap<>(rules));
		}
	}
}
