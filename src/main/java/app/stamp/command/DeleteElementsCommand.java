package app.stamp.command;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Deletes diagram elements: removes them from their owners and clears the references to them.
 * Their model elements stay.
 */
public class DeleteElementsCommand extends DeleteCommand {
	/**
	 * Adds nothing to DeleteCommand. The class exists so the type names this use.
	 */
	public DeleteElementsCommand(EditingDomain domain, Collection<?> elements) {
		super(domain, elements);
	}

	/**
	 * Always returns a new command and never null, unlike the factories that return null when
	 * there is nothing to do.
	 */
	public static Command create(EditingDomain domain, Collection<?> elements) {
		return new DeleteElementsCommand(domain, elements);
	}
}
