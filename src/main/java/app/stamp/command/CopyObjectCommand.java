package app.stamp.command;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.CopyCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Copies an object together with the objects that {@link #collectReferencedObjects} names, with one
 * helper, so that the copy refers to the copies of those objects. Its result is the object's copy.
 */
public class CopyObjectCommand extends CopyCommand {
	public CopyObjectCommand(EditingDomain domain, Object owner, EObject object, CopyCommand.Helper helper, boolean optimize) {
		super(domain, object, helper, optimize);
	}

	/**
	 * Returns the objects to copy along with the object, within the depth of references; none here.
	 */
	protected Set<EObject> collectReferencedObjects(EObject object, int depth) {
		// Empty, so only the object itself is copied unless a subclass names more.
		return new LinkedHashSet<>();
	}

	@Override
	protected void addCreateCopyCommands(CompoundCommand compound, EObject object) {
		super.addCreateCopyCommands(compound, object);
		// The referenced objects are added only for the copied object itself, not for each of its
		// descendants.
		if (object == owner) {
			// Objects inside the copied ones are copied with them.
			for (EObject referenced : EcoreUtil.filterDescendants(collectReferencedObjects(object, 1))) {
				// Objects already inside the owner are copied with it; adding them again would
				// make a second copy.
				if (!EcoreUtil.isAncestor(owner, referenced)) {
					super.addCreateCopyCommands(compound, referenced);
				}
			}
		}
	}
}
