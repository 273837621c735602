package net.dalvavo.stpa.stamp.notation.impl;

import net.dalvavo.notation.impl.EdgeImpl;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPEdge;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Seed of the generated STAMP edge: EMF's merge keeps the members marked "@generated NOT".
 * @generated
 */
public class STAMPEdgeImpl extends EdgeImpl implements STAMPEdge {
	/**
	 * Sets the edge's source, and tells of the change of the STAMP source.
	 * @generated NOT
	 */
	public void setSTAMPSource(STAMPDiagramElement newSTAMPSource) {
		STAMPDiagramElement oldSTAMPSource = getSTAMPSource();
		setSource(newSTAMPSource);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, STAMPNotationPackage.STAMP_EDGE__STAMP_SOURCE, oldSTAMPSource, newSTAMPSource));
	}

	/**
	 * Sets the edge's target, and tells of the change of the STAMP target.
	 * @generated NOT
	 */
	public void setSTAMPTarget(STAMPDiagramElement newSTAMPTarget) {
		STAMPDiagramElement oldSTAMPTarget = getSTAMPTarget();
		setTarget(newSTAMPTarget);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, STAMPNotationPackage.STAMP_EDGE__STAMP_TARGET, oldSTAMPTarget, newSTAMPTarget));
	}
}
