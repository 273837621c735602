package net.dalvavo.stpa.stamp.notation.provider;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

import app.stamp.command.InitializeStampElementCommand;
import app.stamp.command.StampCopyCommand;
import app.stamp.command.ShapeLayoutUtil;
import app.stamp.command.EObjectSwitch;
import app.EdgeEnd;
import app.GeometryConverter;
import app.stamp.command.LabelSizer;
import app.stamp.command.BoundsLocator;
import app.stamp.command.DiagramElementUtil;
import app.stamp.command.ServiceLookup;
import app.stamp.command.LabelUtil;
import app.stamp.command.LabelFeatures;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Dimension;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.golf.geom2D.GeomLine;
import net.dalvavo.golf.geom2D.GeomPoint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.RightAngleLine;
import net.dalvavo.notation.provider.LineConstraintUtil;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.NoteAnchor;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPCompartmentableShape;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link net.dalvavo.stpa.stamp.notation.STAMPEdge} object.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class STAMPEdgeItemProvider
	extends net.dalvavo.notation.provider.EdgeItemProvider
{
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public STAMPEdgeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addSTAMPModelElementPropertyDescriptor(object);
			addTargetPropertyDescriptor(object);
			addSourcePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the STAMP Model Element feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addSTAMPModelElementPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_STAMPDiagramElement_STAMPModelElement_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_STAMPDiagramElement_STAMPModelElement_feature", "_UI_STAMPDiagramElement_type"),
				 STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT,
				 true,
				 false,
				 true,
				 null,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the STAMP Source feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addSourcePropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_STAMPEdge_STAMPSource_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_STAMPEdge_STAMPSource_feature", "_UI_STAMPEdge_type"),
				 STAMPNotationPackage.Literals.STAMP_EDGE__STAMP_SOURCE,
				 true,
				 false,
				 true,
				 null,
				 null,
				 null));
	}

	/**
	 * This adds a property descriptor for the STAMP Target feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addTargetPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_STAMPEdge_STAMPTarget_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_STAMPEdge_STAMPTarget_feature", "_UI_STAMPEdge_type"),
				 STAMPNotationPackage.Literals.STAMP_EDGE__STAMP_TARGET,
				 true,
				 false,
				 true,
				 null,
				 null,
				 null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN);
		}
		return childrenFeatures;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns STAMPEdge.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/STAMPEdge"));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Composes the creation image on the type's image.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected boolean shouldComposeCreationImage() {
		return true;
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getText(Object object) {
		return getString("_UI_STAMPEdge_type");
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(STAMPEdge.class)) {
			case STAMPNotationPackage.STAMP_EDGE__OWNED_ELEMENTS:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
			case STAMPNotationPackage.STAMP_EDGE__STAMP_SOURCE:
			case STAMPNotationPackage.STAMP_EDGE__STAMP_TARGET:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds to the collection of {@link org.eclipse.emf.edit.command.CommandParameter}s describing all of the children
	 * that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPEdge()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPLabel()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPCompartment()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPCompartmentableShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPGraphicalShape()));

		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				 STAMPNotationFactory.eINSTANCE.createSTAMPImageShape()));
		newChildDescriptors.add
		(createChildParameter
			(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
			STAMPNotationFactory.eINSTANCE.createSTAMPTextShape()));
		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				STAMPNotationFactory.eINSTANCE.createSTAMPNoteShape()));
		newChildDescriptors.add
			(createChildParameter
				(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__CHILDREN,
				STAMPNotationFactory.eINSTANCE.createSTAMPFrameShape()));
	}

	/**
	 * Return the label for the creation of the given child type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String getCreateChildText(Object owner, Object feature, Object child, Collection<?> selection) {
		Object childFeature = feature;
		Object childObject = child;
		
		boolean qualify =
			childFeature == NotationPackage.Literals.EDGE__SOURCE_LABEL ||
			childFeature == NotationPackage.Literals.EDGE__TARGET_LABEL;
		
		if (qualify) {
			return getString
				("_UI_CreateChild_text2",
				 new Object[] { getTypeText(childObject), getFeatureText(childFeature), getTypeText(owner) });
		}
		
		return super.getCreateChildText(owner, feature, child, selection);
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * 
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return STAMPNotationEditPlugin.INSTANCE;
	}

	
	/**
	 * <!-- begin-user-doc -->
	 * Delegates to the default reconnect command.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected Command createReconnectCommand(Object owner, EditingDomain domain, CommandParameter commandParameter) {
		return super.createReconnectCommand(owner, domain, commandParameter);
	}
	
	/**
	 * Also reconnects the semantic element of the edge when the new end is a {@link STAMPDiagramElement}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected Command createReconnectEndCommand(final EditingDomain domain, Object owner, EObject edge, final Object end, Object value) {
		
		Command command = super.createReconnectEndCommand(domain, owner, edge, end, value);
		
		if (value instanceof STAMPDiagramElement) {
			STAMPEdge stampEdge = (STAMPEdge) edge;
			
			STAMPDiagramElement newEnd = (STAMPDiagramElement) value;
			
			final Element edgeObject = DiagramElementUtil.findModelElement(stampEdge, Element.class);
			final Element newEndObject = DiagramElementUtil.findModelElement(newEnd, Element.class);
			
			if (edgeObject == null || newEndObject == null) {
				return UnexecutableCommand.INSTANCE;
			}
			
			Command semanticReconnectCommand = new EObjectSwitch<Command>() {
				@Override
				public Command caseLink(Link link) {
					if (end == EdgeEnd.SOURCE) {
						// reconnect the source
						return SetCommand.create(domain, link, STAMPPackage.Literals.LINK__SOURCE, newEndObject);
					}
					else if (end == EdgeEnd.TARGET) {
						// reconnect the target
						return SetCommand.create(domain, link, STAMPPackage.Literals.LINK__TARGET, newEndObject);
					}
					return null;
				}
				@Override
				public Command caseNoteAnchor(NoteAnchor anchor) {
					// an anchor may not connect an element to itself
					if (end == EdgeEnd.SOURCE) {
						// reconnect the source
						if(anchor.getTarget() == newEndObject){
							return UnexecutableCommand.INSTANCE;
						}
						return SetCommand.create(domain, anchor, STAMPPackage.Literals.NOTE_ANCHOR__SOURCE, newEndObject);
					}
					else if (end == EdgeEnd.TARGET) {
						// reconnect the target
						if(anchor.getSource() == newEndObject){
							return UnexecutableCommand.INSTANCE;
						}
						return SetCommand.create(domain, anchor, STAMPPackage.Literals.NOTE_ANCHOR__TARGET, newEndObject);
					}
					return null;
				}
			}.doSwitch(edgeObject);
			
			if (semanticReconnectCommand != null) {
				command = command.chain(semanticReconnectCommand);
			}
		}
		
		return command;
	}
	
	@Override
	public Point getPoint(Object object, Object descriptor, boolean source, BoundsLocator boundsLocator) {
		if(descriptor instanceof STAMPLabel) {
			return computeLabelPoint((Edge)object, boundsLocator);
		}else {
			return super.getPoint(object, descriptor, source, boundsLocator);
		}
	}
	
	// Places the label on an ellipse around its anchor, perpendicular to the nearest segment of the edge.
	private Point computeLabelPoint(Edge edge, BoundsLocator boundsLocator) {
        GeomPoint labelPosition = getEdgeLabelAnchor(edge, boundsLocator);
        List<GeomPoint> points = GeometryConverter.toGeomPoints(boundsLocator.getWaypoints((STAMPEdge)edge, null));
        GeomPoint from = points.get(0);
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.size()-1; i++) {
            GeomPoint p1 = points.get(i);
            GeomPoint p2 = points.get(i + 1);
            GeomLine segment = new GeomLine(p1, p2);
            double dist = segment.ptLineDist(labelPosition);
            if (dist < min) {
                min = dist;
                from = points.get(i + 1);
            }
        }
        double angle = atan2(from.getY() - labelPosition.getY(), from.getX() - labelPosition.getX()) + toRadians(90);
        double a = 70;
        double b = 30;
        double r = abs(sqrt(pow(a, 2) * pow(b, 2) / ( pow(a, 2) * pow(sin(angle), 2) + pow(b, 2) * pow(cos(angle), 2))));
        double x = r * cos(angle);
        double y = r * sin(angle);
        GeomPoint start = new GeomPoint(labelPosition.getX() - 53.5, labelPosition.getY() - 10.0625);
        Point2D.Double end = new Point2D.Double(start.getX() + x, start.getY() + y);
        return GeometryConverter.toPoint(end);
    }
	
	private GeomPoint getEdgeLabelAnchor(Edge edge, BoundsLocator boundsLocator) {
		LabelSizer sizer = ServiceLookup.lookup(edge, LabelSizer.class);
		if(sizer != null) {
			return GeometryConverter.toGeomPoint(sizer.getLabelPosition(edge, null, boundsLocator));
		}else {
			return null;
		}
	}
	
	/**
	 * Returns an optimized version of the copy command for this item provider,
	 * using the Stamp copy command.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected Command createCopyCommand(EditingDomain domain, Object owner, EObject child, CopyCommand.Helper helper) {
		return new StampCopyCommand(domain, owner, child, helper, domain.getOptimizeCopy());
	}

	/**
	 * Collects the model elements of the edge and its note anchors into the given <code>collection</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void collectModelElements(EditingDomain domain, Object object, Collection<Object> collection) {
		STAMPEdge stampEdge = (STAMPEdge) object;
		collection.addAll(stampEdge.getModelElement());
		for (Iterator<Element> i = stampEdge.getSTAMPModelElement().iterator(); i.hasNext();) {
			Element modelElement = i.next();
			if (modelElement instanceof NoteAnchor){
				collection.add(modelElement);
			}
		}
		super.collectModelElements(domain, object, collection);
	}
	
	/**
	 * Obtains the label text of the edge's model element.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getLabelText(Object object) {
		STAMPEdge stampEdge = (STAMPEdge) object;
		String label = DiagramElementUtil.applyToModelElement(stampEdge, target -> {
				return LabelUtil.getStringValue(target, LabelFeatures.NAME);
		}, "");
		 
		return label;
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value,
			int index, Collection<?> collection) {
		Command command = super.createCreateChildCommand(domain, owner, feature, value, index, collection);
		if (feature == DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT) {
			InitializeStampElementCommand init = new InitializeStampElementCommand(domain, owner, value, index);
			command = init.chain(command);
		}
		return command;
	}
	
	/**
	 * Returns a layout point for the given target.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Point getLayoutPoint(Object object, Object target, BoundsLocator boundsLocator) {
		STAMPEdge stampEdge = (STAMPEdge) object;
		Map targets = ShapeLayoutUtil.groupByKind(boundsLocator.getChildElements(stampEdge));
		
		Bounds bounds = DCFactory.eINSTANCE.createBounds(); 
		ShapeLayoutUtil.INSTANCE.calculateBounds(stampEdge, null, targets, boundsLocator, bounds);
		
		return (Point) ShapeLayoutUtil.INSTANCE.calculateLabelValues(targets, bounds, boundsLocator, Point.class).get(target);
	}
	
	/**
	 * Returns a layout dimension for the given target.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Dimension getLayoutDimension(Object object, Object target, BoundsLocator boundsLocator) {
		STAMPEdge stampEdge = (STAMPEdge) object;
		Map targets = ShapeLayoutUtil.groupByKind(boundsLocator.getChildElements(stampEdge));
		
		Bounds bounds = DCFactory.eINSTANCE.createBounds(); 
		ShapeLayoutUtil.INSTANCE.calculateBounds(stampEdge, null, targets, boundsLocator, bounds);
		
		return (Dimension) ShapeLayoutUtil.INSTANCE.calculateLabelValues(targets, bounds, boundsLocator, Dimension.class).get(target);
	}
	
	
	/** @generated NOT */
	@Override
	protected boolean canCreateChild(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value, Collection<?> collection) {

		if(feature == STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT) { return canAddValue(owner, feature, value, 1); }

		return super.canCreateChild(domain, owner, feature, value, collection);
	}

	@Override
	protected Command createAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			Collection<?> collection, int index) {
		// Compartmentable shapes cannot be added through the owned element feature.
		if (feature == DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT && collection.stream().anyMatch(o -> o instanceof STAMPCompartmentableShape)) {
			return UnexecutableCommand.INSTANCE;
		}
		return super.createAddCommand(domain, owner, feature, collection, index);
	}

	@Override
	public List<Point> getBendPoints(Object object, BoundsLocator boundsLocator) {
		LineConstraint line = LineConstraintUtil.getLineConstraint((Edge)object, boundsLocator);
		if (line instanceof RightAngleLine){
			return RightAngleEdgeLayout.getInstance().getBendPoints(line, (Edge)object, boundsLocator);
		} else {
			return super.getBendPoints(object, boundsLocator);
		}
	}
	
	@Override
	public List<Point> getRoutingPoints(Object object, BoundsLocator boundsLocator) {
		LineConstraint line = LineConstraintUtil.getLineConstraint((Edge)object, boundsLocator);
		if (line instanceof RightAngleLine){
			return RightAngleEdgeLayout.getInstance().getRoutingPoints(line, (Edge)object, boundsLocator);
		} else {
			return super.getRoutingPoints(object, boundsLocator);
		}
	}
}
