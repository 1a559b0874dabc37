/*
 * Binds the login screen's views into MainActivity's fields and sends clicks on the login button
 * and the privacy link to login() and privacyClicked(). The one-argument constructor searches the
 * activity's decor view, so the layout must be set first. unbind() nulls the seven view fields,
 * detaches both listeners and throws on a second call.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View loginClickView;

  private View privacyClickView;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing or wrongly typed id makes its lookup throw IllegalStateException naming the field,
   * so the login screen fails at bind time.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressView = Utils.findRequiredView(source, R.id.login_progress, "field 'mProgressView'");
    target.mFormView = Utils.findRequiredView(source, R.id.form, "field 'mFormView'");
    target.mDni = Utils.findRequiredViewAsType(source, R.id.dni, "field 'mDni'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    // The login button is both a field and a click target. Rapid repeat taps are debounced before
    // login() is called.
    view = Utils.findRequiredView(source, R.id.login, "field 'loginButton' and method 'login'");
    target.loginButton = Utils.castView(view, R.id.login, "field 'loginButton'", Button.class);
    loginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    target.loginError = Utils.findRequiredViewAsType(source, R.id.login_error, "field 'loginError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacy_link, "field 'privacyLink' and method 'privacyClicked'");
    target.privacyLink = Utils.castView(view, R.id.privacy_link, "field 'privacyLink'", TextView.class);
    privacyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared first, so a repeated call hits the exception above instead of nulling
    // twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mFormView = null;
    target.mDni = null;
    target.mPassword = null;
    target.loginButton = null;
    target.loginError = null;
    target.privacyLink = null;

    loginClickView.setOnClickListener(null);
    loginClickView = null;
    privacyClickView.setOnClickListener(null);
    privacyClickView = null;
  }
}
