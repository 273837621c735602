package app.stamp.command;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Makes the upkeep command for diagram elements of one type. A factory overrides one of the two
 * methods; null means there is nothing to do.
 */
public interface ElementCommandFactory<T> {
	default Command createCommand(EditingDomain domain, T element) {
		return null;
	}

	/**
	 * Joins the commands of the elements; a single command is returned as it is.
	 */
	default Command createCommands(EditingDomain domain, Collection<T> elements) {
		CompoundCommand command = new CompoundCommand();
		for (T element : elements) {
			// CompoundCommand.append ignores null, so elements with nothing to do add nothing.
			command.append(createCommand(domain, element));
		}
		// unwrap hands back the single command itself. An empty collection, or all nulls, gives
		// null.
		return command.isEmpty() ? null : command.unwrap();
	}
}
