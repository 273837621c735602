/*
 * Wraps one end of a Link as a property value tied to a diagram shape. The static create method
 * chooses the ends from the setting's feature. For LINK__SOURCE the first end passed on is the
 * link's source, for LINK__TARGET it is the target, and any other input yields null. Setting a
 * value depends on whether the link already has a STAMPEdge in the shape's diagram. If it has one,
 * the inherited set command is used. Otherwise a CreateStampEdgeCommand builds the edge.
 */
package app.stamp.command;

import java.util.Objects;

import net.dalvavo.emf.common.ecore.EObjectUtil;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkableElement;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

public class SettingValueResolver extends LinkEndPropertyValue {

	protected STAMPShape shape;

	protected SettingValueResolver(AdapterFactory adapterFactory, LinkableElement sourceEnd,
		LinkableElement targetEnd, ItemProviderAdapter owner, Link link, STAMPShape shape) {
		super(adapterFactory, sourceEnd, targetEnd, owner, link);
		// Every diagram lookup and the editing domain come from this shape, so a null shape fails
		// here with a NullPointerException.
		this.shape = Objects.requireNonNull(shape, "shape");
	}

	public boolean isShapeEnd() {
		// True when the held element has at least one STAMPShape in the diagram containing the
		// shape.
		return hasDiagramElementOf((LinkableElement) propertyValue, STAMPShape.class);
	}

	public boolean isEdgeEnd() {
		return hasDiagramElementOf(link, STAMPEdge.class);
	}

	@Override
	public Command createSetCommand(int index, Object value) {
		// An edge for the link already exists, so only the end needs changing.
		if (isEdgeEnd()) {
			return super.createSetCommand(index, value);
		}
		// The editing domain is taken from the shape, not from the owner.
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(shape);
		return new CreateStampEdgeCommand(domain, shape, (LinkableElement) propertyValue, link, index, value);
	}

	protected boolean matchesLinkEnd(Object object) {
		// Compares by identity with the link's source, whichever end create put first.
		return propertyValue == ((Link) object).getSource();
	}

	protected boolean hasDiagramElementOf(Element element, Class<? extends STAMPDiagramElement> deClass) {
		// The search is limited to the STAMPDiagram that contains the shape. Only whether a first
		// match exists matters.
		return DiagramElementUtil.findDiagramElements(element, EObjectUtil.getContainerOfType(STAMPDiagram.class, shape), deClass).iterator().hasNext();
	}

	/**
	 * Returns null unless resolved is a Link, property is true, and the setting's feature is
	 * LINK__SOURCE or LINK__TARGET.
	 */
	public static Object create(ItemProviderAdapter owner, STAMPShape shape, EObject proxy, EObject resolved,
		EStructuralFeature.Setting setting, boolean property) {
		if (!(resolved instanceof Link) || !property) {
			return null;
		}
		Link link = (Link) resolved;
		LinkableElement source;
		LinkableElement target;
		final EStructuralFeature eStructuralFeature = setting.getEStructuralFeature();
		// Compares by identity with the package literals. The swap puts the end named by the
		// setting first.
		if (eStructuralFeature == STAMPPackage.Literals.LINK__SOURCE) {
			source = link.getSource();
			target = link.getTarget();
		} else if (eStructuralFeature == STAMPPackage.Literals.LINK__TARGET) {
			source = link.getTarget();
			target = link.getSource();
		} else {
			return null;
		}
		return new SettingValueResolver(rootAdapterFactory(owner), source, target, owner, link, shape);
	}

	/**
	 * For a composed factory this returns its root, so adapters are resolved from the top of the
	 * composition. Any other factory is returned as is.
	 */
	private static AdapterFactory rootAdapterFactory(ItemProviderAdapter owner) {
		AdapterFactory adapterFactory = owner.getAdapterFactory();
		if (adapterFactory instanceof ComposeableAdapterFactory) {
			return ((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory();
		}
		return adapterFactory;
	}
}
