package app.stamp.command;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;

/**
 * Runs a command that may be missing or unexecutable: the proxy can always execute, and does
 * nothing in those cases.
 */
public class ProxyCommand extends CompoundCommand {
	private final Command command;

	public ProxyCommand(Command command) {
		this.command = command;
	}

	@Override
	protected boolean prepare() {
		// Always executable, so a null or unexecutable inner command never blocks the compound it
		// sits in.
		return true;
	}

	@Override
	public void execute() {
		// A null command is skipped, and an unexecutable one is disposed, not run.
		appendAndExecute(getCommand());
	}

	/**
	 * Returns the command to run, asked for when the proxy executes.
	 */
	protected Command getCommand() {
		return command;
	}
}
