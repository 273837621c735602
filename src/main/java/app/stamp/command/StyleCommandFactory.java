package app.stamp.command;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Style;
import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Makes the commands that give a diagram element the style of a kind, from its project or from a
 * facet of the project. They are null when there is no such style.
 */
public class StyleCommandFactory {
	public static Command createStyleCommand(EditingDomain domain, DiagramElement element, Project project, String kind) {
		// No project, or no style of that kind, gives null instead of a command.
		return project == null ? null : createStyleCommand(domain, element, project.getStyles().get(kind));
	}

	public static Command createFacetStyleCommand(EditingDomain domain, DiagramElement element, Facet facet, String kind) {
		return facet == null ? null : createStyleCommand(domain, element, facet.getStyles().get(kind));
	}

	private static Command createStyleCommand(EditingDomain domain, DiagramElement element, Style style) {
		// The given style object is set as the element's style as it is, not copied.
		return style == null ? null : SetCommand.create(domain, element, DIPackage.Literals.DIAGRAM_ELEMENT__STYLE, style);
	}
}
