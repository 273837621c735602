import java.util.Collections;

import app.stamp.command.ComponentShapeCommandFactory;
import app.stamp.command.LabelCommandFactory;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ControlAction;
import net.dalvavo.stpa.stamp.ControlLink;
import net.dalvavo.stpa.stamp.ControlStructure;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.STPAAnalysis;
import net.dalvavo.stpa.stamp.notation.ControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPComponentShape;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;
import net.dalvavo.stpa.stamp.notation.provider.NotationAdapterFactory;
import net.dalvavo.stpa.stamp.notation.provider.NotationImageProvider;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

/**
 * The diagram editor's part, in short: initializes the plug-in's icons, composes its
 * NotationAdapterFactory into an editing domain, makes a small STAMP model, places the controller
 * on a control-structure diagram through a create-child command, runs the label upkeep commands,
 * and prints what the item providers say and the model after the commands.
 */
public class StampEditorExample {
	/**
	 * The notation factory is the first in the composition, so it is asked before the reflective
	 * one for any type both can adapt to.
	 */
	public static void main(String[] args) {
		// The editor's start: the plug-in's icons are found once it is initialized.
		NotationImageProvider.initializePlugin();
		ComposedAdapterFactory factory = new ComposedAdapterFactory(new NotationAdapterFactory());
		// The STAMP model's own item providers come with the editor; EMF's reflective ones stand in.
		factory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
		AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(factory, new BasicCommandStack());
		// The resource only lives in memory; nothing here loads or saves it, and the URI just
		// names it.
		Resource resource = new ResourceImpl(URI.createURI("example.stamp"));
		domain.getResourceSet().getResources().add(resource);

		STAMPFactory stamp = STAMPFactory.eINSTANCE;
		STPAAnalysis analysis = stamp.createSTPAAnalysis();
		analysis.setName("Water tank");
		ControlStructure structure = stamp.createControlStructure();
		analysis.getControlStructures().add(structure);
		Component controller = stamp.createComponent();
		controller.setName("Controller");
		Component process = stamp.createComponent();
		process.setName("Tank");
		structure.getComponents().add(controller);
		structure.getComponents().add(process);
		ControlLink link = stamp.createControlLink();
		link.setSource(controller);
		link.setTarget(process);
		ControlAction action = stamp.createControlAction();
		action.setName("Open valve");
		link.getControlActions().add(action);
		structure.getLinks().add(link);
		ControlStructureDiagram diagram = STAMPNotationFactory.eINSTANCE.createControlStructureDiagram();
		diagram.setName("Control structure");
		diagram.getSTAMPModelElement().add(structure);
		// Both roots are in the domain's resource before any command runs, so every command acts
		// on objects of that resource set.
		resource.getContents().add(analysis);
		resource.getContents().add(diagram);

		// A shape for the controller, put on the diagram as an editor's palette does: the create-child
		// command initializes it (label, name flag, default size).
		STAMPComponentShape shape = STAMPNotationFactory.eINSTANCE.createController();
		// The shape refers to the controller before the create-child command runs, so the
		// command's initialization can find the component it shows.
		shape.getSTAMPModelElement().add(controller);
		execute(domain, CreateChildCommand.create(domain, diagram,
			new CommandParameter(diagram, DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENT, shape), Collections.singleton(diagram)));

		// The controller is renamed; the label upkeep brings its label in line. Upkeep commands that
		// find nothing to do can't execute, and are left out as an editor leaves them out.
		execute(domain, SetCommand.create(domain, controller, STAMPPackage.Literals.NAMED_ELEMENT__NAME, "Level controller"));
		// Every label and component shape in the diagram gets its upkeep, at any depth; other
		// elements get none.
		for (TreeIterator<EObject> i = diagram.eAllContents(); i.hasNext();) {
			EObject element = i.next();
			Command upkeep = element instanceof STAMPLabel label ? new LabelCommandFactory().createCommand(domain, label)
				: element instanceof STAMPComponentShape componentShape
					? new ComponentShapeCommandFactory().createCommand(domain, componentShape) : null;
			// Checked here so that execute's exception is kept for commands that are expected to
			// run.
			if (upkeep != null && upkeep.canExecute()) {
				execute(domain, upkeep);
			}
		}

		System.out.println("Diagram elements, with the texts and icons their item providers give:");
		print(factory, diagram, "  ");
		System.out.println("Model:");
		for (TreeIterator<EObject> i = analysis.eAllContents(); i.hasNext();) {
			EObject object = i.next();
			// Every object inside the analysis is read through the named-element name feature;
			// eGet throws for a class that lacks it.
			System.out.println("  " + object.eClass().getName() + " " + object.eGet(STAMPPackage.Literals.NAMED_ELEMENT__NAME)
				+ (object instanceof Component component ? ", name label shown: " + component.isShowNameLabel() : ""));
		}
	}

	/**
	 * The command runs through the stack so it can be undone. A command that can't execute stops
	 * the example rather than being skipped quietly.
	 */
	private static void execute(AdapterFactoryEditingDomain domain, Command command) {
		if (!command.canExecute()) {
			throw new IllegalStateException("Can't execute " + command.getLabel());
		}
		domain.getCommandStack().execute(command);
	}

	private static void print(ComposedAdapterFactory factory, EObject element, String indent) {
		// The composed factory must give a label provider for every diagram element printed;
		// without one, getText fails.
		IItemLabelProvider labels = (IItemLabelProvider) factory.adapt(element, IItemLabelProvider.class);
		System.out.println(indent + labels.getText(element) + " (icon "
			+ URI.createURI(labels.getImage(element).toString()).lastSegment() + ")");
		for (EObject child : element.eContents()) {
			// Only diagram-element children are walked; the other contents are left out of the
			// print.
			if (child instanceof DiagramElement) {
				print(factory, child, indent + "  ");
			}
		}
	}
}
