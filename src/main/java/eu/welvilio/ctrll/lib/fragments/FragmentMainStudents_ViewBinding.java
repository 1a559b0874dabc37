/*
 * Wires FragmentMainStudents to its inflated view. It assigns each bound field from a required
 * view, cast to its expected type, and throws if an id is missing or has the wrong type. It also
 * attaches click listeners for the retry notice, add button, filter icon and close icon, and a
 * text watcher on the filter field, each calling the matching fragment method. unbind nulls the
 * fields and detaches every listener it added, using the views it kept for that purpose.
 */
package eu.welvilio.ctrll.lib.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.welvilio.ctrll.R;

public class FragmentMainStudents_ViewBinding implements Unbinder {
  private FragmentMainStudents target;

  /**
   * These views are kept only so unbind can remove the listeners from them after the fragment's
   * fields are nulled.
   */
  private View sendPendingClassesView;

  private View filterEdittextView;

  private TextWatcher filterTextWatcher;

  private View addStudentView;

  private View searchIconView;

  private View searchCloseView;

  public FragmentMainStudents_ViewBinding(final FragmentMainStudents target, View source) {
    this.target = target;

    target.studentsNumber = Utils.findRequiredViewAsType(source, R.id.students_number_of, "field 'studentsNumber'", TextView.class);
    target.studentList = Utils.findRequiredViewAsType(source, R.id.student_list, "field 'studentList'", RecyclerView.class);
    target.studentListLayout = Utils.findRequiredView(source, R.id.student_list_layout, "field 'studentListLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.pending_classes_retry_textview, "field 'pendingclassesTextview' and method 'sendPendingClassesToServer'");
    target.pendingclassesTextview = Utils.castView(view, R.id.pending_classes_retry_textview, "field 'pendingclassesTextview'", TextView.class);
    sendPendingClassesView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so quick double taps on the notice do not
    // start two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPendingClassesToServer();
      }
    });
    target.searchContainer = Utils.findRequiredViewAsType(source, R.id.students_filterlist_layout, "field 'searchContainer'", CardView.class);
    view = Utils.findRequiredView(source, R.id.students_filterlist_edittext, "field 'filterEdittext' and method 'onFilterTextChanged'");
    target.filterEdittext = Utils.castView(view, R.id.students_filterlist_edittext, "field 'filterEdittext'", EditText.class);
    filterEdittextView = view;
    // Only onTextChanged is forwarded, passing the whole current text, so every edit, including
    // setText(""), refilters the list.
    filterTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onFilterTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(filterTextWatcher);
    view = Utils.findRequiredView(source, R.id.add_student, "field 'addStudentButton' and method 'onAddStudentClicked'");
    target.addStudentButton = Utils.castView(view, R.id.add_student, "field 'addStudentButton'", FloatingActionButton.class);
    addStudentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStudentClicked();
      }
    });
    // The filter icon and close icon have no fields. They are found only to attach the click that
    // opens or closes the filter bar.
    view = Utils.findRequiredView(source, R.id.students_filterlist_icon, "method 'openSearchBar'");
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSearchBar(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.students_filterlist_close, "method 'closeSearchBar'");
    searchCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSearchBar(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentMainStudents target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.studentsNumber = null;
    target.studentList = null;
    target.studentListLayout = null;
    target.pendingclassesTextview = null;
    target.searchContainer = null;
    target.filterEdittext = null;
    target.addStudentButton = null;

    sendPendingClassesView.setOnClickListener(null);
    sendPendingClassesView = null;
    ((TextView) filterEdittextView).removeTextChangedListener(filterTextWatcher);
    filterTextWatcher = null;
    filterEdittextView = null;
    addStudentView.setOnClickListener(null);
    addStudentView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
    searchCloseView.setOnClickListener(null);
    searchCloseView = null;
  }
}
