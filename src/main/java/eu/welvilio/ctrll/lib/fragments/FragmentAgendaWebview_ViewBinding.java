/*
 * Connects the WebView fragment's container field to the required webview_container LinearLayout
 * in the inflated view, and clears it again on unbind.
 */
package eu.welvilio.ctrll.lib.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class FragmentAgendaWebview_ViewBinding implements Unbinder {
  private FragmentAgendaWebview target;

  public FragmentAgendaWebview_ViewBinding(FragmentAgendaWebview target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FragmentAgendaWebview target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
