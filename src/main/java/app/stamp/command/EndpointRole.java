package app.stamp.command;

/**
 * The role an element plays at an end of an edge.
 */
public interface EndpointRole {
	/**
	 * These match the edge's two ends, source and target, as EdgeUtil reads them.
	 */
	enum Role {
		Source, Target
	}
}
