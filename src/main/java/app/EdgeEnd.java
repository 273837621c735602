package app;

import app.stamp.command.EndpointRole;

/**
 * The ends of an edge, as the reconnect commands name them: the endpoint roles.
 */
public interface EdgeEnd {
	/**
	 * Aliases only, the same constants as EndpointRole.Role's.
	 */
	EndpointRole.Role SOURCE = EndpointRole.Role.Source;
	EndpointRole.Role TARGET = EndpointRole.Role.Target;
}
