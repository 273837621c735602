package app.stamp.command;

import java.util.Collection;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Copy command that also copies objects related to each copied object. By default the copy is
 * optimized.
 */
public class StampCopyCommand extends CopyObjectCommand {
	public StampCopyCommand(EditingDomain domain, Object owner, EObject object, CopyCommand.Helper helper) {
		this(domain, owner, object, helper, true);
	}

	public StampCopyCommand(EditingDomain domain, Object owner, EObject object, CopyCommand.Helper helper, boolean optimize) {
		super(domain, owner, object, helper, optimize);
	}
	
	@Override
	protected Set<EObject> collectReferencedObjects(EObject object, int depth) {
		Set<EObject> objects = super.collectReferencedObjects(object, depth);
		RelatedObjectSwitch relatedObjectsSwitch = new RelatedObjectSwitch(depth);
		// The switch result must be a collection; a null result would fail in addAll.
		Collection<EObject> relatedObjects = relatedObjectsSwitch.doSwitch(object);
		objects.addAll(relatedObjects);
		return objects;
	}
}
