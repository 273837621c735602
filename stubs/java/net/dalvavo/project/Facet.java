package net.dalvavo.project;

import java.util.HashMap;
import java.util.Map;

import net.dalvavo.dd.di.Style;

/**
 * A facet enabled on a project, with the styles it gives diagram elements by kind. A small
 * replacement of the maker's project library, which can't be had here.
 */
public class Facet {
	private final Map<String, Style> styles = new HashMap<>();

	public Map<String, Style> getStyles() {
		return styles;
	}
}
