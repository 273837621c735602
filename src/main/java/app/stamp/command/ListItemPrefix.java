package app.stamp.command;

import org.eclipse.emf.ecore.EClass;

/**
 * The prefix, indented by indent, of a label whose model element is an instance of the class.
 */
public record ListItemPrefix(EClass eClass, double indent, String prefix) {
}
