/*
 * Queues the model and notation setup for a newly placed STAMP diagram element, all within
 * prepare, so nothing changes until execution. Each model element of the diagram element that is
 * not yet attached to the editing domain gets a create-child command. ParameterSwitch picks its
 * owner and feature from the element's type and from the diagram that contains target.
 * InitializationSwitch then appends the notation work. For diagram elements this is a font style.
 * For component shapes it is a label, the show-name flag, the label text, a default size and a
 * facet style. Notes get a label, a default size and a facet style, and control, feedback and
 * note-anchor edges get facet styles.
 */
package app.stamp.command;

import java.util.Collections;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.EObjectUtil;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Size;
import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectUtil;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlLink;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.FeedbackLink;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkEnd;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.NoteAnchor;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.Signal;
import net.dalvavo.stpa.stamp.StampFacets;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPControlLoopDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitializeStampElementCommand extends CompoundCommand {
	static final Logger logger = LoggerFactory.getLogger(InitializeStampElementCommand.class);
	
	protected EditingDomain editingDomain;
	/**
	 * Context object. Its containing diagram and project decide owners and styles, and it serves
	 * as the containing shape for nested components or as the edge for signals.
	 */
	protected EObject target;
	protected Object diagramElement;
	/**
	 * Insertion position used in every CommandParameter this command builds.
	 */
	protected int index;

	public InitializeStampElementCommand(EditingDomain editingDomain, EObject target, Object diagramElement, int index) {
		super("InitializeSTAMPDiagramElementCommand", "InitializeSTAMPDiagramElementCommand");
		this.editingDomain = editingDomain;
		this.target = target;
		this.diagramElement = diagramElement;
		this.index = index;
	}

	@Override
	protected boolean prepare() {
		if (target == null || diagramElement == null) {
			return false;
		}
		
		// The diagram element must be a STAMPDiagramElement; any other type makes this cast throw
		// ClassCastException.
		STAMPDiagramElement stampElement = (STAMPDiagramElement) diagramElement;
		EList<Element> modelElements = stampElement.getElements();
        if (!modelElements.isEmpty()) {
            for (Element element : modelElements) {
                // Elements already attached keep their owner; only detached ones get a
                // create-child command.
                if (!EObjectUtil.isAttached(editingDomain, element)) {
                    Command addElementCommand = createElementCommand(element);
                    append(addElementCommand);
                }
            }
        }
        
		// Notation commands are appended after the element commands, so they execute once the
		// model elements are in place.
		initializeDiagramElement(stampElement);
		
		// An empty compound is accepted as executable here, whereas the inherited prepare would
		// reject it; otherwise every child must be executable.
		return isEmpty() || super.prepare();
	}

	/**
	 * Three outcomes. A null parameter yields an unexecutable command, which blocks the whole
	 * compound. An all-null parameter, as produced for note anchors, yields a no-op. Any other
	 * parameter creates the child under its owner.
	 */
	protected Command createElementCommand(Element element) {
		CommandParameter commandParameter = new ParameterSwitch().doSwitch(element);
		if (commandParameter == null) {
			return UnexecutableCommand.INSTANCE;
		}
		if (commandParameter.getOwner() == null && commandParameter.getFeature() == null && commandParameter.getValue() == null) {
			return IdentityCommand.INSTANCE;
		}
		Object owner = commandParameter.getOwner();
		return CreateChildCommand.create(editingDomain, owner, commandParameter, Collections.singleton(owner));
	}

	protected void initializeDiagramElement(STAMPDiagramElement diagramElement) {
		new InitializationSwitch().doSwitch(diagramElement);
	}
	
	protected Facet getStampFacet() {
		// Returns null when target belongs to no project.
		Project project = ProjectUtil.findProject(editingDomain.getResourceSet(), target);
		if (project != null) {
			return project.getFacet(StampFacets.STAMP);
		}
		return null;
	}

	/**
	 * Maps each model element type to an owner, a containing feature and the shared index; when no
	 * owner is found, each method returns the result of the base visit.
	 */
	protected class ParameterSwitch extends EObjectSwitch<CommandParameter> {
		@Override
		public CommandParameter visitComponent(Component object) {
			return createComponentParameter(object);
		}
		
		@Override
		public CommandParameter visitLink(Link object) {
			return createLinkParameter(object);
		}
		
		@Override
		public CommandParameter visitLinkEnd(LinkEnd object) {
			return createLinkEndParameter(object);
		}
		
		@Override
		public CommandParameter visitSignal(Signal object) {
			return createSignalParameter(object);
		}
		
		@Override
		public CommandParameter visitNote(Note object) {
			return createNoteParameter(object);
		}
		
		@Override
		public CommandParameter visitNoteAnchor(NoteAnchor object) {
			return createNoteAnchorParameter(object);
		}

		public CommandParameter createComponentParameter(Component object) {
			// A component dropped into a component shape is nested under the first Component among
			// that shape's model elements.
			if (target instanceof STAMPComponentShape) {
				for (EObject component : ((STAMPShape) target).getModelElements()) {
					if (component instanceof Component) {
						return new CommandParameter(component, STAMPPackage.Literals.COMPONENT__COMPONENTS, object, index);
					}
				}
			}
			
			// Otherwise it goes under the context component of a control structure diagram if
			// there is one, else directly into the control structure.
			ControlStructure controlStructure = findControlStructure();
			if (controlStructure != null) {
				Component owner = findOwningComponent();
				if (owner != null) {
					return new CommandParameter(owner, STAMPPackage.Literals.COMPONENT__COMPONENTS, object, index);
				}
				return new CommandParameter(controlStructure, STAMPPackage.Literals.CONTROL_STRUCTURE__COMPONENTS, object, index);
			}
			
			return super.visitComponent(object);
		}
		
		public CommandParameter createLinkParameter(Link object) {
			ControlStructure controlStructure = findControlStructure();
			if (controlStructure != null) {
				return new CommandParameter(controlStructure, STAMPPackage.Literals.CONTROL_STRUCTURE__LINKS, object, index);
			}
			
			return super.visitLink(object);
		}
		
		public CommandParameter createLinkEndParameter(LinkEnd object) {
			ControlStructure controlStructure = findControlStructure();
			if (controlStructure != null) {
				return new CommandParameter(controlStructure, STAMPPackage.Literals.CONTROL_STRUCTURE__LINK_ENDS, object, index);
			}
			
			return super.visitLinkEnd(object);
		}
		
		public CommandParameter createSignalParameter(Signal object) {
			// A signal's target must be a STAMPEdge; the first Link on that edge becomes the
			// owner.
			STAMPEdge edge = (STAMPEdge) target;
			for (EObject link : edge.getModelElements()) {
				if (link instanceof Link) {
					return new CommandParameter(link, STAMPPackage.Literals.LINK__SIGNALS, object, index);
				}
			}
			return super.visitSignal(object);
		}
		
		public CommandParameter createNoteParameter(Note object) {
			ControlStructure controlStructure = findControlStructure();
			if (controlStructure != null) {
				return new CommandParameter(controlStructure, STAMPPackage.Literals.CONTROL_STRUCTURE__NOTES, object, index);
			}
			return super.visitNote(object);
		}
		
		public CommandParameter createNoteAnchorParameter(NoteAnchor object) {
			// All three parts are null, so createElementCommand turns this into a no-op: anchors
			// get no model owner.
			return new CommandParameter(null, null, null);
		}
		
		private ControlStructure findControlStructure() {
			STAMPDiagram diagram = EObjectUtil.getContainerOfType(STAMPDiagram.class, target);
			// On a control structure diagram, the first ControlStructure among the diagram's
			// elements is used.
			if (diagram instanceof STAMPControlStructureDiagram) {
				for (Element element : diagram.getElements()) {
					if (element instanceof ControlStructure) {
						return (ControlStructure) element;
					}
				}
			} else if (diagram instanceof STAMPControlLoopDiagram) {
				// On a control loop diagram, the loop returns on its first pass, so the model's
				// first control structure is used, and none yields null.
				for (ControlStructure controlStructure : ((STAMPControlLoopDiagram) diagram).getControlLoop().getOwner().getModel().getControlStructures()) {
					return controlStructure;
				}
			}
			return null;
		}
		
		private Component findOwningComponent() {
			// Only control structure diagrams supply a context component; for any other context,
			// null is returned.
			STAMPControlStructureDiagram diagram = EObjectUtil.getContainerOfType(STAMPControlStructureDiagram.class, target);
			if (diagram != null) {
				EObject owner = diagram.getContext();
				if (owner instanceof Component) {
					return (Component) owner;
				}
			}
			return null;
		}
	}

	/**
	 * Each visit method appends its commands and then calls the base visit method.
	 */
	protected class InitializationSwitch extends VisitorSwitchBase<Void> {
		@Override
		public Void visitDiagramElement(DiagramElement object) {
			return addFontCommand(object);
		}
		
		@Override
		public Void visitComponentShape(STAMPComponentShape object) {
			return addComponentCommands(object);
		}

		@Override
		public Void visitShape(STAMPShape object) {
			return addNoteCommands(object);
		}
		
		@Override
		public Void visitEdge(STAMPEdge object) {
			return addEdgeCommands(object);
		}
		
		public Void addFontCommand(DiagramElement object) {
			Project project = ProjectUtil.findProject(editingDomain.getResourceSet(), target);
			String kind = "font";
			// The style command is wrapped in a ProxyCommand before it is appended.
			append(new ProxyCommand(StyleCommandFactory.createStyleCommand(editingDomain, object, project, kind)));
			return super.visitDiagramElement(object);
		}
		
		public Void addComponentCommands(STAMPComponentShape shape) {
			// Already initialized shapes get no label, size or style again.
			if (!shape.isInitialized()) {
				STAMPLabel label = STAMPNotationFactory.eINSTANCE.createSTAMPLabel();
				EObject component = DiagramElementUtil.getFirstModelElement(shape);
				// The label references the shape's first model element directly rather than
				// through a command. This lets the queued SetLabelTextCommand read that element
				// when the compound is prepared.
				DiagramElementUtil.addModelElement(label, component);
				
				Command addElementCommand = AddCommand.create(editingDomain, shape, STAMPNotationPackage.Literals.STAMP_SHAPE__LABELS, label);
				append(addElementCommand);
				
				Command setNameLabelCommand = SetCommand.create(editingDomain, component, STAMPPackage.Literals.COMPONENT__SHOW_NAME_LABEL, true);
				append(setNameLabelCommand);
				
				// Its text comes from the component's name, which it reads when prepared.
				Command setLabelTextCommand = new SetLabelTextCommand(editingDomain, label);
				append(setLabelTextCommand);
				
				addDefaultSize(shape, "component");
				
				Facet facet = getStampFacet();
				Command setStyleCommand = StyleCommandFactory.createFacetStyleCommand(editingDomain, shape, facet, "component");
				append(setStyleCommand);
			}
			
			return super.visitComponentShape(shape);
		}
		
		public Void addNoteCommands(STAMPShape shape) {
			// Only shapes whose first model element is exactly a Note are handled; that first
			// element must be present.
			if (DiagramElementUtil.getFirstModelElement(shape).eClass() == STAMPPackage.Literals.NOTE) {
				STAMPLabel label = STAMPNotationFactory.eINSTANCE.createSTAMPLabel();
				
				Command addElementCommand = AddCommand.create(editingDomain, shape, STAMPNotationPackage.Literals.STAMP_SHAPE__LABELS, label);
				append(addElementCommand);
				
				// The label gets the shape's whole list of model elements.
				Command addLabelElementCommand = AddCommand.create(editingDomain, label, STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__ELEMENTS, shape.getElements());
				append(addLabelElementCommand);
				
				addDefaultSize(shape, "note");

				Facet facet = getStampFacet();
				Command setStyleCommand =  StyleCommandFactory.createFacetStyleCommand(editingDomain, shape, facet, "note");
				append(setStyleCommand);
			}
			return super.visitShape(shape);
		}
		
		public Void addEdgeCommands(STAMPEdge edge) {
			EObject stampElement = DiagramElementUtil.getFirstModelElement(edge);
			// The link type chooses the style kind; other link types get no facet style here.
			if (stampElement instanceof ControlLink) {
				Facet facet = getStampFacet();
				String kind = "control_action";
				Command setStyleCommand = StyleCommandFactory.createFacetStyleCommand(editingDomain, edge, facet, kind);
				append(setStyleCommand);
			} else if (stampElement instanceof FeedbackLink) {
				Facet facet = getStampFacet();
				String kind = "feedback";
				Command setStyleCommand = StyleCommandFactory.createFacetStyleCommand(editingDomain, edge, facet, kind);
				append(setStyleCommand);
			} else if (stampElement instanceof NoteAnchor) {
				Facet facet = getStampFacet();
				String kind = "note_anchor";
				Command setStyleCommand = StyleCommandFactory.createFacetStyleCommand(editingDomain, edge, facet, kind);
				append(setStyleCommand);
			}
			return super.visitEdge(edge);
		}
		
		private void addDefaultSize(Shape shape, String type) {
			if (shape.getSize() == null) {
				// For example, type "note" gives the key "stamp.note.default_size".
				String resourceKey = "stamp." + type + ".default_size";
				Size size = DefaultSizeProvider.getDefaultSize(resourceKey);
				
				// Shapes that already have a size, or whose key yields no size, keep what they
				// have.
				if (size != null) {
					Command setCommand =  SetCommand.create(editingDomain, shape, NotationPackage.Literals.SHAPE__SIZE, size);
					append(setCommand);
				}
			}
		}
	}
}
