/*
 * Property descriptor whose choice list holds one template shape: a new STAMPShape wrapping a
 * fresh Component named with the localized SOURCE text. The constructor passes the superclass the
 * owning element of the diagram it receives as feature, not the feature itself.
 */
package app.stamp.command;

import java.util.Arrays;
import java.util.List;

import net.dalvavo.stpa.stamp.NamedElement;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

public class SourcePropertyDescriptor extends ShapePropertyDescriptor {
	public SourcePropertyDescriptor(AdapterFactory adapterFactory, Object object, Object propertyId, Object feature) {
		// The feature argument must be a STAMPDiagram, or the cast throws ClassCastException.
		super(adapterFactory, object, propertyId, ((STAMPDiagram) feature).getOwningElement());
	}

	protected IItemPropertyDescriptor createDescriptor(AdapterFactory adapterFactory) {
		final String sourceLabel = Messages.getString(this, this, "SOURCE");
		List<STAMPShape> sourceShapes = Arrays.asList(createSourceShape(STAMPFactory.eINSTANCE.createComponent(), sourceLabel));
		return new ShapePropertyDescriptor.ChoiceDescriptor(this, adapterFactory, sourceShapes);
	}

	protected STAMPShape createSourceShape(NamedElement sourceElement, String sourceLabel) {
		STAMPShape sourceShape = STAMPNotationFactory.eINSTANCE.createSTAMPShape();
		// Each call creates a new shape and component. The component is added to the shape's model
		// elements before it is named.
		sourceShape.getModelElement().add(sourceElement);
		sourceElement.setName(sourceLabel);
		return sourceShape;
	}
}
