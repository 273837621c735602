/*
 * Fills a process model compartment with one label per process variable and per value, built when
 * the compound is prepared. Existing child elements that already show a variable or value are
 * reused, and new labels are created only for the rest. Two add commands are then queued. The
 * first puts the first header element followed by all labels into the owned elements. The second
 * puts the labels into the children.
 */
package app.stamp.command;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.stpa.stamp.NamedElement;
import net.dalvavo.stpa.stamp.ProcessModel;
import net.dalvavo.stpa.stamp.ProcessValue;
import net.dalvavo.stpa.stamp.ProcessVariable;
import net.dalvavo.stpa.stamp.notation.STAMPCompartment;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationFactory;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * The {@code CreateProcessLabelsCommand} fills a process model compartment with labels
 * for its process variables and their values, reusing existing diagram elements.
 */
public class CreateProcessLabelsCommand extends CompoundCommand {
	private final EditingDomain editingDomain;
	private final STAMPCompartment compartment;

	public CreateProcessLabelsCommand(EditingDomain editingDomain, STAMPCompartment compartment) {
		this.editingDomain = editingDomain;
		this.compartment = compartment;
	}
	
	@Override
	protected boolean prepare() {
		prepareCommand();
		return super.prepare();
	}

	private void prepareCommand() {
		// A compartment with no model elements queues nothing, so the lookups below run only for
		// populated compartments.
		if (editingDomain == null || compartment == null || compartment.getModelElements().isEmpty()) {
			return;
		}
		
		EList<STAMPDiagramElement> diagramElements = compartment.getChildren();
		ProcessModel processModel = DiagramElementUtil.findModelElement(compartment, ProcessModel.class);
		List<STAMPDiagramElement> labels = collectProcessElements(diagramElements, processModel.getVariables());
		
		// The header goes first, so it stays ahead of the labels in the owned elements; get(0)
		// needs at least one header element.
		List<STAMPDiagramElement> labelElements = Lists.newArrayList((STAMPDiagramElement) compartment.getHeaderElements().get(0));
		labelElements.addAll(labels);
		
		Command appendLabelsCommand = new AddElementsCommand(editingDomain, compartment.getOwnedElements(), labelElements);
		append(appendLabelsCommand);
		
		Command addDiagramElementsCommand = new AddElementsCommand(editingDomain, compartment.getChildren(), labels);
		append(addDiagramElementsCommand);
	}
	
	/**
	 * The order is each variable followed by its values. For example, variable A with values a1
	 * and a2, then variable B with b1, gives A, a1, a2, B, b1.
	 */
	private List<STAMPDiagramElement> collectProcessElements(EList<STAMPDiagramElement> diagramElements, EList<ProcessVariable> variables) {
		List<STAMPDiagramElement> elements = new ArrayList<>();
		
		for (ProcessVariable variable : variables) {
			STAMPDiagramElement variableElement = findDiagramElementFor(diagramElements, variable);
			elements.add(variableElement != null? variableElement : createLabel(variable));
			
			for (ProcessValue value : variable.getValues()) {
				STAMPDiagramElement valueElement = findDiagramElementFor(diagramElements, value);
				elements.add(valueElement != null ? valueElement : createLabel(value));
			}
		}
		
		return elements;
	}
	
	/**
	 * Returns the first child in list order whose model elements contain the given element, or
	 * null.
	 */
	private STAMPDiagramElement findDiagramElementFor(EList<STAMPDiagramElement> diagramElements, final NamedElement variable) {
		return diagramElements.stream().filter(element -> element.getModelElements().contains(variable)).findFirst().orElse(null);
	}
	
	/**
	 * The new label belongs to no container yet; the queued add commands place it.
	 */
	private STAMPLabel createLabel(NamedElement namedElement) {
		STAMPLabel label = STAMPNotationFactory.eINSTANCE.createSTAMPLabel();
		label.getModelElements().add(namedElement);
		label.setText(namedElement.getName());
		return label;
	}
}
