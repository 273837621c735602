package net.dalvavo.dd.dc;

/**
 * Small replacement of the maker's Diagram Definition alignment (net.dalvavo.dd.dc), which can't
 * be had here.
 */
public enum AlignmentKind {
	START, CENTER
}
