/*
 * Binds StudentWebviewActivity's webview field to the R.id.webview view, searching the window's
 * decor view when given only the activity. Unbind nulls the field and throws IllegalStateException
 * if called a second time.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class StudentWebviewActivity_ViewBinding implements Unbinder {
  private StudentWebviewActivity target;

  public StudentWebviewActivity_ViewBinding(StudentWebviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StudentWebviewActivity_ViewBinding(StudentWebviewActivity target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    StudentWebviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
