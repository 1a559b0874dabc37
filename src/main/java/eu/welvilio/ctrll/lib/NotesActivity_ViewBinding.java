/*
 * Looks up NotesActivity's notes_editText in a view tree and assigns it to the field, then clears
 * the field again on unbind.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class NotesActivity_ViewBinding implements Unbinder {
  private NotesActivity target;

  public NotesActivity_ViewBinding(NotesActivity target) {
    // Uses the window's decor view as the root, so the search covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public NotesActivity_ViewBinding(NotesActivity target, View source) {
    this.target = target;

    target.notes_editText = Utils.findRequiredViewAsType(source, R.id.notes_editText, "field 'notes_editText'", EditText.class);
  }

  @Override
  public void unbind() {
    NotesActivity target = this.target;
    // unbind works once; it nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notes_editText = null;
  }
}
