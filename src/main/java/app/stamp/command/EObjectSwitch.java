package app.stamp.command;

import net.dalvavo.stpa.stamp.Component;
import net.dalvavo.stpa.stamp.Link;
import net.dalvavo.stpa.stamp.LinkEnd;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.NoteAnchor;
import net.dalvavo.stpa.stamp.Signal;
import net.dalvavo.stpa.stamp.util.STAMPSwitch;

/**
 * A switch over STAMP model elements. The cases of the placed elements run their visit methods; a
 * null result falls through to the cases of the supertypes, then to the default case.
 */
public class EObjectSwitch<T> extends STAMPSwitch<T> {
	/**
	 * The cases only forward to the visit methods. Subclasses override the visit methods so the
	 * switch keeps its fall-through.
	 */
	@Override
	public T caseComponent(Component object) {
		return visitComponent(object);
	}

	@Override
	public T caseLink(Link object) {
		return visitLink(object);
	}

	@Override
	public T caseLinkEnd(LinkEnd object) {
		return visitLinkEnd(object);
	}

	@Override
	public T caseSignal(Signal object) {
		return visitSignal(object);
	}

	@Override
	public T caseNote(Note object) {
		return visitNote(object);
	}

	@Override
	public T caseNoteAnchor(NoteAnchor object) {
		return visitNoteAnchor(object);
	}

	/**
	 * Each visit method returns null by default, so a case a subclass leaves alone falls through
	 * to the supertype cases.
	 */
	public T visitComponent(Component object) {
		return null;
	}

	public T visitLink(Link object) {
		return null;
	}

	public T visitLinkEnd(LinkEnd object) {
		return null;
	}

	public T visitSignal(Signal object) {
		return null;
	}

	public T visitNote(Note object) {
		return null;
	}

	public T visitNoteAnchor(NoteAnchor object) {
		return null;
	}
}
