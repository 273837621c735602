package net.dalvavo.stpa.stamp;

/**
 * The ids of the project facets STAMP uses.
 */
public interface StampFacets {
	/**
	 * The STAMP facet, whose styles dress new STAMP diagram elements.
	 */
	String STAMP = "net.dalvavo.stpa.stamp";
}
