package net.dalvavo.stpa.stamp.notation.impl;

import net.dalvavo.notation.impl.EdgeImpl;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;

/**
 * Seed of the generated STAMP edge: EMF's merge keeps the members marked "@generated NOT".
 * @generated
 */
public class STAMPEdgeImpl extends EdgeImpl implements STAMPEdge {
	/**
	 * Sets the edge's source.
	 * @generated NOT
	 */
	public void setSTAMPSource(STAMPDiagramElement newSTAMPSource) {
		setSource(newSTAMPSource);
	}

	/**
	 * Sets the edge's target.
	 * @generated NOT
	 */
	public void setSTAMPTarget(STAMPDiagramElement newSTAMPTarget) {
		setTarget(newSTAMPTarget);
	}
}
