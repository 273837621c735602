package app;

/**
 * Feature keys an item provider answers through getFeatureValue.
 */
public interface ProviderFeature {
	/**
	 * Keys only; they hold no value themselves.
	 */
	enum Kind {
		/** The diagram elements the element owns. */
		OWNED_ELEMENTS
	}
}
