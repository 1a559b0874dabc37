/*
 * Connects the layout of NewStudent2Activity to that activity: the constructor looks up each
 * required view by id under a root view, stores it in the matching activity field, and hooks five
 * clickable views to the activity's click methods. unbind undoes this by nulling the activity's
 * fields and removing the listeners, so the activity no longer points at its views. Bind must come
 * before unbind, and unbind may run only once, since a second call finds the target already
 * cleared and throws.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

public class NewStudent2Activity_ViewBinding implements Unbinder {
  private NewStudent2Activity target;

  /**
   * These five View fields keep each clickable view so unbind can detach its listener; the photo
   * and the two date views are also stored in the activity, while the guardarDatos and
   * rellenarMatricula views are held only here.
   */
  private View fotoView;

  private View fechaNacView;

  private View fechaExpView;

  private View guardarDatosView;

  private View rellenarMatriculaView;

  /**
   * With no root given, the activity window's decor view is used, so every id is searched across
   * the whole window.
   */
  public NewStudent2Activity_ViewBinding(NewStudent2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewStudent2Activity_ViewBinding(final NewStudent2Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, naming this field and method in the message,
    // so a layout without the view fails at bind time rather than later through a null field.
    view = Utils.findRequiredView(source, R.id.new_student_2_foto, "field 'fotoIV' and method 'onFotoClicked'");
    target.fotoIV = Utils.castView(view, R.id.new_student_2_foto, "field 'fotoIV'", ImageView.class);
    fotoView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before the main thread has
    // handled the previous one, so a quick double tap calls onFotoClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFotoClicked();
      }
    });
    target.claveET = Utils.findRequiredViewAsType(source, R.id.new_student_2_clave, "field 'claveET'", EditText.class);
    target.dniET = Utils.findRequiredViewAsType(source, R.id.new_student_2_dni, "field 'dniET'", EditText.class);
    target.nombreET = Utils.findRequiredViewAsType(source, R.id.new_student_2_nombre, "field 'nombreET'", EditText.class);
    target.apellido1ET = Utils.findRequiredViewAsType(source, R.id.new_student_2_apellido1, "field 'apellido1ET'", EditText.class);
    target.apellido2ET = Utils.findRequiredViewAsType(source, R.id.new_student_2_apellido2, "field 'apellido2ET'", EditText.class);
    target.sexoSpinner = Utils.findRequiredViewAsType(source, R.id.new_student_2_sexo, "field 'sexoSpinner'", Spinner.class);
    // One lookup serves both the fechaNacET field and the onFechaNacClicked listener, as with the
    // photo view.
    view = Utils.findRequiredView(source, R.id.new_student_2_fecha_nac, "field 'fechaNacET' and method 'onFechaNacClicked'");
    target.fechaNacET = Utils.castView(view, R.id.new_student_2_fecha_nac, "field 'fechaNacET'", EditText.class);
    fechaNacView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaNacClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_student_2_fecha_exp, "field 'fechaExpET' and method 'onFechaExpClicked'");
    target.fechaExpET = Utils.castView(view, R.id.new_student_2_fecha_exp, "field 'fechaExpET'", EditText.class);
    fechaExpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaExpClicked();
      }
    });
    target.lugarNacET = Utils.findRequiredViewAsType(source, R.id.new_student_2_lugar_nacimiento, "field 'lugarNacET'", EditText.class);
    target.nacionalidadET = Utils.findRequiredViewAsType(source, R.id.new_student_2_nacionalidad, "field 'nacionalidadET'", EditText.class);
    target.direccionET = Utils.findRequiredViewAsType(source, R.id.new_student_2_direccion, "field 'direccionET'", EditText.class);
    target.localidadET = Utils.findRequiredViewAsType(source, R.id.new_student_2_localidad, "field 'localidadET'", EditText.class);
    target.provinciaET = Utils.findRequiredViewAsType(source, R.id.new_student_2_provincia, "field 'provinciaET'", EditText.class);
    target.codPostalET = Utils.findRequiredViewAsType(source, R.id.new_student_2_cod_postal, "field 'codPostalET'", EditText.class);
    target.movilET = Utils.findRequiredViewAsType(source, R.id.new_student_2_movil, "field 'movilET'", EditText.class);
    target.emailET = Utils.findRequiredViewAsType(source, R.id.new_student_2_email, "field 'emailET'", EditText.class);
    // Bound for its click only; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.new_student_2_guardar_datos, "method 'onGuardarDatosClicked'");
    guardarDatosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuardarDatosClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_student_2_rellenar_matricula, "method 'onRellenarMatriculaClicked'");
    rellenarMatriculaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRellenarMatriculaClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and the field cleared first, so a second unbind throws instead of
    // nulling the fields again.
    NewStudent2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fotoIV = null;
    target.claveET = null;
    target.dniET = null;
    target.nombreET = null;
    target.apellido1ET = null;
    target.apellido2ET = null;
    target.sexoSpinner = null;
    target.fechaNacET = null;
    target.fechaExpET = null;
    target.lugarNacET = null;
    target.nacionalidadET = null;
    target.direccionET = null;
    target.localidadET = null;
    target.provinciaET = null;
    target.codPostalET = null;
    target.movilET = null;
    target.emailET = null;

    // Removing each listener stops the view from holding the anonymous listener, which refers to
    // the activity.
    fotoView.setOnClickListener(null);
    fotoView = null;
    fechaNacView.setOnClickListener(null);
    fechaNacView = null;
    fechaExpView.setOnClickListener(null);
    fechaExpView = null;
    guardarDatosView.setOnClickListener(null);
    guardarDatosView = null;
    rellenarMatriculaView.setOnClickListener(null);
    rellenarMatriculaView = null;
  }
}
