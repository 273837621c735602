/*
 * A compound command that, while preparing, brings a Note's anchor list in line with the
 * NoteAnchors of the edges connected to the shape. The note is the shape's Note model element, and
 * label shapes are skipped. The remove and add commands are appended before the compound's own
 * prepare runs. It therefore cannot execute when the domain, the shape or the note is missing.
 */
package app.stamp.command;

import net.dalvavo.dd.di.Edge;
import net.dalvavo.stpa.stamp.Note;
import net.dalvavo.stpa.stamp.NoteAnchor;
import net.dalvavo.stpa.stamp.STAMPPackage;
import net.dalvavo.stpa.stamp.notation.STAMPLabel;
import net.dalvavo.stpa.stamp.notation.STAMPShape;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

public class ShapeRemoveCommand extends CompoundCommand {
	protected EditingDomain editingDomain;
	protected STAMPShape shape;

	public ShapeRemoveCommand(EditingDomain editingDomain, STAMPShape shape) {
		this.editingDomain = editingDomain;
		this.shape = shape;
	}

	@Override
	protected boolean prepare() {
		if (editingDomain == null || shape == null) {
			return false;
		}
		if (!updateNoteAnchors()) {
			return false;
		}
		return super.prepare();
	}

	private boolean updateNoteAnchors() {
		Note note = findNote();
		if (note == null) {
			// A missing note makes the whole command unexecutable, not merely empty.
			return false;
		}
		syncAnchors(note);
		return true;
	}

	private Note findNote() {
		return new VisitorSwitchBase<Note>() {
			@Override
			public Note caseSTAMPShape(STAMPShape shape) {
				// A label is a shape too, but it never yields a note here.
				if (shape instanceof STAMPLabel) {
					return null;
				}
				return DiagramElementUtil.findModelElement(shape, Note.class);
			}
		}.doSwitch(shape);
	}

	// Makes the note's anchors match the anchors of the edges connected to the shape.
	private void syncAnchors(Note note) {
		// FastCompare lists compare by identity, so two equal but distinct anchors count as
		// different.
		EList<NoteAnchor> newAnchors = new UniqueEList.FastCompare<NoteAnchor>();
		newAnchors.addAll(collectNoteAnchors());
		// Example: note anchors [A, B] and edge anchors [B, C]. A is queued for removal, C is
		// queued for adding, and B is left alone.
		EList<NoteAnchor> removeAnchors = new BasicEList.FastCompare<NoteAnchor>(note.getAnchors());
		removeAnchors.removeAll(newAnchors);
		if (!removeAnchors.isEmpty()) {
			append(RemoveCommand.create(editingDomain, note, STAMPPackage.Literals.NOTE__ANCHORS, removeAnchors));
		}
		// The note is not changed until the command executes, so this subtracts the anchors it
		// currently holds.
		newAnchors.removeAll(note.getAnchors());
		if (!newAnchors.isEmpty()) {
			append(AddCommand.create(editingDomain, note, STAMPPackage.Literals.NOTE__ANCHORS, newAnchors));
		}
	}

	private EList<NoteAnchor> collectNoteAnchors() {
		EList<NoteAnchor> ret = new UniqueEList<NoteAnchor>();
		// The raw cast lets the edges from EdgeUtil be iterated as Edge. Edges that carry no
		// NoteAnchor are ignored.
		for (Edge edge : (Iterable<Edge>) (Iterable) EdgeUtil.getConnectedEdges(shape)) {
			NoteAnchor noteAnchor = DiagramElementUtil.findModelElement(edge, NoteAnchor.class);
			if (noteAnchor != null) {
				ret.add(noteAnchor);
			}
		}
		return ret;
	}
}
