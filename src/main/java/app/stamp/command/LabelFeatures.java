package app.stamp.command;

import net.dalvavo.stpa.stamp.STAMPPackage;

import org.eclipse.emf.ecore.EAttribute;

/**
 * The features labels show: the model features their text comes from, and the keys of label
 * values an item provider answers through getFeatureValue.
 */
public interface LabelFeatures {
	EAttribute NAME = STAMPPackage.Literals.NAMED_ELEMENT__NAME;
	EAttribute NOTE_BODY = STAMPPackage.Literals.NOTE__BODY;

	/**
	 * These are keys for getFeatureValue, kept apart from the EAttributes above.
	 */
	enum Feature {
		/** The label's text. */
		TEXT,
		/** Whether the text is edited on several lines. */
		MULTI_LINE
	}
}
