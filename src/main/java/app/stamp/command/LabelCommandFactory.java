/*
 * Supplies, for each STAMPLabel, a new SetLabelTextCommand bound to the given editing domain.
 */
package app.stamp.command;

import net.dalvavo.stpa.stamp.notation.STAMPLabel;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;

public class LabelCommandFactory implements ElementCommandFactory<STAMPLabel> {
	@Override
	public Command createCommand(EditingDomain domain, STAMPLabel label) {
		return new SetLabelTextCommand(domain, label);
	}
}
