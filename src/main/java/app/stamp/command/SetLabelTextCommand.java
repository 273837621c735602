/*
 * Sets a label's text to the name or body of its model element, worked out when the compound is
 * prepared. A SetCommand is queued only when the new text differs from the current text.
 */
package app.stamp.command;

import java.util.Objects;

import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.NamedElement;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Sets the text of a {@link STAMPLabel} to the name or body of its model element.
 */
public class SetLabelTextCommand extends CompoundCommand {
	private EditingDomain editingDomain;
	private STAMPLabel label;

	public SetLabelTextCommand(EditingDomain editingDomain, STAMPLabel label) {
		this.editingDomain = editingDomain;
		this.label = label;
	}

	@Override
	protected boolean prepare() {
		if (editingDomain == null || label == null) {
			// Returning false leaves the command not executable.
			return false;
		}
		
		prepareCommand();
		return super.prepare();
	}

	private void prepareCommand() {
		// No source element gives null, which becomes the empty string.
		String newText = Objects.toString(getText(), "");
		// Equal text queues no SetCommand.
		if (!newText.equals(label.getText())) {
			append(SetCommand.create(editingDomain, label, STAMPNotationPackage.Literals.STAMP_LABEL__TEXT, newText));
		}
	}

	private String getText() {
		if (label.eIsSet(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__ELEMENTS)) {
			for (Element element : label.getElements()) {
				// The first element that is either a NamedElement or a Note decides the text, and
				// the NamedElement test runs first.
				if (element instanceof NamedElement) {
					return ((NamedElement) element).getName();
				}
				if (element instanceof Note) {
					return ((Note) element).getBody();
				}
			}
		}
		return null;
	}
}
