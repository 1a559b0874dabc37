/*
 * Butter Knife view binder for StudentsActivity. The constructor looks up each required view under
 * a root view, casts it and stores it in the activity's fields, and sends clicks on the three tab
 * views to the activity's tabClicked method. unbind reverses this by clearing those fields and
 * detaching the tab listeners. It must run after the constructor and only once; a second call
 * throws IllegalStateException because target is already null.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import eu.welvilio.ctrll.R;

public class StudentsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private StudentsActivity target;

  /**
   * Kept only so unbind can remove the click listener from this tab view; the next two fields do
   * the same for the other tabs.
   */
  private View view87f;

  private View view87b;

  private View view87e;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's layout can be
   * found.
   */
  public StudentsActivity_ViewBinding(StudentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StudentsActivity_ViewBinding(final StudentsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the ID is absent or the view has another type; the quoted string names
    // the field in that error message.
    target.tabhost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'tabhost'", TabHost.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.navview, "field 'navView'", NavigationView.class);
    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.navview_info_textview, "field 'infoTextView'", TextView.class);
    target.drawerNombreTextview = Utils.findRequiredViewAsType(source, R.id.navview_username, "field 'drawerNombreTextview'", TextView.class);
    target.menuListview = Utils.findRequiredViewAsType(source, R.id.navview_listview, "field 'menuListview'", ListView.class);
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mainViewPager'", ViewPager.class);
    // Found as a plain View first because it serves both as a field and as a click source;
    // castView then checks the type for the field.
    view = Utils.findRequiredView(source, R.id.tab_alumnos, "field 'tabAlumnos' and method 'tabClicked'");
    target.tabAlumnos = Utils.castView(view, R.id.tab_alumnos, "field 'tabAlumnos'", TextView.class);
    view87f = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, and passes the clicked view on so tabClicked can tell which tab was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_agenda, "field 'tabAgenda' and method 'tabClicked'");
    target.tabAgenda = Utils.castView(view, R.id.tab_agenda, "field 'tabAgenda'", TextView.class);
    view87b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_clasesimpartidas, "field 'tabClasesImpartidas' and method 'tabClicked'");
    target.tabClasesImpartidas = Utils.castView(view, R.id.tab_clasesimpartidas, "field 'tabClasesImpartidas'", TextView.class);
    view87e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(p0);
      }
    });
    target.toolbarUnconfirmedClassesImageview = Utils.findRequiredViewAsType(source, R.id.unconfirmed_classes, "field 'toolbarUnconfirmedClassesImageview'", ImageView.class);
  }

  @Override
  public void unbind() {
    StudentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabhost = null;
    target.drawerLayout = null;
    target.navView = null;
    target.infoTextView = null;
    target.drawerNombreTextview = null;
    target.menuListview = null;
    target.mainViewPager = null;
    target.tabAlumnos = null;
    target.tabAgenda = null;
    target.tabClasesImpartidas = null;
    target.toolbarUnconfirmedClassesImageview = null;

    // The anonymous listeners capture target, so removing them stops the views from still
    // referring to the activity.
    view87f.setOnClickListener(null);
    view87f = null;
    view87b.setOnClickListener(null);
    view87b = null;
    view87e.setOnClickListener(null);
    view87e = null;
  }
}
