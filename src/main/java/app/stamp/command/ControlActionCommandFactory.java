/*
 * Keeps UCA analyses in step with the control links drawn in a control structure diagram. For each
 * edge whose first model element is a ControlLink, it adds to the analysis every control action of
 * that link that the analysis lacks. It finds the analysis by starting from the
 * ControlStructureDiagram that holds the edge, going to the UCA diagrams that reference it, and
 * then to their analysis. All add commands go into one compound command.
 */
package app.stamp.command;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.dalvavo.emf.common.ecore.EObjectUtil;
import net.dalvavo.stpa.stamp.ControlAction;
import net.dalvavo.stpa.stamp.ControlLink;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.UCAAnalysis;
import net.dalvavo.stpa.stamp.notation.ControlStructureDiagram;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

public class ControlActionCommandFactory implements ElementCommandFactory<STAMPEdge> {
	@Override
	public Command createCommands(EditingDomain domain, Collection<STAMPEdge> stampEdges) {
		CompoundCommand ret = new CompoundCommand();
		for (STAMPEdge edge : stampEdges) {
			EObject link = DiagramElementUtil.getFirstModelElement(edge);
			Optional<UCAAnalysis> optAnalysis = findAnalysis(edge);
			// An edge whose diagram leads to no UCAAnalysis contributes nothing, whatever its
			// model element is.
			if (optAnalysis.isPresent()) {
				UCAAnalysis analysis = optAnalysis.get();
				if (link instanceof ControlLink) {
					// Only actions missing from the analysis are kept, so running this again on
					// the same edges adds nothing twice.
					List<ControlAction> newActions = ((ControlLink) link).getControlActions().stream()
						.filter(a -> !analysis.getControlActions().contains(a))
						.collect(Collectors.toList());
					for (ControlAction newAction : newActions) {
						// appendIfCanExecute drops an add that cannot run instead of making the
						// whole compound unexecutable.
						ret.appendIfCanExecute(AddCommand.create(domain, analysis, STAMPPackage.Literals.UCA_ANALYSIS__CONTROL_ACTIONS, newAction));
					}
				}
			}
		}
		// Null means there is nothing to do. unwrap hands back the single command itself when only
		// one was appended.
		return ret.isEmpty() ? null : ret.unwrap();
	}

	// Follows the control structure diagram of the edge to the analysis of its UCA diagram.
	private Optional<UCAAnalysis> findAnalysis(STAMPEdge edge) {
		EObject target = EObjectUtil.getContainerOfType(ControlStructureDiagram.class, edge);
		// Only the first UCAAnalysis in the collected stream is used, and values of any other type
		// are filtered out.
		return StreamUtil.filterByType(FeaturePath.builder()
			.from(STAMPNotationPackage.Literals.CONTROL_STRUCTURE_DIAGRAM,
				STAMPNotationPackage.Literals.UCA_DIAGRAM__CONTROL_STRUCTURE_DIAGRAM)
			.then(STAMPNotationPackage.Literals.UCA_DIAGRAM,
				STAMPNotationPackage.Literals.UCA_DIAGRAM__ANALYSIS)
			.build()
			.collect(target)
			.stream(), UCAAnalysis.class).findFirst();
	}
}
