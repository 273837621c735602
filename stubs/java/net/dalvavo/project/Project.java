package net.dalvavo.project;

import java.util.HashMap;
import java.util.Map;

import net.dalvavo.dd.di.Style;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;

/**
 * A project: the folder of a set of resources, the facets enabled on it by id, and its own styles
 * by kind. An editor makes it known by adding it to its resource set's adapters. A small
 * replacement of the maker's project library, which can't be had here.
 */
public class Project extends AdapterImpl {
	private final URI location;
	private final Map<String, Facet> facets = new HashMap<>();
	private final Map<String, Style> styles = new HashMap<>();

	public Project(URI location) {
		this.location = location;
	}

	public URI getLocation() {
		return location;
	}

	public Map<String, Facet> getFacets() {
		return facets;
	}

	/**
	 * Returns the facet of the id, or null when it is not enabled.
	 */
	public Facet getFacet(String id) {
		return facets.get(id);
	}

	public Map<String, Style> getStyles() {
		return styles;
	}
}
