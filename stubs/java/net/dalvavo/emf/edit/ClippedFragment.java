package net.dalvavo.emf.edit;

import java.util.Collection;

/**
 * Small replacement of the maker's editing library (net.dalvavo.emf.edit), which can't be had
 * here: a fragment of a model cut or copied to the clipboard, carried along with a drop.
 */
public class ClippedFragment {
	private final Collection<?> elements;

	public ClippedFragment(Collection<?> elements) {
		this.elements = elements;
	}

	/**
	 * Returns the objects the fragment holds.
	 */
	public Collection<?> getElements() {
		return elements;
	}
}
