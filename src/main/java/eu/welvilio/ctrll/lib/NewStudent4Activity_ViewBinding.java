/*
 * Connects NewStudent4Activity to its layout. Each required view is found by id, checked for its
 * type and stored on the activity. The permit spinner, the start-date field and the save button
 * get listeners that pass events on to the activity's handlers. Those three views are kept here so
 * unbind() can detach their listeners; unbind() works once and throws on a second call.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

/**
 * Binds NewStudent4Activity's views, its permit selection handler and its click handlers; unbind()
 * undoes all of it.
 */
public class NewStudent4Activity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), which is how a repeated call is detected.
   */
  private NewStudent4Activity target;

  /**
   * These three fields hold only the views that got a listener; the other bound views are not kept
   * here.
   */
  private View permisoView;

  private View fechaInicioView;

  private View guardarView;

  public NewStudent4Activity_ViewBinding(NewStudent4Activity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public NewStudent4Activity_ViewBinding(final NewStudent4Activity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.new_student_4_permiso, "field 'permisoSpinner' and method 'onPermisoSelected'");
    target.permisoSpinner = Utils.castView(view, R.id.new_student_4_permiso, "field 'permisoSpinner'", Spinner.class);
    // The permit spinner also fires on the first selection after an adapter is set, which is what
    // starts the first teacher load.
    permisoView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPermisoSelected();
      }

      // An empty selection is ignored; the teacher spinner keeps whatever it showed.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // The teacher and tariff spinners get fields only; their selections are read when save is
    // clicked.
    target.profesorSpinner = Utils.findRequiredViewAsType(source, R.id.new_student_4_profesor, "field 'profesorSpinner'", Spinner.class);
    target.tarifaSpinner = Utils.findRequiredViewAsType(source, R.id.new_student_4_tarifa, "field 'tarifaSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.new_student_4_fecha_inicio, "field 'fechaInicioET' and method 'onFechaInicioClicked'");
    target.fechaInicioET = Utils.castView(view, R.id.new_student_4_fecha_inicio, "field 'fechaInicioET'", EditText.class);
    fechaInicioView = view;
    // Clicking the date field opens the picker; the field's text is set only from the picker's
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaInicioClicked();
      }
    });
    target.registrarLibroCB = Utils.findRequiredViewAsType(source, R.id.new_student_4_registrar_libro, "field 'registrarLibroCB'", CheckBox.class);
    target.compartirTrackCB = Utils.findRequiredViewAsType(source, R.id.new_student_4_compartir_track, "field 'compartirTrackCB'", CheckBox.class);
    target.enviarEmailCB = Utils.findRequiredViewAsType(source, R.id.new_student_4_enviar_email, "field 'enviarEmailCB'", CheckBox.class);
    // The save button has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.new_student_4_btn_guardar, "method 'onGuardarClicked'");
    guardarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuardarClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NewStudent4Activity target = this.target;
    // A second unbind fails here rather than acting on views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permisoSpinner = null;
    target.profesorSpinner = null;
    target.tarifaSpinner = null;
    target.fechaInicioET = null;
    target.registrarLibroCB = null;
    target.compartirTrackCB = null;
    target.enviarEmailCB = null;

    ((AdapterView<?>) permisoView).setOnItemSelectedListener(null);
    permisoView = null;
    // Removing the listeners means the views no longer hold the activity captured by the anonymous
    // classes.
    fechaInicioView.setOnClickListener(null);
    fechaInicioView = null;
    guardarView.setOnClickListener(null);
    guardarView = null;
  }
}
