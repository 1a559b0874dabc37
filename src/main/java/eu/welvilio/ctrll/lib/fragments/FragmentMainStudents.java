/*
 * Lists a teacher's students with a count header, a filter bar and an add button, and resends
 * classes that were saved locally while unsent. newInstance packs the teacher, count, list, header
 * and permission flag into the arguments, and onCreateView reads them to build the adapter. The
 * pending list, and any unfinished class, come from MagicAppPreferenceManager. A tap on the
 * pending notice sends queued classes one at a time, oldest first, removing each after a
 * successful reply. updateInfo lets the activity swap in new data at any time, even while no view
 * exists.
 */
package eu.welvilio.ctrll.lib.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.InsertHoursActivity;
import eu.welvilio.ctrll.lib.StudentsActivity;
import eu.welvilio.ctrll.lib.adapter.StudentsAdapter;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.LocationInfoManager;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.SaveDataAsyncCall;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class FragmentMainStudents extends Fragment {

    @BindView(R.id.student_list)
    RecyclerView studentList;
    @BindView(R.id.student_list_layout)
    View studentListLayout;
    @BindView(R.id.students_number_of)
    TextView studentsNumber;
    @BindView(R.id.pending_classes_retry_textview)
    TextView pendingclassesTextview;
    @BindView(R.id.students_filterlist_layout)
    CardView searchContainer;
    @BindView(R.id.students_filterlist_edittext)
    EditText filterEdittext;
    @BindView(R.id.add_student)
    FloatingActionButton addStudentButton;

    private ProgressDialog pdSendPendingClasses;
    private Teacher profesor;
    /**
     * Both this list and the adapter are replaced by updateInfo, so they always describe the
     * latest data handed in.
     */
    private ArrayList<Student> studentsList;
    private StudentsAdapter studentsAdapter;

    public FragmentMainStudents() {

    }

    /**
     * A puedeCrearAlumnos of exactly 1 shows the add button. Any other value hides it.
     */
    public static FragmentMainStudents newInstance(Teacher profesor, String total, ArrayList<Student> studentsList, String headerText, int puedeCrearAlumnos) {
        FragmentMainStudents fragment = new FragmentMainStudents();

        Bundle args = new Bundle();

        args.putParcelable("profesor", profesor);
        args.putString("totalAlumnos", total);
        args.putParcelableArrayList("students", studentsList);
        args.putString("headerText", headerText);
        args.putInt("puedeCrearAlumnos", puedeCrearAlumnos);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_students, container, false);

        ButterKnife.bind(this, rootView);

        // These are reread from the arguments on every view creation, so a recreated view shows
        // the list given to newInstance, not one passed later to updateInfo.
        profesor = getArguments().getParcelable("profesor");
        studentsList = getArguments().getParcelableArrayList("students");

        pdSendPendingClasses = new ProgressDialog(getActivity());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        studentList.setLayoutManager(layoutManager);

        studentsNumber.setText(getResources().getString(R.string.students_number_of, getArguments().getString("totalAlumnos")));

        studentsAdapter = new StudentsAdapter(studentsList, getActivity(), profesor, getArguments().getString("headerText"));

        if (getArguments().getInt("puedeCrearAlumnos") == 1) {
            addStudentButton.show();
        } else {
            addStudentButton.hide();
        }

        studentList.setAdapter(studentsAdapter);

        // Starts with the filter bar closed, the text empty, headers shown and the keyboard
        // hidden. It must run after the adapter exists, because it calls into studentsAdapter.
        closeSearchBar(null);

        // The retry notice shows only for a non-null, non-empty pending list.
        if (getActivity() != null && MagicAppPreferenceManager.getPendingClasses(getActivity()) != null
                && !MagicAppPreferenceManager.getPendingClasses(getActivity()).isEmpty()) {
            pendingclassesTextview.setVisibility(View.VISIBLE);
        } else {
            pendingclassesTextview.setVisibility(View.GONE);
        }

        // A stored unfinished class blocks the screen with a non-cancelable dialog. Continue opens
        // InsertHoursActivity with that class and this tab as origin, keeping it stored. Remove
        // deletes it.
        if (MagicAppPreferenceManager.getCurrentClass(getActivity()) != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_currentclass_title);
            builder.setMessage(R.string.dialog_currentclass_message);
            builder.setPositiveButton(R.string.dialog_currentclass_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), InsertHoursActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_STUDENTS_LIST);
                    intent.putExtra("ctrl_class", MagicAppPreferenceManager.getCurrentClass(getActivity()));
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.dialog_currentclass_remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MagicAppPreferenceManager.removeCurrentClass(getActivity());
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        return rootView;
    }

    /**
     * Sends only element 0 of the pending list, so the list must be non-empty. The notice that
     * triggers this is shown only then. Times are formatted as 24-hour "HH:mm", so a start at five
     * past nine goes out as "09:05", and the date as "yyyy/MM/dd" in the device locale.
     */
    @OnClick(R.id.pending_classes_retry_textview)
    public void sendPendingClassesToServer() {

        CtrlLClass ctrlLClass = MagicAppPreferenceManager.getPendingClasses(getActivity()).get(0);
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(ctrlLClass.startCalendarTime.getTime());
        String start_time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(ctrlLClass.startCalendarTime.getTime());
        String end_time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(ctrlLClass.endCalendarTime.getTime());
        String locations = LocationInfoManager.getLocationsString(ctrlLClass.locations.locations);

        new SaveDataAsyncCall(getActivity(), ctrlLClass.profesor.dni, ctrlLClass.profesor.password, ctrlLClass.alumno.idGrupo,
                ctrlLClass.id_clase, date, start_time, end_time,
                ctrlLClass.vehiculo, ctrlLClass.clase, ctrlLClass.examinador, ctrlLClass.signatureStudentBase64, ctrlLClass.signatureTeacherBase64,
                ctrlLClass.valorationResult, ctrlLClass.start_km, ctrlLClass.end_km, ctrlLClass.notesResult, ctrlLClass.ejercicioResult, locations, ctrlLClass.idEventoOrigin) {
            @Override
            protected void beforeExecute() {
                pdSendPendingClasses.setMessage(getString(R.string.sending_info));
                pdSendPendingClasses.show();
            }

            @Override
            protected void afterExecute(Map<String, Object> result) {
                // A null result counts as failure.
                if (result != null) {
                    // After a success, the sent class is dropped and the method calls itself for
                    // the next one. The progress dialog stays up across the chain and is hidden
                    // once the queue is empty. A failure stops the chain and leaves the failed
                    // class first in the queue for the next tap.
                    MagicAppPreferenceManager.removeFirstClassFromPendingClasses(getActivity());
                    if (MagicAppPreferenceManager.getPendingClasses(getActivity()) != null
                            && !MagicAppPreferenceManager.getPendingClasses(getActivity()).isEmpty()) {
                        sendPendingClassesToServer();
                    } else {
                        pdSendPendingClasses.hide();
                        pendingclassesTextview.setVisibility(View.GONE);
                    }
                } else {
                    pdSendPendingClasses.hide();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setMessage(R.string.error_message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }.execute();

    }

    /**
     * Headers are turned off while filtering, and the keyboard is forced open on the filter field.
     */
    @OnClick(R.id.students_filterlist_icon)
    public void openSearchBar(View v) {
        searchContainer.setVisibility(View.VISIBLE);
        studentsAdapter.setAreHeadersVisible(false);
        studentsAdapter.notifyDataSetChanged();
        filterEdittext.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInputFromWindow(filterEdittext.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @OnClick(R.id.students_filterlist_close)
    public void closeSearchBar(View v) {
        // Clearing the text fires the text watcher, which resets the adapter's filter to "" before
        // the headers come back on.
        filterEdittext.setText("");
        searchContainer.setVisibility(View.GONE);
        studentsAdapter.setAreHeadersVisible(true);
        studentsAdapter.notifyDataSetChanged();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(filterEdittext.getWindowToken(), 0);
        }
    }

    /**
     * Back first closes an open filter bar. Only when it is already closed does the activity
     * handle it.
     */
    public void onBackPressed() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            closeSearchBar(null);
        } else {
            getActivity().onBackPressed();
        }
    }

    @OnTextChanged(R.id.students_filterlist_edittext)
    protected void onFilterTextChanged(CharSequence text) {
        // The adapter is null until onCreateView has built it, so early text events are ignored.
        if (studentsAdapter != null) {
            studentsAdapter.setFilter(text.toString());
        }
    }

    /**
     * Always builds a new adapter from the given data. The RecyclerView and count are updated only
     * while the view is bound. Otherwise the new list and adapter are just stored.
     */
    public void updateInfo(String total, ArrayList<Student> studentsList, String headerText) {
        this.studentsList = studentsList;
        studentsAdapter = new StudentsAdapter(studentsList, getActivity(), profesor, headerText);

        if (studentList != null) {
            studentList.setAdapter(studentsAdapter);

            if (getActivity() != null) {
                studentsNumber.setText(getResources().getString(R.string.students_number_of, total));
            }
        }

        // The pending-classes notice, too, exists only while the view does.
        if (pendingclassesTextview == null) return;
        if (MagicAppPreferenceManager.getPendingClasses(getActivity()) != null
                && !MagicAppPreferenceManager.getPendingClasses(getActivity()).isEmpty()) {
            pendingclassesTextview.setVisibility(View.VISIBLE);
        } else {
            pendingclassesTextview.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.add_student)
    public void onAddStudentClicked() {
        ((StudentsActivity) getActivity()).startNewStudentActivity();
    }
}
