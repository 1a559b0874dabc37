/*
 * Shows one student's record in a borderless dialog that is 90% of the screen wide. The
 * constructor inflates the layout, stores the activity and data, and fills every view immediately,
 * so the FichaAlumnos passed in must be non-null and complete before construction. The photo,
 * phone, balance and exam-fee lines come from FichaAlumnos fields, with colours chosen by sign.
 * Then one row of three bold labels is appended for each Clase in horas_impartidas, spread across
 * three parallel column containers.
 */
package eu.welvilio.ctrll.lib.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.soap.Clase;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.Student;

public class DialogStudentInfo extends Dialog {

    private FichaAlumnos fichaAlumno;
    private Student student;
    private Activity activity;

    public DialogStudentInfo(Activity activity,
                FichaAlumnos fichaAlumno, Student student){
        super(activity);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets only the layout's own drawn shape show around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_student_info);
        setCancelable(true);
        this.activity = activity;
        this.fichaAlumno = fichaAlumno;
        this.student = student;
        // Width is 90% of the display in pixels, e.g. 1080 px gives 972, and the height wraps the
        // content.
        getWindow().setLayout((int)(activity.getResources().getDisplayMetrics().widthPixels*0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The views are filled here in the constructor, so a later show() displays data that is
        // already bound.
        pintarInformacion();
    }

    private void pintarInformacion(){
        ImageView userDetailImage = findViewById(R.id.studentdetail_image);
        // Picasso loads the photo URL asynchronously, fitted and centre-cropped, and shows the
        // default image while loading and on error; an empty or null URL sets that default image
        // directly.
        if(!TextUtils.isEmpty(fichaAlumno.fotografia)){
            Picasso.get().load(fichaAlumno.fotografia)
                    .fit().centerCrop()
                    .placeholder(R.drawable.empty_userdetail_image)
                    .error(R.drawable.empty_userdetail_image).into(userDetailImage);
        }else{
            ((ImageView)findViewById(R.id.studentdetail_image)).setImageResource(R.drawable.empty_userdetail_image);
        }
        ((TextView)findViewById(R.id.studentdetail_phone)).setText(Html.fromHtml(activity.getString(R.string.studentdetail_phone)+" "+getColoredSpanned(fichaAlumno.phone, "#000000")));
        // The colour is chosen from the text itself, not from a parsed number: a leading minus
        // after trimming gives red, a leading 0 gives black, and anything else gives green. For
        // example, "-12" shows "-12€" in red, "0" shows black and "30" shows green.
        if(!TextUtils.isEmpty(fichaAlumno.euros)){
            if(fichaAlumno.euros.trim().startsWith("-"))
                ((TextView)findViewById(R.id.saldo)).setText(Html.fromHtml(activity.getString(R.string.saldo)+" "+getColoredSpanned(fichaAlumno.euros+"€", "#BB0000")));
            else if(fichaAlumno.euros.startsWith("0"))
                ((TextView)findViewById(R.id.saldo)) .setText(Html.fromHtml(activity.getString(R.string.saldo)+" "+getColoredSpanned(fichaAlumno.euros+"€", "#000000")));
            else
            ((TextView)findViewById(R.id.saldo)) .setText(Html.fromHtml(activity.getString(R.string.saldo)+" "+getColoredSpanned(fichaAlumno.euros+"€", "#00BB00")));
        }else{
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            findViewById(R.id.saldo).setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(fichaAlumno.examen)){
            ((TextView)findViewById(R.id.tasa)) .setText(Html.fromHtml(activity.getString(R.string.tasa_examen)+" "+getColoredSpanned(fichaAlumno.examen, "#000000")));
            // tasa_examen must parse as an integer here: 1 puts a done icon at the right end, 2
            // puts a clear icon there, and any other number removes the icon.
            if(Integer.parseInt(fichaAlumno.tasa_examen)==1){
                ((TextView)findViewById(R.id.tasa)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done, 0);
            }else if(Integer.parseInt(fichaAlumno.tasa_examen)==2){
                ((TextView)findViewById(R.id.tasa)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }else{
                ((TextView)findViewById(R.id.tasa)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }else{
            // As with the balance, an empty exam value hides the line but keeps its space.
            findViewById(R.id.tasa).setVisibility(View.INVISIBLE);
        }
        // A null class list counts as zero, which matches drawClasesInfo, because that method then
        // adds no rows.
        int totalClases = fichaAlumno.horas_impartidas != null ? fichaAlumno.horas_impartidas.size() : 0;
        ((TextView)findViewById(R.id.total_clases)).setText(activity.getString(R.string.total_clases, totalClases));
        drawClasesInfo();
    }

    /**
     * Builds the markup that Html.fromHtml renders, e.g. ("5", "#000000") gives <font
     * color=#000000>5</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * The three containers act as columns: for each Clase, one view is added to each container in
     * the same order, so the nth view in each container belongs to the same class.
     */
    private void drawClasesInfo(){
        LinearLayout tipoClases = findViewById(R.id.tipoclases_container);
        LinearLayout clasesImpartidas = findViewById(R.id.impartidas_container);
        LinearLayout saldoClases = findViewById(R.id.saldo_container);
        if(fichaAlumno.horas_impartidas!=null){
            for(Clase clase : fichaAlumno.horas_impartidas){
                TextView tipoClase = new TextView(activity);
                tipoClase.setText(clase.tipo_clase);
                tipoClase.setGravity(Gravity.CENTER_HORIZONTAL);
                tipoClase.setTextColor(ContextCompat.getColor(activity, R.color.black));
                tipoClase.setTypeface(null, Typeface.BOLD);
                tipoClase.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tipoClase.setMaxLines(1);
                // Padding values are raw pixels, not dp.
                tipoClase.setPadding(0, 8, 0, 0);
                tipoClases.addView(tipoClase);

                TextView clasesImp = new TextView(activity);
                clasesImp.setText(clase.num_tipo_clase);
                clasesImp.setGravity(Gravity.CENTER_HORIZONTAL);
                clasesImp.setTextColor(ContextCompat.getColor(activity, R.color.black));
                clasesImp.setTypeface(null, Typeface.BOLD);
                clasesImp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                clasesImp.setMaxLines(1);
                clasesImp.setPadding(0, 8, 0, 0);
                clasesImpartidas.addView(clasesImp);

                TextView saldoClase = new TextView(activity);
                saldoClase.setText(clase.saldo_tipo_clase);
                saldoClase.setGravity(Gravity.CENTER_HORIZONTAL);
                // saldo_tipo_clase must parse as a number: positive values are green, negative
                // values red and zero black, e.g. "2" is green, "-1" red and "0.0" black.
                if(Double.valueOf(clase.saldo_tipo_clase)>0)
                    saldoClase.setTextColor(ContextCompat.getColor(activity, R.color.table_green_background));
                else if(Double.valueOf(clase.saldo_tipo_clase)<0)
                    saldoClase.setTextColor(Color.RED);
                else
                    saldoClase.setTextColor(Color.BLACK);
                saldoClase.setTypeface(null, Typeface.BOLD);
                saldoClase.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                saldoClase.setMaxLines(1);
                saldoClase.setPadding(0, 8, 0, 0);
                saldoClases.addView(saldoClase);
            }
        }
    }

}
