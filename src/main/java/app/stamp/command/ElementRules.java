package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Says which elements may hold or carry which, and how children sort. Subclasses extend the rules
 * of their superclass; each kind is built once, on first use. A rule for a class also covers its
 * subclasses.
 */
public class ElementRules {

	/**
	 * Priorities of sort rules; the higher value wins.
	 */
	public enum Priority {
		/**
		 * This is the only level, and its value is 0.
		 */
		DEFAULT(0);

		private final int value;

		Priority(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Each rule set is null until the first query builds it, then kept for the life of the
	 * instance.
	 */
	private Map<EClass, Set<EClass>> childRules;
	private Map<EClass, Set<EClass>> attachmentRules;
	private SorterConfig sorterConfig;

	/**
	 * Maps a container class to the child classes it may hold.
	 */
	protected Map<EClass, Set<EClass>> createChildRules() {
		return new HashMap<>();
	}

	/**
	 * Maps a host class to the classes that may attach to it.
	 */
	protected Map<EClass, Set<EClass>> createAttachmentRules() {
		return new HashMap<>();
	}

	/**
	 * Runs once, just before the first sort. The default adds no sort rules.
	 */
	protected void configure(SorterConfig.Builder builder) {
	}

	/**
	 * Adding to a key that already has classes merges them, in first-added order.
	 */
	protected void addRule(Map<EClass, Set<EClass>> map, EClass key, Collection<? extends EClass> classes) {
		map.computeIfAbsent(key, k -> new LinkedHashSet<>()).addAll(classes);
	}

	public boolean canContain(EClass container, EClass child) {
		if (childRules == null) {
			childRules = createChildRules();
		}
		return allows(childRules, container, child);
	}

	public boolean canAttach(EClass host, EClass attached) {
		if (attachmentRules == null) {
			attachmentRules = createAttachmentRules();
		}
		return allows(attachmentRules, host, attached);
	}

	/**
	 * Returns the children in the order of the parent's sort rule, or as given when none applies.
	 */
	public <T> List<T> sort(AdapterFactory factory, EObject parent, Collection<T> children) {
		if (sorterConfig == null) {
			SorterConfig.Builder builder = new SorterConfig.Builder();
			configure(builder);
			sorterConfig = builder.build();
		}
		SortRule rule = sorterConfig.getRule(parent.eClass());
		// With no rule, a new list is returned, so changing it leaves children untouched.
		return rule == null ? new ArrayList<>(children) : rule.sort(factory, parent, children);
	}

	/**
	 * A rule from A to B allows any subclass of A with any subclass of B. An empty map allows
	 * nothing.
	 */
	private static boolean allows(Map<EClass, Set<EClass>> rules, EClass key, EClass value) {
		return rules.entrySet().stream().anyMatch(e -> e.getKey().isSuperTypeOf(key)
			&& e.getValue().stream().anyMatch(v -> v.isSuperTypeOf(value)));
	}
}
