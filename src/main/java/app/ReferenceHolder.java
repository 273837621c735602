package app;

import java.util.Collection;

/**
 * A dropped item that names the notation element it is placed by and the diagram elements that
 * come with it.
 */
public interface ReferenceHolder {
	/**
	 * Its type isn't fixed here, so callers must test it.
	 */
	Object getReferenceNotationElement();

	Collection<?> getRelatedDiagramElements();
}
