/*
 * Adapts the inherited notation command to STAMP. The facet is the project's STAMP facet, and the
 * notation resource is loaded from the name "model.stampnotation" with the STAMP notation package
 * identifier.
 */
package app.stamp.command;

import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.stpa.stamp.StampFacets;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;

public class StampNotationCommand extends NotationCommand {
	public StampNotationCommand(EditingDomain editingDomain, EObject rootObject, EObject notationRootObject) {
		super(editingDomain, rootObject, notationRootObject);
	}
	
	@Override
	protected Facet findStampFacet(Project project) {
		// The project is dereferenced directly here.
		return project.getFacet(StampFacets.STAMP);
	}
	
	@Override
	protected Resource loadNotationResource(Project project) {
		return loadResource(project, "model.stampnotation", "net.dalvavo.stpa.stamp.notation");
	}
}
