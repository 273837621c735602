package app.stamp.command;

import java.util.Collection;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Copy command that also copies objects related to each copied object. By default images are
 * copied too.
 */
public class StampCopyCommand extends CopyObjectCommand {
	public StampCopyCommand(EditingDomain domain, Object owner, EObject feature, CopyCommand.Helper object) {
		this(domain, owner, feature, object, true);
	}

	public StampCopyCommand(EditingDomain domain, Object owner, EObject feature, CopyCommand.Helper object, boolean isImagesCopied) {
		super(domain, owner, feature, object, isImagesCopied);
	}
	
	@Override
	protected Set<EObject> collectReferencedObjects(EObject object, int depth) {
		Set<EObject> objects = super.collectReferencedObjects(object, depth);
		RelatedObjectSwitch relatedObjectsSwitch = new RelatedObjectSwitch(depth);
		// The switch result is cast unchecked and must be a collection; a null result would fail
		// in addAll.
		Collection<EObject> relatedObjects = (Collection<EObject>) relatedObjectsSwitch.doSwitch(object);
		objects.addAll(relatedObjects);
		return objects;
	}
}
