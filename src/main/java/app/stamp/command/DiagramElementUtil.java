package app.stamp.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.EObjectUtil;
import net.dalvavo.stpa.stamp.Element;
import net.dalvavo.stpa.stamp.notation.STAMPDiagramElement;
import net.dalvavo.stpa.stamp.notation.STAMPNotationPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Queries between diagram elements and the model elements they show.
 */
public class DiagramElementUtil {
	/**
	 * Returns the first model element of the type, or null.
	 */
	public static <T> T findModelElement(DiagramElement element, Class<T> type) {
		// Goes in list order, so when several elements are of the type, the first one wins.
		for (EObject modelElement : element.getModelElements()) {
			if (type.isInstance(modelElement)) {
				return type.cast(modelElement);
			}
		}
		return null;
	}

	/**
	 * Returns the first model element, or null.
	 */
	public static EObject getFirstModelElement(DiagramElement element) {
		return findModelElement(element, EObject.class);
	}

	/**
	 * Applies the function to the first model element, or returns the default value when there is
	 * none.
	 */
	public static <R> R applyToModelElement(DiagramElement element, Function<? super EObject, ? extends R> function, R defaultValue) {
		// EObject.class matches every model element, so the function gets the first one.
		return applyToModelElementOf(element, EObject.class, function, defaultValue);
	}

	/**
	 * Applies the function to the first model element of the type, or returns the default value when
	 * there is none.
	 */
	public static <T, R> R applyToModelElementOf(DiagramElement element, Class<T> type, Function<? super T, ? extends R> function,
		R defaultValue) {
		T modelElement = findModelElement(element, type);
		// The function is not called when nothing matches. A null result from it is returned as it
		// is.
		return modelElement == null ? defaultValue : function.apply(modelElement);
	}

	/**
	 * Returns the diagram elements of the type that show the model element, hidden ones too, inside
	 * the scope; a null scope is the whole resource set.
	 */
	public static <T> List<T> findDiagramElements(EObject modelElement, EObject scope, Class<T> type) {
		List<T> result = new ArrayList<>();
		// Finds the holders of the STAMP model element reference. The search covers the model
		// element's resource set, or its resource, or its root container when it is in no
		// resource.
		for (Object element : FeatureQuery.forFeature(STAMPNotationPackage.Literals.STAMP_DIAGRAM_ELEMENT__STAMP_MODEL_ELEMENT)
			.getReferencingObjects(modelElement)) {
			// isAncestor counts the scope itself, so the scope is included when it shows the
			// element.
			if (type.isInstance(element) && (scope == null || EcoreUtil.isAncestor(scope, (EObject) element))) {
				result.add(type.cast(element));
			}
		}
		return result;
	}

	/**
	 * Returns the nearest diagram element that is or contains both, or null.
	 */
	public static DiagramElement findCommonContainer(DiagramElement first, DiagramElement second) {
		// The common container may not be a diagram element, so the search goes from it to a
		// diagram element at or above it.
		return EObjectUtil.getContainerOfType(DiagramElement.class, EObjectUtil.getCommonContainer(first, second));
	}

	/**
	 * Adds the model element to a diagram element directly, as to one not in a model yet.
	 */
	public static void addModelElement(STAMPDiagramElement element, EObject modelElement) {
		// Changes the list directly, outside any command. An object that is not a STAMP Element
		// throws ClassCastException.
		element.getSTAMPModelElement().add((Element) modelElement);
	}
}
