package app.stamp.command;

import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectUtil;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Puts a notation root object, such as a new diagram, into the notation resource of the project
 * that holds the model's root object. It can't execute without that project or its facet.
 */
public abstract class NotationCommand extends CompoundCommand {
	protected final EditingDomain editingDomain;
	protected final EObject rootObject;
	protected final EObject notationRootObject;
	private Project project;

	public NotationCommand(EditingDomain editingDomain, EObject rootObject, EObject notationRootObject) {
		this.editingDomain = editingDomain;
		this.rootObject = rootObject;
		this.notationRootObject = notationRootObject;
	}

	protected abstract Facet findStampFacet(Project project);

	protected abstract Resource loadNotationResource(Project project);

	@Override
	protected boolean prepare() {
		// Keeps the project that execute writes into, so execute relies on a prepare that returned
		// true.
		project = ProjectUtil.findProject(editingDomain.getResourceSet(), rootObject);
		return project != null && findStampFacet(project) != null;
	}

	@Override
	public void execute() {
		// Appended, so the add is undone and redone with this compound command.
		appendAndExecute(new AddCommand(editingDomain, loadNotationResource(project).getContents(), notationRootObject));
	}

	/**
	 * Returns the project's resource of the file name: the one loaded already, else the file, else a
	 * new resource of the notation's content type.
	 */
	protected Resource loadResource(Project project, String fileName, String notationId) {
		URI uri = project.getLocation().appendSegment(fileName);
		ResourceSet resourceSet = editingDomain.getResourceSet();
		// false: nothing is loaded here, and a resource already in the set is reused, not read
		// again.
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null) {
			// Only a missing file gets a new, empty resource of the content type; an existing file
			// is loaded, so its contents are kept.
			resource = resourceSet.getURIConverter().exists(uri, null) ? resourceSet.getResource(uri, true)
				: resourceSet.createResource(uri, notationId);
		}
		return resource;
	}
}
