package app.stamp.command;

import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.ProcessModel;
import net.dalvavo.stpa.stamp.STAMPFactory;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Gives an empty compartment of a component shape its model element: the process model of the
 * component, made when the component has none. Its labels come from
 * {@link CompartmentLabelsCommandFactory} once it has one.
 */
public class CompartmentCommandFactory {
	public static Command create(EditingDomain domain, STAMPCompartment compartment) {
		// The compartment's owner must show a component; when none is found, the next line fails.
		Component component = DiagramElementUtil.findModelElement(compartment.getOwningElement(), Component.class);
		ProcessModel processModel = component.getProcessModel();
		CompoundCommand command = new CompoundCommand();
		if (processModel == null) {
			// The process model is made before the command runs, so the add below refers to the
			// same object the set puts in place.
			processModel = STAMPFactory.eINSTANCE.createProcessModel();
			command.append(SetCommand.create(domain, component, STAMPPackage.Literals.COMPONENT__PROCESS_MODEL, processModel));
		}
		command.append(AddCommand.create(domain, compartment, STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT, processModel));
		// With only the add appended, that command is returned on its own.
		return command.unwrap();
	}
}
