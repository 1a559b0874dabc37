/*
 * Lists students in a RecyclerView. It keeps the full list and a filtered copy, and setFilter
 * rebuilds the copy and redraws. While headers are visible, position 0 is the header row and every
 * student row is shifted down by one. Tapping a student row starts StudentDetailActivity with that
 * student and the teacher as extras.
 */
package eu.welvilio.ctrll.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.StudentDetailActivity;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the student list: a header row with headerText while headers are visible, then one row
 * per student that passes the filter. A tap on a student opens its detail.
 */
public class StudentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked again in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0, TYPE_STUDENT = 1;

    /**
     * The full list is only read here; filteredStudents holds what is shown and starts as a copy
     * of it.
     */
    private ArrayList<Student> students;
    private ArrayList<Student> filteredStudents;
    private Context context;
    private Teacher profesor;
    private String headerText;
    /**
     * Starts true, so a new adapter shows the header row.
     */
    private boolean areHeadersVisible = true;

    public StudentsAdapter(ArrayList<Student> students, Context context, Teacher profesor, String headerText) {
        this.students = students;
        this.filteredStudents = new ArrayList<>(students);
        this.context = context;
        this.profesor = profesor;
        this.headerText = headerText;
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh it for the header change to
     * appear.
     */
    public void setAreHeadersVisible(boolean areHeadersVisible) {
        this.areHeadersVisible = areHeadersVisible;
    }

    /**
     * Keeps the students whose name contains text, ignoring case. An empty text keeps them all.
     */
    public void setFilter(String text) {
        filteredStudents.clear();
        // The search text is lowercased once, with the default locale, and compared against each
        // lowercased name.
        String lowerText = text.toLowerCase(Locale.getDefault());
        for (Student student : students) {
            // A student with a null name is kept only when the text is empty.
            if (TextUtils.isEmpty(text) || (student.nombre != null && student.nombre.toLowerCase(Locale.getDefault()).contains(lowerText))) {
                filteredStudents.add(student);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while headers are visible.
        return areHeadersVisible && position == 0 ? TYPE_HEADER : TYPE_STUDENT;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header; for example, 3 filtered students with headers visible give
        // 4 rows.
        return filteredStudents.size() + (areHeadersVisible ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.row_student_header, parent, false));
        }
        return new StudentViewHolder(inflater.inflate(R.layout.row_student, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row shows headerText as given to the constructor.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTextview.setText(headerText);
            return;
        }

        // Removes the header's offset: with headers visible, position 1 maps to filteredStudents
        // index 0.
        final Student student = filteredStudents.get(areHeadersVisible ? position - 1 : position);
        StudentViewHolder studentHolder = (StudentViewHolder) holder;
        studentHolder.nameTextview.setText(student.nombre);
        studentHolder.hoursTextview.setText(student.horas);
        studentHolder.balanceTextview.setText(student.saldo);

        // The listener is set again on every bind, so a recycled holder opens the student it now
        // shows.
        studentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudentDetailActivity.class);
                intent.putExtra("alumno", student);
                intent.putExtra("profesor", profesor);
                context.startActivity(intent);
            }
        });
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTextview;

        HeaderViewHolder(View v) {
            super(v);
            headerTextview = v.findViewById(R.id.row_student_header_text);
        }
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextview;
        TextView hoursTextview;
        TextView balanceTextview;

        StudentViewHolder(View v) {
            super(v);
            nameTextview = v.findViewById(R.id.row_student_name);
            hoursTextview = v.findViewById(R.id.row_student_hours);
            balanceTextview = v.findViewById(R.id.row_student_balance);
        }
    }
}
