/*
 * Binds NewStudent31Activity's text field and routes its accept and cancel buttons to
 * onAcceptClicked and onCancelClicked, through debouncing listeners that ignore a second click
 * before the first is handled. unbind clears the field and both listeners and may be called only
 * once.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class NewStudent31Activity_ViewBinding implements Unbinder {
  private NewStudent31Activity target;

  /**
   * The buttons are kept here, not in the activity, so that unbind can remove their listeners.
   */
  private View acceptButtonView;

  private View cancelButtonView;

  /**
   * Without a root view, the decor view of the activity's window is searched.
   */
  public NewStudent31Activity_ViewBinding(NewStudent31Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewStudent31Activity_ViewBinding(final NewStudent31Activity target, View source) {
    this.target = target;

    View view;
    target.canEdittext = Utils.findRequiredViewAsType(source, R.id.newstudent_3_1_edittext, "field 'canEdittext'", EditText.class);
    view = Utils.findRequiredView(source, R.id.newstudent_3_1_acceptbutton, "method 'onAcceptClicked'");
    acceptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.newstudent_3_1_cancelbutton, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NewStudent31Activity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.canEdittext = null;

    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
