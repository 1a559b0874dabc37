/*
 * Butter Knife view binder for ValorationActivity. The constructor finds each required view under
 * the root and stores it in the activity's fields. It also sends clicks on the summary and
 * expand-all containers to onValorationResumeClicked and onExpandAllClicked. unbind clears those
 * fields and detaches both listeners; it may run once, after the constructor, and a second call
 * throws IllegalStateException.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class ValorationActivity_ViewBinding implements Unbinder {
  private ValorationActivity target;

  /**
   * Kept only so unbind can detach the summary container's listener; view87d does the same for the
   * expand-all container.
   */
  private View view87c;

  private View view87d;

  /**
   * Searches the whole window, starting at the decor view.
   */
  public ValorationActivity_ViewBinding(ValorationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ValorationActivity_ViewBinding(final ValorationActivity target, View source) {
    this.target = target;

    View view;
    target.valorationList = Utils.findRequiredViewAsType(source, R.id.valoration_list, "field 'valorationList'", ExpandableListView.class);
    target.linearLayoutCronoContainer = Utils.findRequiredViewAsType(source, R.id.valoration_crono_container, "field 'linearLayoutCronoContainer'", LinearLayout.class);
    target.cronoTextview = Utils.findRequiredViewAsType(source, R.id.valoration_crono_textview, "field 'cronoTextview'", TextView.class);
    target.valorationResume = Utils.findRequiredViewAsType(source, R.id.valoration_resume, "field 'valorationResume'", TextView.class);
    target.expandTextview = Utils.findRequiredViewAsType(source, R.id.valoration_expand_text, "field 'expandTextview'", TextView.class);
    target.expandImageview = Utils.findRequiredViewAsType(source, R.id.valoration_expand_imageview, "field 'expandImageview'", ImageView.class);
    // These containers are not stored in the activity, so this binder's fields are the only handle
    // for removing their listeners later.
    view = Utils.findRequiredView(source, R.id.valoration_resume_container, "method 'onValorationResumeClicked'");
    view87c = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled; the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValorationResumeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.valoration_expand_all_container, "method 'onExpandAllClicked'");
    view87d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandAllClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ValorationActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valorationList = null;
    target.linearLayoutCronoContainer = null;
    target.cronoTextview = null;
    target.valorationResume = null;
    target.expandTextview = null;
    target.expandImageview = null;

    view87c.setOnClickListener(null);
    view87c = null;
    view87d.setOnClickListener(null);
    view87d = null;
  }
}
