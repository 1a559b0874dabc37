/*
 * Looks up the views of the hours form in a given view tree, stores them in the activity's fields
 * and connects click listeners that forward to the activity's handler methods. Building with only
 * the activity reads from its window's decor view, so the activity's layout must already be set.
 * Some layouts only carry a click handler and get no activity field. This class still keeps those
 * views so that unbind() can detach them. unbind() reverses the binding once: it nulls the
 * activity's view fields, removes every listener it added and throws if it is called again.
 */
package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;

/**
 * Implements Butter Knife's Unbinder, so the activity can keep this object and call unbind() when
 * its views should be released.
 */
public class InsertHoursActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind(). A null value is how unbind() knows the
   * bindings were already cleared.
   */
  private InsertHoursActivity target;

  /**
   * This field and the eleven like it below are the only references this class keeps to clickable
   * views. They let unbind() remove the listeners after the activity's own fields are nulled.
   */
  private View trackClickView;

  private View valorationClickView;

  private View signatureTeacherClickView;

  private View signatureStudentClickView;

  private View startTrackClickView;

  private View endTrackClickView;

  private View evolutionClickView;

  private View notesClickView;

  private View ejercicioClickView;

  private View dateClickView;

  private View startTimeClickView;

  private View endTimeClickView;

  /**
   * Uses the whole window's view tree as the search root, so every id below must be in the
   * activity's content.
   */
  public InsertHoursActivity_ViewBinding(InsertHoursActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils lookup throws IllegalStateException if the id is absent or the view has the wrong
   * type, and its message names the field or method. A layout that drops or retypes one of these
   * ids therefore fails here, not later with a null field.
   */
  public InsertHoursActivity_ViewBinding(final InsertHoursActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener, so the view is found only
    // once and then cast.
    View view;
    target.saveButton = Utils.findRequiredView(source, R.id.save, "field 'saveButton'");
    target.student_name = Utils.findRequiredViewAsType(source, R.id.hours_student_name, "field 'student_name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.hours_date, "field 'date'", TextView.class);
    target.start_time = Utils.findRequiredViewAsType(source, R.id.hours_start_time, "field 'start_time'", TextView.class);
    target.end_time = Utils.findRequiredViewAsType(source, R.id.hours_end_time, "field 'end_time'", TextView.class);
    // The view is found as a plain View first, because it feeds two things: the cast to Button for
    // the field and the listener below. castView throws if the layout holds some other type under
    // this id.
    view = Utils.findRequiredView(source, R.id.view_track, "field 'viewTrack' and method 'viewTrackClicked'");
    target.viewTrack = Utils.castView(view, R.id.view_track, "field 'viewTrack'", Button.class);
    trackClickView = view;
    // Butter Knife's debouncing listener ignores a repeat click that arrives before its reset runs
    // on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // viewTrackClicked gets no argument. goToValoration and the other goTo and open handlers
        // receive the clicked view p0.
        target.viewTrackClicked();
      }
    });
    target.vehicle_textView = Utils.findRequiredViewAsType(source, R.id.vehicle_textView, "field 'vehicle_textView'", TextView.class);
    target.vehicle_spinner = Utils.findRequiredViewAsType(source, R.id.vehicle_spinner, "field 'vehicle_spinner'", Spinner.class);
    target.class_textView = Utils.findRequiredViewAsType(source, R.id.class_textView, "field 'class_textView'", TextView.class);
    target.class_spinner = Utils.findRequiredViewAsType(source, R.id.class_spinner, "field 'class_spinner'", Spinner.class);
    target.class_imageView = Utils.findRequiredViewAsType(source, R.id.class_imageView, "field 'class_imageView'", ImageView.class);
    target.examinatorSpinner = Utils.findRequiredViewAsType(source, R.id.examinator_id_spinner, "field 'examinatorSpinner'", Spinner.class);
    target.examinator_imageView = Utils.findRequiredViewAsType(source, R.id.examinator_imageview, "field 'examinator_imageView'", ImageView.class);
    // Kept as a plain View with no type check, so any view type under this id binds.
    target.examinatorSeparator = Utils.findRequiredView(source, R.id.examinator_separator, "field 'examinatorSeparator'");
    target.examinator_layout = Utils.findRequiredViewAsType(source, R.id.examinator_layout, "field 'examinator_layout'", RelativeLayout.class);
    // The whole valoration row is the click target, not only its text or icon.
    view = Utils.findRequiredView(source, R.id.valoration_layout, "field 'valoration_layout' and method 'goToValoration'");
    target.valoration_layout = Utils.castView(view, R.id.valoration_layout, "field 'valoration_layout'", RelativeLayout.class);
    valorationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToValoration(p0);
      }
    });
    target.valoration_textView = Utils.findRequiredViewAsType(source, R.id.valoration_textView, "field 'valoration_textView'", TextView.class);
    target.valoration_imageView = Utils.findRequiredViewAsType(source, R.id.valoration_imageview, "field 'valoration_imageView'", ImageView.class);
    // The teacher and student signature buttons are LinearLayouts, not Buttons, so the cast fails
    // if either becomes a Button in the layout.
    view = Utils.findRequiredView(source, R.id.signature_teacher_button, "field 'signatureTeacherButton' and method 'goToSignatureTeacherScreen'");
    target.signatureTeacherButton = Utils.castView(view, R.id.signature_teacher_button, "field 'signatureTeacherButton'", LinearLayout.class);
    signatureTeacherClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSignatureTeacherScreen(p0);
      }
    });
    target.signatureTeacherImage = Utils.findRequiredViewAsType(source, R.id.signature_teacher_image, "field 'signatureTeacherImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.signature_student_button, "field 'signatureStudentButton' and method 'goToSignatureStudentScreen'");
    target.signatureStudentButton = Utils.castView(view, R.id.signature_student_button, "field 'signatureStudentButton'", LinearLayout.class);
    signatureStudentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSignatureStudentScreen(p0);
      }
    });
    target.signatureStudentImage = Utils.findRequiredViewAsType(source, R.id.signature_student_image, "field 'signatureStudentImage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.form = Utils.findRequiredViewAsType(source, R.id.form, "field 'form'", LinearLayout.class);
    target.notes_imageView = Utils.findRequiredViewAsType(source, R.id.notes_imageview, "field 'notes_imageView'", ImageView.class);
    target.notesTextView = Utils.findRequiredViewAsType(source, R.id.hours_notes_textView, "field 'notesTextView'", TextView.class);
    target.ejercicio_imageView = Utils.findRequiredViewAsType(source, R.id.ejercicio_imageview, "field 'ejercicio_imageView'", ImageView.class);
    target.ejercicioTextView = Utils.findRequiredViewAsType(source, R.id.ejercicio_textView, "field 'ejercicioTextView'", TextView.class);
    target.km_start_imageView = Utils.findRequiredViewAsType(source, R.id.km_start_imageview, "field 'km_start_imageView'", ImageView.class);
    target.km_start = Utils.findRequiredViewAsType(source, R.id.km_start_editText, "field 'km_start'", EditText.class);
    target.km_end_imageView = Utils.findRequiredViewAsType(source, R.id.km_end_imageview, "field 'km_end_imageView'", ImageView.class);
    target.km_end = Utils.findRequiredViewAsType(source, R.id.km_end_editText, "field 'km_end'", EditText.class);
    target.trackButtonsSeparatorView = Utils.findRequiredView(source, R.id.track_buttons_separator_view, "field 'trackButtonsSeparatorView'");
    target.trackButtonsContainer = Utils.findRequiredViewAsType(source, R.id.track_buttons_container, "field 'trackButtonsContainer'", LinearLayout.class);
    // The start and end track buttons are bound as fields as well as click targets, so the
    // activity can change them directly.
    view = Utils.findRequiredView(source, R.id.start_track_button, "field 'startTrackButton' and method 'startTrackClicked'");
    target.startTrackButton = Utils.castView(view, R.id.start_track_button, "field 'startTrackButton'", Button.class);
    startTrackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTrackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_track_button, "field 'endTrackButton' and method 'endTrackClicked'");
    target.endTrackButton = Utils.castView(view, R.id.end_track_button, "field 'endTrackButton'", Button.class);
    endTrackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endTrackClicked();
      }
    });
    target.evolutionImageview = Utils.findRequiredViewAsType(source, R.id.evolution_imageview, "field 'evolutionImageview'", ImageView.class);
    target.evolutionTextview = Utils.findRequiredViewAsType(source, R.id.evolution_textView, "field 'evolutionTextview'", TextView.class);
    target.evolutionSeparatorView = Utils.findRequiredView(source, R.id.evolution_separator, "field 'evolutionSeparatorView'");
    // Bound as a field as well as a click target, like the start and end track buttons.
    view = Utils.findRequiredView(source, R.id.evolution_layout, "field 'evolutionLayout' and method 'onEvolutionLayoutClicked'");
    target.evolutionLayout = Utils.castView(view, R.id.evolution_layout, "field 'evolutionLayout'", LinearLayout.class);
    evolutionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEvolutionLayoutClicked();
      }
    });
    // Bound only for its click. The activity has no field for this layout, so notesClickView holds
    // the only reference that unbind() needs.
    view = Utils.findRequiredView(source, R.id.notes_layout, "method 'goToNotes'");
    notesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToNotes(p0);
      }
    });
    // Also click-only. The ejercicio text and icon bound above are separate views from this
    // clickable layout.
    view = Utils.findRequiredView(source, R.id.ejercicio_layout, "method 'goToEjercicio'");
    ejercicioClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToEjercicio(p0);
      }
    });
    // The date, start time and end time rows each open their own picker through the activity and
    // are click-only, like the notes layout.
    view = Utils.findRequiredView(source, R.id.hours_date_layout, "method 'openDatePicker'");
    dateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDatePicker(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_layout, "method 'openStartTimePicker'");
    startTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openStartTimePicker(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_layout, "method 'openEndTimePicker'");
    endTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEndTimePicker(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target to a local first, so the field can be cleared at once while the nulling
    // below still reaches the activity.
    InsertHoursActivity target = this.target;
    // A second unbind() finds target already null and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the constructor stored, so the activity no longer holds the view
    // tree through these fields.
    target.saveButton = null;
    target.student_name = null;
    target.date = null;
    target.start_time = null;
    target.end_time = null;
    target.viewTrack = null;
    target.vehicle_textView = null;
    target.vehicle_spinner = null;
    target.class_textView = null;
    target.class_spinner = null;
    target.class_imageView = null;
    target.examinatorSpinner = null;
    target.examinator_imageView = null;
    target.examinatorSeparator = null;
    target.examinator_layout = null;
    target.valoration_layout = null;
    target.valoration_textView = null;
    target.valoration_imageView = null;
    target.signatureTeacherButton = null;
    target.signatureTeacherImage = null;
    target.signatureStudentButton = null;
    target.signatureStudentImage = null;
    target.progressBar = null;
    target.form = null;
    target.notes_imageView = null;
    target.notesTextView = null;
    target.ejercicio_imageView = null;
    target.ejercicioTextView = null;
    target.km_start_imageView = null;
    target.km_start = null;
    target.km_end_imageView = null;
    target.km_end = null;
    target.trackButtonsSeparatorView = null;
    target.trackButtonsContainer = null;
    target.startTrackButton = null;
    target.endTrackButton = null;
    target.evolutionImageview = null;
    target.evolutionTextview = null;
    target.evolutionSeparatorView = null;
    target.evolutionLayout = null;

    // Each listener is removed before its reference is dropped, so the view stops calling into the
    // activity. These fields were set in the constructor, so they are not null here on the first
    // unbind().
    trackClickView.setOnClickListener(null);
    trackClickView = null;
    valorationClickView.setOnClickListener(null);
    valorationClickView = null;
    signatureTeacherClickView.setOnClickListener(null);
    signatureTeacherClickView = null;
    signatureStudentClickView.setOnClickListener(null);
    signatureStudentClickView = null;
    startTrackClickView.setOnClickListener(null);
    startTrackClickView = null;
    endTrackClickView.setOnClickListener(null);
    endTrackClickView = null;
    evolutionClickView.setOnClickListener(null);
    evolutionClickView = null;
    notesClickView.setOnClickListener(null);
    notesClickView = null;
    ejercicioClickView.setOnClickListener(null);
    ejercicioClickView = null;
    dateClickView.setOnClickListener(null);
    dateClickView = null;
    startTimeClickView.setOnClickListener(null);
    startTimeClickView = null;
    endTimeClickView.setOnClickListener(null);
    endTimeClickView = null;
  }
}
