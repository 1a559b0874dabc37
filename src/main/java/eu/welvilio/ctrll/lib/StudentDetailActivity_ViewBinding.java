/*
 * Binds the detail screen's layout views to the activity's fields and connects five views' clicks
 * to its handler methods. The constructor looks up each id under the source view and casts it to
 * the expected widget type. Utils.findRequiredView fails when an id is missing, so the layout must
 * contain every id listed. Each clickable view is kept in its own field so that unbind can detach
 * its listener. Unbind clears every field and may run only once, since a second call throws
 * IllegalStateException.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class StudentDetailActivity_ViewBinding implements Unbinder {
  /**
   * Unbind sets this to null, and that null is the marker that makes a second unbind throw.
   */
  private StudentDetailActivity target;

  /**
   * This and the other view fields exist only so unbind can remove the listener set here; there is
   * one field per click binding.
   */
  private View view33F;

  private View view669;

  private View view66B;

  private View view33E;

  private View view67B;

  /**
   * With only the activity given, the search root is the whole window's decor view, so the content
   * view must already be set.
   */
  public StudentDetailActivity_ViewBinding(StudentDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StudentDetailActivity_ViewBinding(final StudentDetailActivity target, View source) {
    this.target = target;

    View view;
    target.containerEstadisticas = Utils.findRequiredViewAsType(source, R.id.container_estadisticas, "field 'containerEstadisticas'", LinearLayout.class);
    target.titleStats = Utils.findRequiredViewAsType(source, R.id.title_stats, "field 'titleStats'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the error description
    // names both.
    view = Utils.findRequiredView(source, R.id.studentdetail_phone, "field 'telefono' and method 'onPhoneClicked'");
    target.telefono = Utils.castView(view, R.id.studentdetail_phone, "field 'telefono'", TextView.class);
    view33F = view;
    // The debouncing listener ignores a click that arrives before its previous click has been
    // released, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneClicked();
      }
    });
    target.saldo = Utils.findRequiredViewAsType(source, R.id.saldo, "field 'saldo'", TextView.class);
    target.tasa = Utils.findRequiredViewAsType(source, R.id.tasa, "field 'tasa'", TextView.class);
    target.totalClases = Utils.findRequiredViewAsType(source, R.id.total_clases, "field 'totalClases'", TextView.class);
    target.mainImageView = Utils.findRequiredViewAsType(source, R.id.studentdetail_image, "field 'mainImageView'", ImageView.class);
    target.tipoClasesContainer = Utils.findRequiredViewAsType(source, R.id.tipoclases_container, "field 'tipoClasesContainer'", LinearLayout.class);
    target.impartidasContainer = Utils.findRequiredViewAsType(source, R.id.impartidas_container, "field 'impartidasContainer'", LinearLayout.class);
    target.saldoContainer = Utils.findRequiredViewAsType(source, R.id.saldo_container, "field 'saldoContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tab_clases, "field 'tabClases' and method 'tabClicked'");
    target.tabClases = Utils.castView(view, R.id.tab_clases, "field 'tabClases'", TextView.class);
    view669 = view;
    // Both tabs call the same tabClicked and pass the clicked view, so the handler can tell which
    // tab was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_estadisticas, "field 'tabEstadisticas' and method 'tabClicked'");
    target.tabEstadisticas = Utils.castView(view, R.id.tab_estadisticas, "field 'tabEstadisticas'", TextView.class);
    view66B = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tabClicked(p0);
      }
    });
    target.tabEstadisticasContainer = Utils.findRequiredViewAsType(source, R.id.tab_estadisticas_container, "field 'tabEstadisticasContainer'", LinearLayout.class);
    target.tabClasesContainer = Utils.findRequiredViewAsType(source, R.id.tab_clases_container, "field 'tabClasesContainer'", LinearLayout.class);
    target.evolutionImageview = Utils.findRequiredViewAsType(source, R.id.evolution_imageview, "field 'evolutionImageview'", ImageView.class);
    target.evolutionTextview = Utils.findRequiredViewAsType(source, R.id.evolution_textView, "field 'evolutionTextview'", TextView.class);
    view = Utils.findRequiredView(source, R.id.evolution_container, "field 'evolutionContainer' and method 'onEvolutionLayoutClicked'");
    target.evolutionContainer = Utils.castView(view, R.id.evolution_container, "field 'evolutionContainer'", LinearLayout.class);
    view33E = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEvolutionLayoutClicked();
      }
    });
    // The add view has no field in the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.add, "method 'addClicked'");
    view67B = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied and then nulled before any cleanup, so a repeated unbind reaches the
    // check and throws instead of clearing twice.
    StudentDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerEstadisticas = null;
    target.titleStats = null;
    target.telefono = null;
    target.saldo = null;
    target.tasa = null;
    target.totalClases = null;
    target.mainImageView = null;
    target.tipoClasesContainer = null;
    target.impartidasContainer = null;
    target.saldoContainer = null;
    target.tabClases = null;
    target.tabEstadisticas = null;
    target.tabEstadisticasContainer = null;
    target.tabClasesContainer = null;
    target.evolutionImageview = null;
    target.evolutionTextview = null;
    target.evolutionContainer = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views stop
    // referencing it.
    view33F.setOnClickListener(null);
    view33F = null;
    view669.setOnClickListener(null);
    view669 = null;
    view66B.setOnClickListener(null);
    view66B = null;
    view33E.setOnClickListener(null);
    view33E = null;
    view67B.setOnClickListener(null);
    view67B = null;
  }
}
