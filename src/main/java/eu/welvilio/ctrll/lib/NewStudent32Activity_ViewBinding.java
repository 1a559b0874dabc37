/*
 * Binds the single status TextView of NewStudent32Activity by id, searching the window's decor
 * view when no root is given, and clears it on unbind, which throws if called a second time.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class NewStudent32Activity_ViewBinding implements Unbinder {
  private NewStudent32Activity target;

  public NewStudent32Activity_ViewBinding(NewStudent32Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewStudent32Activity_ViewBinding(NewStudent32Activity target, View source) {
    this.target = target;

    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.new_student_3_2_status, "field 'statusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    NewStudent32Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the field is cleared, since this binding registers no listeners.
    target.statusTextView = null;
  }
}
