package net.dalvavo.notation.provider;

import org.eclipse.emf.common.notify.AdapterFactory;

/**
 * Small replacement of the maker's notation framework (net.dalvavo.notation.provider), which can't
 * be had here: the base item provider of graphical shapes (texts, notes, images and frames).
 */
public class GraphicalShapeItemProvider extends ShapeItemProvider {

	public GraphicalShapeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/GraphicalShape"));
	}
}
