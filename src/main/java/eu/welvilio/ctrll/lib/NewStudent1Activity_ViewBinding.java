/*
 * Links NewStudent1Activity to its layout through ButterKnife. The constructor finds the centre
 * spinner and the two buttons in the given root view, failing if any is missing. It attaches click
 * listeners that call the activity's scan and manual-entry handlers. unbind undoes this only once,
 * clearing the spinner field and both listeners, and a second call throws.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class NewStudent1Activity_ViewBinding implements Unbinder {
  private NewStudent1Activity target;

  private View scanDniButtonView;

  private View enterManuallyButtonView;

  public NewStudent1Activity_ViewBinding(NewStudent1Activity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public NewStudent1Activity_ViewBinding(final NewStudent1Activity target, View source) {
    this.target = target;

    View view;
    target.centerSpinner = Utils.findRequiredViewAsType(source, R.id.newstudent_center_spinner, "field 'centerSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.newstudent_scandni_button, "method 'onScanDNIClicked'");
    scanDniButtonView = view;
    // DebouncingOnClickListener drops a quick repeat tap, so a double tap does not open the next
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanDNIClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.newstudent_entermanually_button, "method 'onEnterManuallyClicked'");
    enterManuallyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEnterManuallyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NewStudent1Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind hit the check above.
    this.target = null;

    target.centerSpinner = null;

    scanDniButtonView.setOnClickListener(null);
    scanDniButtonView = null;
    enterManuallyButtonView.setOnClickListener(null);
    enterManuallyButtonView = null;
  }
}
