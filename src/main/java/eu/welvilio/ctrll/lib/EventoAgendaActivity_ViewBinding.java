/*
 * Connects an EventoAgendaActivity to its layout. The constructor finds each required view by id,
 * checks its type and stores it in the activity's field. It then attaches listeners that pass
 * clicks and spinner selections on to the activity's handler methods. Views that get a listener
 * are also kept in this object's own fields, so unbind() can take those listeners off again.
 * unbind() works once: after it the activity's view fields are null, and a second call throws.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

/**
 * Binds EventoAgendaActivity's views, its click handlers and the two spinner selection handlers
 * (onAlumnoChanged, onClassChanged); unbind() undoes all of it.
 */
public class EventoAgendaActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null by unbind(), which is how a repeated unbind is
   * detected.
   */
  private EventoAgendaActivity target;

  /**
   * This field and the View fields below hold only views that received a listener, so unbind() can
   * detach it. Views bound only to a field are not kept here.
   */
  private View alumnoSpinnerView;

  private View dateView;

  private View startTimeView;

  private View endTimeView;

  private View registrarView;

  private View guardarView;

  private View classSpinnerView;

  private View alumnoNameView;

  private View deleteView;

  private View guardarToolbarView;

  public EventoAgendaActivity_ViewBinding(EventoAgendaActivity target) {
    // Searches the window's whole decor view, so the activity's content view must already be set
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public EventoAgendaActivity_ViewBinding(final EventoAgendaActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception raised when the id is missing. It names
    // both the field and the handler tied to this view.
    view = Utils.findRequiredView(source, R.id.evento_agenda_alumno_spinner, "field 'alumnoSpinner' and method 'onAlumnoChanged'");
    // castView fails with an exception naming the field if the view found is not a Spinner.
    target.alumnoSpinner = Utils.castView(view, R.id.evento_agenda_alumno_spinner, "field 'alumnoSpinner'", Spinner.class);
    alumnoSpinnerView = view;
    // Every selection, including the first one made when the spinner is laid out, reloads the
    // chosen student's class types.
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onAlumnoChanged();
      }

      // Clearing the selection does nothing; only a real selection reaches the activity.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Bound to a field only, with no listener, so unbind() has nothing to detach for it.
    target.estadoSpinner = Utils.findRequiredViewAsType(source, R.id.evento_agenda_estado_spinner, "field 'estadoSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.evento_agenda_date, "field 'dateTextview' and method 'openDatePicker'");
    target.dateTextview = Utils.castView(view, R.id.evento_agenda_date, "field 'dateTextview'", TextView.class);
    dateView = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // pending on the main thread, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other click handlers, openDatePicker receives the clicked view.
        target.openDatePicker(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.evento_agenda_start_time, "field 'startTimeTextview' and method 'openStartTimePicker'");
    target.startTimeTextview = Utils.castView(view, R.id.evento_agenda_start_time, "field 'startTimeTextview'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openStartTimePicker(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.evento_agenda_end_time, "field 'endTimeTextview' and method 'openEndTimePicker'");
    target.endTimeTextview = Utils.castView(view, R.id.evento_agenda_end_time, "field 'endTimeTextview'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEndTimePicker(p0);
      }
    });
    // The three observation fields and, below, their titles are plain field bindings without
    // handlers.
    target.observacionAlumno = Utils.findRequiredViewAsType(source, R.id.evento_agenda_observacion_alumno, "field 'observacionAlumno'", TextView.class);
    target.observacionAdministracion = Utils.findRequiredViewAsType(source, R.id.evento_agenda_observacion_administracion, "field 'observacionAdministracion'", TextView.class);
    target.observacionTeacher = Utils.findRequiredViewAsType(source, R.id.evento_agenda_observacion_teacher, "field 'observacionTeacher'", EditText.class);
    view = Utils.findRequiredView(source, R.id.evento_agenda_registrar_button, "field 'registrarButton' and method 'onRegistrarClaseClicked'");
    target.registrarButton = Utils.castView(view, R.id.evento_agenda_registrar_button, "field 'registrarButton'", Button.class);
    registrarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegistrarClaseClicked();
      }
    });
    target.moreInfoButton = Utils.findRequiredViewAsType(source, R.id.more_info_button, "field 'moreInfoButton'", Button.class);
    // The form's save button and the toolbar save button both end in saveClicked, so saving
    // behaves the same from either place.
    view = Utils.findRequiredView(source, R.id.evento_agenda_guardar_button, "field 'guardarButton' and method 'saveClicked'");
    target.guardarButton = Utils.castView(view, R.id.evento_agenda_guardar_button, "field 'guardarButton'", Button.class);
    guardarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
    target.observacionAlumnoTitle = Utils.findRequiredViewAsType(source, R.id.evento_agenda_observacion_alumno_title, "field 'observacionAlumnoTitle'", TextView.class);
    target.observacionTeacherTitle = Utils.findRequiredViewAsType(source, R.id.evento_agenda_observacion_teacher_title, "field 'observacionTeacherTitle'", TextView.class);
    target.observacionAdministracionTitle = Utils.findRequiredViewAsType(source, R.id.evento_agenda_observacion_administracion_title, "field 'observacionAdministracionTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.evento_agenda_class_spinner, "field 'tipoClaseSpinner' and method 'onClassChanged'");
    target.tipoClaseSpinner = Utils.castView(view, R.id.evento_agenda_class_spinner, "field 'tipoClaseSpinner'", Spinner.class);
    classSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onClassChanged();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Bound only for its click, so the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.evento_agenda_alumno_name, "method 'onStudentNameClicked'");
    alumnoNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudentNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.evento_agenda_delete_button, "method 'onDeleteClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.evento_agenda_guardar_toolbar_button, "method 'saveClicked'");
    guardarToolbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EventoAgendaActivity target = this.target;
    // A second unbind fails here instead of working on views that have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the activity drop its references to the layout's views.
    target.alumnoSpinner = null;
    target.estadoSpinner = null;
    target.dateTextview = null;
    target.startTimeTextview = null;
    target.endTimeTextview = null;
    target.observacionAlumno = null;
    target.observacionAdministracion = null;
    target.observacionTeacher = null;
    target.registrarButton = null;
    target.moreInfoButton = null;
    target.guardarButton = null;
    target.observacionAlumnoTitle = null;
    target.observacionTeacherTitle = null;
    target.observacionAdministracionTitle = null;
    target.tipoClaseSpinner = null;

    ((AdapterView<?>) alumnoSpinnerView).setOnItemSelectedListener(null);
    alumnoSpinnerView = null;
    // The anonymous listeners capture the activity, so removing them means the views no longer
    // hold on to it.
    dateView.setOnClickListener(null);
    dateView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    registrarView.setOnClickListener(null);
    registrarView = null;
    guardarView.setOnClickListener(null);
    guardarView = null;
    ((AdapterView<?>) classSpinnerView).setOnItemSelectedListener(null);
    classSpinnerView = null;
    alumnoNameView.setOnClickListener(null);
    alumnoNameView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    // The toolbar save button is released last, in the same order in which the constructor bound
    // it.
    guardarToolbarView.setOnClickListener(null);
    guardarToolbarView = null;
  }
}
