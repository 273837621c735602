/*
 * Orders diagram elements by their first model element that is not a Note, using the comparator of
 * the model element sorter. Elements with no such model element go last, and ties are broken by
 * the fallback comparator. Each of the three comparators is built on first request and then cached
 * in its field.
 */
package app.stamp.command;

import java.util.Comparator;

import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;

import org.eclipse.emf.common.notify.AdapterFactory;

public class DiagramElementComparator extends ElementSorter implements UcaResultItemProvider {
	protected Comparator<Object> objectComparator;
	protected Comparator<? super STAMPDiagramElement> diagramElementComparator;
	protected Comparator<? super Element> elementComparator;

	public DiagramElementComparator(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public Comparator<Object> getComparator(Object object) {
		if (objectComparator == null) {
			// Only STAMPDiagramElement gets a rule here. The object argument is never read, so
			// every caller shares one cached comparator.
			objectComparator = ByClassComparator.builder()
				.add(STAMPDiagramElement.class, getDiagramElementComparator())
				.build();
		}
		return objectComparator;
	}

	protected Comparator<? super STAMPDiagramElement> getDiagramElementComparator() {
		if (diagramElementComparator == null) {
			// Example: a shape whose model elements are [Note, Component] sorts by the Component.
			// A shape holding only Notes maps to null and goes after all others.
			diagramElementComparator = Comparator.comparing(this::firstNonNoteElement,
				Comparator.nullsLast(getElementComparator()))
				.thenComparing(StampComparators.FALLBACK);
		}
		return diagramElementComparator;
	}

	protected Comparator<? super Element> getElementComparator() {
		if (elementComparator == null) {
			elementComparator = new ModelElementSorter(getFactory()).getComparator(this);
		}
		return elementComparator;
	}

	/**
	 * Returns the first element in list order that is not a Note, or null for an empty or all-Note
	 * list.
	 */
	protected Element firstNonNoteElement(STAMPDiagramElement e) {
		for (Element element : e.getModelElements()) {
			if (!(element instanceof Note)) {
				return element;
			}
		}
		return null;
	}
}
