package app.stamp.command;

/**
 * A type the notation adapter factory is asked to adapt to: a key only.
 */
public interface ControlActionItemProvider {
}
