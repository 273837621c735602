package app.stamp.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Adds to a list, in the given order, the elements it doesn't hold yet when the command executes.
 * With none missing it executes as a no-op, so that upkeep can run again.
 */
public class AddElementsCommand extends ProxyCommand {
	private final EditingDomain domain;
	private final EList<?> list;
	private final Collection<?> elements;

	public AddElementsCommand(EditingDomain domain, EList<?> list, Collection<?> elements) {
		super(null);
		this.domain = domain;
		this.list = list;
		this.elements = elements;
	}

	@Override
	protected Command getCommand() {
		// The missing elements are worked out at execution rather than at construction, so
		// elements added in between are not added twice. Example: list [a, b] with elements [b, c,
		// a] gives [c]. Duplicates among the elements themselves are kept.
		List<Object> missing = new ArrayList<>(elements);
		missing.removeAll(list);
		return missing.isEmpty() ? null : new AddCommand(domain, list, missing);
	}
}
