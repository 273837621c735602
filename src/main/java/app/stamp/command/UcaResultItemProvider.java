package app.stamp.command;

/**
 * Key under which the adapter factory gives its shared sorter of diagram elements, the
 * DiagramElementComparator.
 */
public interface UcaResultItemProvider {
}
