package app.stamp.command;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

/**
 * Queries about edges.
 */
public class EdgeUtil {
	/**
	 * Returns the edges that start or end at the shape, each once.
	 */
	public static Collection<?> getConnectedEdges(STAMPShape shape) {
		// The LinkedHashSet lists source edges first, then target edges. An edge that starts and
		// ends at the shape appears once.
		Set<Object> edges = new LinkedHashSet<>(FeatureQuery.forFeature(DIPackage.Literals.EDGE__SOURCE).getReferencingObjects(shape));
		edges.addAll(FeatureQuery.forFeature(DIPackage.Literals.EDGE__TARGET).getReferencingObjects(shape));
		return edges;
	}
}
