/*
 * Shows one student's record to a teacher, taking the teacher and student as parcelable extras and
 * fetching the full record (a FichaAlumnos) through VelocimetroService on a background AsyncTask.
 * When the fetch succeeds, the record is kept in fichaAlumnos and four draw methods run in turn:
 * the header, the per-class-type table, the list of classes, and the statistics. Most handlers
 * that read fichaAlumnos check it for null, since it stays null until that fetch succeeds. Tapping
 * a class row runs a second fetch for that class and opens InsertHoursActivity with the result.
 * The floating button opens the same activity with the whole record, and two tabs switch between
 * the classes list and the statistics.
 */
package eu.welvilio.ctrll.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.LocationsList;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;
import eu.welvilio.ctrll.lib.soap.Clase;
import eu.welvilio.ctrll.lib.soap.EstadisticaEvaluaciones;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.ProgresionClase;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

public class StudentDetailActivity extends AppCompatActivity {

    @BindView(R.id.studentdetail_phone) TextView telefono;
    @BindView(R.id.saldo) TextView saldo;
    @BindView(R.id.tasa) TextView tasa;
    @BindView(R.id.total_clases) TextView totalClases;

    @BindView(R.id.tab_clases) TextView tabClases;
    @BindView(R.id.tab_clases_container) LinearLayout tabClasesContainer;
    @BindView(R.id.tab_estadisticas) TextView tabEstadisticas;
    @BindView(R.id.tab_estadisticas_container) LinearLayout tabEstadisticasContainer;

    @BindView(R.id.studentdetail_image) ImageView mainImageView;

    @BindView(R.id.title_stats) TextView titleStats;
    @BindView(R.id.container_estadisticas) LinearLayout containerEstadisticas;

    @BindView(R.id.tipoclases_container) LinearLayout tipoClasesContainer;
    @BindView(R.id.impartidas_container) LinearLayout impartidasContainer;
    @BindView(R.id.saldo_container) LinearLayout saldoContainer;


    @BindView(R.id.evolution_container) LinearLayout evolutionContainer;
    @BindView(R.id.evolution_textView) TextView evolutionTextview;
    @BindView(R.id.evolution_imageview) ImageView evolutionImageview;

    /**
     * alumno and profesor are set in onCreate from the intent. fichaAlumnos is set only by a
     * successful AsyncCallStudentInfo and is then read by every draw method, the class-detail
     * request and the click handlers.
     */
    private Student alumno;
    private FichaAlumnos fichaAlumnos;
    private Teacher profesor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        ButterKnife.bind(this);

        // Neither extra is checked for null, yet both background tasks read profesor.dni,
        // profesor.password and alumno.idGrupo. Callers must therefore supply both extras.
        profesor = getIntent().getParcelableExtra("profesor");
        alumno = getIntent().getParcelableExtra("alumno");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The fetch runs on each onCreate. Nothing is drawn from the record until its
        // onPostExecute runs.
        new AsyncCallStudentInfo().execute();

    }

    /**
     * Reads fichaAlumnos without a null check, so it may run only after the record is stored. The
     * name and phone shown here are the ones onPostExecute copied from the Student.
     */
    public void drawStudentInfo(){
        if (getSupportActionBar()!=null)
            getSupportActionBar().setTitle(fichaAlumnos.nombre);

        // The label and value are joined and parsed as HTML, so the phone number is wrapped in a
        // font tag to colour it. Any markup inside the value is interpreted rather than shown
        // literally.
        telefono.setText(Html.fromHtml(getString(R.string.studentdetail_phone) + " " + getColoredSpanned(fichaAlumnos.phone,"#000000")));

        // An empty balance hides the view with INVISIBLE, which keeps its space in the layout,
        // unlike GONE.
        if (!TextUtils.isEmpty(fichaAlumnos.euros)){
            // Colour choice: a value whose trimmed form starts with "-" takes the first colour, so
            // "-12" becomes "-12€" in that colour. Otherwise a value starting with "0", such as
            // "0", takes the second colour, and anything else, such as "15", takes the third.
            if (fichaAlumnos.euros.trim().startsWith("-"))
                saldo.setText(Html.fromHtml(getString(R.string.saldo)+" "+getColoredSpanned(fichaAlumnos.euros+"€", "#BB0000")));
            else if (fichaAlumnos.euros.startsWith("0"))
                saldo.setText(Html.fromHtml(getString(R.string.saldo)+" "+getColoredSpanned(fichaAlumnos.euros+"€", "#000000")));
            else
                saldo.setText(Html.fromHtml(getString(R.string.saldo)+" "+getColoredSpanned(fichaAlumnos.euros+"€", "#00BB00")));
        }else
            saldo.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(fichaAlumnos.examen)){
            tasa.setText(Html.fromHtml(getString(R.string.tasa_examen)+" "+getColoredSpanned(fichaAlumnos.examen, "#000000")));

            // When examen is non-empty, tasa_examen must parse as an int. A value of 1 puts the
            // done icon at the right, 2 puts the clear icon there, and any other number shows no
            // icon.
            if (Integer.parseInt(fichaAlumnos.tasa_examen) == 1)
                tasa.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done, 0);
            else if (Integer.parseInt(fichaAlumnos.tasa_examen) == 2)
                tasa.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            else
                tasa.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else
            tasa.setVisibility(View.INVISIBLE);

        // alumno.horas must parse as an int. It becomes the format argument of the total_clases
        // string.
        totalClases.setText(getString(R.string.total_clases, Integer.parseInt(alumno.horas)));

        if (!TextUtils.isEmpty(fichaAlumnos.fotografia)){
            // The placeholder and the error image are the same drawable, so a failed download
            // looks the same as a student with no photo.
            Picasso.get()
                    .load(fichaAlumnos.fotografia)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.empty_userdetail_image)
                    .error(R.drawable.empty_userdetail_image)
                    .into(mainImageView);
        }else{
            mainImageView.setImageResource(R.drawable.empty_userdetail_image);
        }

        //Evaluation info
        if (TextUtils.isEmpty(fichaAlumnos.url_evaluacion)){
            // url_evaluacion alone decides whether the block is shown. The text and image come
            // from texto_evaluacion and img_evaluacion, and the URL itself is opened by
            // onEvolutionLayoutClicked.
            evolutionContainer.setVisibility(View.GONE);
        }else{
            evolutionContainer.setVisibility(View.VISIBLE);
            evolutionTextview.setText(fichaAlumnos.texto_evaluacion);
            Picasso.get().load(fichaAlumnos.img_evaluacion).into(evolutionImageview);
        }
    }

    /**
     * Builds an HTML font fragment for Html.fromHtml. The text is inserted as is, without
     * escaping.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Builds three parallel columns. For each Clase, one TextView goes into each of the type,
     * taught and balance containers, so the i-th view of each container lines up into one visual
     * row. A null list leaves the columns empty, and nothing is removed first, so a second call
     * would append a second set.
     */
    private void drawClasesInfo(){
        if (fichaAlumnos.horas_impartidas != null) {
            for (Clase clase: fichaAlumnos.horas_impartidas){
                TextView tipoClase = new TextView(this);
                tipoClase.setText(clase.tipo_clase);
                tipoClase.setGravity(Gravity.CENTER_HORIZONTAL);
                tipoClase.setTextColor(ContextCompat.getColor(this, R.color.black));
                tipoClase.setTypeface(null, Typeface.BOLD);
                tipoClase.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tipoClase.setMaxLines(1);
                tipoClase.setPadding(0,8,0,0);
                tipoClasesContainer.addView(tipoClase);

                TextView numTipoClase = new TextView(this);
                numTipoClase.setText(clase.num_tipo_clase);
                numTipoClase.setGravity(Gravity.CENTER_HORIZONTAL);
                numTipoClase.setTextColor(ContextCompat.getColor(this, R.color.black));
                numTipoClase.setTypeface(null, Typeface.BOLD);
                numTipoClase.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                numTipoClase.setMaxLines(1);
                numTipoClase.setPadding(0,8,0,0);
                impartidasContainer.addView(numTipoClase);

                TextView saldoClase = new TextView(this);
                saldoClase.setText(clase.saldo_tipo_clase);
                saldoClase.setGravity(Gravity.CENTER_HORIZONTAL);
                // saldo_tipo_clase must parse as a double. A positive value such as "2" is drawn
                // in the table green colour, a negative value such as "-1.5" in red, and exactly
                // zero in black.
                if (Double.valueOf(clase.saldo_tipo_clase) > 0)
                    saldoClase.setTextColor(ContextCompat.getColor(this, R.color.table_green_background));
                else if (Double.valueOf(clase.saldo_tipo_clase) < 0)
                    saldoClase.setTextColor(Color.RED);
                else
                    saldoClase.setTextColor(Color.BLACK);

                saldoClase.setTypeface(null, Typeface.BOLD);
                saldoClase.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                saldoClase.setMaxLines(1);
                saldoClase.setPadding(0,8,0,0);

                saldoContainer.addView(saldoClase);
            }
        }
    }

    /**
     * Makes Clases the selected tab and shows its container. The statistics tab keeps whatever
     * state the layout gives it until tabClicked runs.
     */
    private void drawClassesList(){
        tabClases.setSelected(true);
        tabClases.setTextColor(ContextCompat.getColor(this, R.color.white));
        tabClasesContainer.setVisibility(View.VISIBLE);

        // progresion_clases is not checked for null, so a successful result must carry a list,
        // even an empty one.
        for (ProgresionClase progresionClase : fichaAlumnos.progresion_clases){
            // With a null parent, the root layout params of the row layout are not applied, and
            // addView later gives the row default params.
            View row = getLayoutInflater().inflate(R.layout.row_studentdetails_class, null);
            ((TextView)row.findViewById(R.id.row_title)).setText(progresionClase.numero_clase+".- "+progresionClase.nombre_clase);
            ((TextView)row.findViewById(R.id.row_subtitle)).setText(progresionClase.fecha_clase+"   |   "+progresionClase.horas_clase);
            // The track button is hidden when there is no track URL, so its click listener can
            // only fire when track_clase is non-empty.
            row.findViewById(R.id.row_track).setVisibility(TextUtils.isEmpty(progresionClase.track_clase)?View.GONE:View.VISIBLE);

            // row_valoration must be a TextView, since drawEvaluationValues takes one.
            drawEvaluationValues(progresionClase, row.findViewById(R.id.row_valoration));

            // The lambda captures the progresionClase of this iteration, so each row's button
            // opens its own track URL.
            row.findViewById(R.id.row_track).setOnClickListener(v -> {
                Intent intent = new Intent(StudentDetailActivity.this, WebviewActivity.class);
                intent.putExtra("titulo", getString(R.string.ver_track));
                intent.putExtra("url", progresionClase.track_clase);
                intent.putExtra("navigate_back_enabled", true);
                startActivity(intent);
            });

            tabClasesContainer.addView(row);
            // The class id is stored as the row tag and read back in the click handler with a
            // String cast. Each tap starts a new class-detail request.
            row.setTag(progresionClase.id_clase);
            row.setOnClickListener(v -> {
                loadClassDetailInfo((String) v.getTag());
            });

        }

        // The map row is added after all class rows, so it always appears at the end of the list.
        // It uses the same title string as the track links.
        if (!TextUtils.isEmpty(fichaAlumnos.urlMapaInteractivo)) {//Show button
            View row = getLayoutInflater().inflate(R.layout.row_mapainteractivo, null);

            row.findViewById(R.id.row_mapainteractivo_button).setOnClickListener(v -> {
                Intent intent = new Intent(StudentDetailActivity.this, WebviewActivity.class);
                intent.putExtra("titulo", getString(R.string.ver_track));
                intent.putExtra("url", fichaAlumnos.urlMapaInteractivo);
                intent.putExtra("navigate_back_enabled", true);
                startActivity(intent);
            });

            tabClasesContainer.addView(row);
        }

    }

    private void loadClassDetailInfo(String id_clase) {
        new AsyncCallClassDetail(id_clase).execute();
    }

    /**
     * All four evaluation strings must be non-null, because their lengths set the span bounds. The
     * offsets skip the four-space separators. Example: "ab", "c", "de", "x" give eval1=2, eval2=6,
     * eval2_end=7, eval3=11, eval3_end=13, eval4=17, eval4_end=18, which is the full length of s.
     */
    private void drawEvaluationValues(ProgresionClase progresionClase, TextView target){
        String s = progresionClase.evaluacion_clase_1 +"    "+ progresionClase.evaluacion_clase_2 +"    "+ progresionClase.evaluacion_clase_3 +"    "+ progresionClase.evaluacion_clase_comentarios;
        int eval1 = progresionClase.evaluacion_clase_1.length();
        int eval2 = eval1 + 4;
        int eval2_end = eval2 + progresionClase.evaluacion_clase_2.length();
        int eval3 = eval2_end + 4;
        int eval3_end = eval3 + progresionClase.evaluacion_clase_3.length();
        int eval4 = eval3_end + 4;
        int eval4_end = eval4 + progresionClase.evaluacion_clase_comentarios.length();

        Spannable wordtoSpan = new SpannableString(s);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.valoration_red)), 0, eval1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.valoration_orange)), eval2, eval2_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.valoration_green)), eval3, eval3_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)), eval4, eval4_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold span covers the whole text on top of the four colour spans. Its flag of 0
        // applies no particular inclusive or exclusive rule.
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, wordtoSpan.length(), 0);

        target.setText(wordtoSpan);
    }

    private void drawStatistics(){
        // A null record shows the loading message and draws nothing. The only caller shown here
        // runs after the record is set.
        if (fichaAlumnos == null){
            Toast.makeText(this, getString(R.string.cargando), Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing first means that redrawing replaces the rows instead of appending to them.
        containerEstadisticas.removeAllViews();

        titleStats.setText(getString(R.string.ranking));

        //Evaluaciones
        if (fichaAlumnos.estadisticas_evaluaciones==null || fichaAlumnos.estadisticas_evaluaciones.size()==0){
            //No data
            addNoDataTextView(containerEstadisticas);
        }else{
            //Search max number
            int max_number = 0;
            // First pass: finds the largest of all green, orange and red totals across every row.
            // A field that does not parse is skipped. The maximum starts at 0, so negative totals
            // never lower it.
            for (EstadisticaEvaluaciones estadisticaEvaluaciones:fichaAlumnos.estadisticas_evaluaciones){
                //Green
                try {
                    if (Integer.valueOf(estadisticaEvaluaciones.total_verde) > max_number)
                        max_number = Integer.valueOf(estadisticaEvaluaciones.total_verde);
                }catch (NumberFormatException e){}

                //Orange
                try {
                    if (Integer.valueOf(estadisticaEvaluaciones.total_naranja) > max_number)
                        max_number = Integer.valueOf(estadisticaEvaluaciones.total_naranja);
                }catch (NumberFormatException e){}

                //Red
                try {
                    if (Integer.valueOf(estadisticaEvaluaciones.total_rojo) > max_number)
                        max_number = Integer.valueOf(estadisticaEvaluaciones.total_rojo);
                }catch (NumberFormatException e){}
            }

            for (EstadisticaEvaluaciones estadisticaEvaluaciones:fichaAlumnos.estadisticas_evaluaciones){
                // A row whose totals are not all numbers is left out.
                try {
                    addEstadisticaEvaluaciones(estadisticaEvaluaciones,max_number);
                }catch (NumberFormatException e){}
            }

        }
    }

    /**
     * Each colour gets a spacer whose weight is (max + 1 − total) and a value view whose weight is
     * total, so a larger total gives the value a larger share of the row. Example: max 5 and
     * total_verde 2 give the spacer weight 6 − 2 = 4 and the value weight 2. Adding 1 keeps the
     * spacer weight at least 1 even when a total equals the maximum.
     */
    private void addEstadisticaEvaluaciones(EstadisticaEvaluaciones estadisticaEvaluaciones, int max_number) {
        max_number++;
        View row = getLayoutInflater().inflate(R.layout.row_estadisticas_faltas, null);
        ((TextView)row.findViewById(R.id.row_estadisticas_number)).setText(estadisticaEvaluaciones.numero_eval);
        ((TextView)row.findViewById(R.id.row_estadisticas_name)).setText(estadisticaEvaluaciones.nombre_eval);

        //Green
        ((TextView)row.findViewById(R.id.row_estadisticas_green_value)).setText(estadisticaEvaluaciones.total_verde);
        // Here every total must parse as an integer. A NumberFormatException leaves the row out,
        // because drawStatistics catches it before the row is added.
        row.findViewById(R.id.row_estadisticas_green).setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT,max_number-Integer.valueOf(estadisticaEvaluaciones.total_verde)));
        // The value view is WRAP_CONTENT, so its weight only shares out the space left after the
        // text is measured.
        row.findViewById(R.id.row_estadisticas_green_value).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT,Integer.valueOf(estadisticaEvaluaciones.total_verde)));

        //Orange
        ((TextView)row.findViewById(R.id.row_estadisticas_orange_value)).setText(estadisticaEvaluaciones.total_naranja);
        row.findViewById(R.id.row_estadisticas_orange).setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT,max_number-Integer.valueOf(estadisticaEvaluaciones.total_naranja)));
        row.findViewById(R.id.row_estadisticas_orange_value).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT,Integer.valueOf(estadisticaEvaluaciones.total_naranja)));


        //Red
        ((TextView)row.findViewById(R.id.row_estadisticas_red_value)).setText(estadisticaEvaluaciones.total_rojo);
        row.findViewById(R.id.row_estadisticas_red).setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT,max_number-Integer.valueOf(estadisticaEvaluaciones.total_rojo)));
        row.findViewById(R.id.row_estadisticas_red_value).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT,Integer.valueOf(estadisticaEvaluaciones.total_rojo)));

        // The row is added only after all six parses succeed, so a bad total never leaves a
        // half-built row.
        containerEstadisticas.addView(row);
    }

    /**
     * Adds a full-width centred "no data" message to the given container.
     */
    private void addNoDataTextView(LinearLayout container){
        TextView noDataTextView = new TextView(this);
        noDataTextView.setText(getString(R.string.nodata));
        noDataTextView.setPadding(10,40,10,40);
        noDataTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noDataTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(noDataTextView);
    }

    @OnClick(R.id.fab)
    public void addClicked(){
        // Clears the valorations of every question in every group of fichaAlumnos.valoracion,
        // which must be non-null, before the record is passed on. This changes the same object
        // that later class-detail requests send to classDetail.
        if (fichaAlumnos!=null){
            //Empty all evaluation grid values
            for (GrupoPreguntasEvaluacion g:fichaAlumnos.valoracion){
                for (PreguntaEvaluacion p:g.getPreguntas()){
                    p.getValorations().clear();
                }
            }

            Intent intent = new Intent(this, InsertHoursActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("alumno", alumno);
            intent.putExtra("fichaAlumno", fichaAlumnos);
            intent.putExtra("profesor", profesor);
            intent.putExtra("idEvento", "");
            intent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_STUDENTS_LIST);
            startActivity(intent);
        }
    }

    /**
     * Reads fichaAlumnos without a null check and opens urlAreaProfesores with ACTION_VIEW, so it
     * needs the record to be loaded.
     */
    public void fichaClicked(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fichaAlumnos.urlAreaProfesores)));
    }

    @OnClick({R.id.tab_clases, R.id.tab_estadisticas})
    public void tabClicked(View view){
        // Resets both tabs to unselected, hidden and translucent, then the switch restores the one
        // that was clicked. Only one container is ever visible after a click.
        tabClases.setSelected(false);
        tabEstadisticas.setSelected(false);
        tabClasesContainer.setVisibility(View.GONE);
        tabEstadisticasContainer.setVisibility(View.GONE);
        tabClases.setTextColor(ContextCompat.getColor(this, R.color.translucid_white));
        tabEstadisticas.setTextColor(ContextCompat.getColor(this, R.color.translucid_white));
        switch (view.getId()){

            case R.id.tab_clases:
                tabClasesContainer.setVisibility(View.VISIBLE);
                tabClases.setSelected(true);
                tabClases.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.tab_estadisticas:
                tabEstadisticasContainer.setVisibility(View.VISIBLE);
                tabEstadisticas.setSelected(true);
                tabEstadisticas.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
        }
    }

    @OnClick(R.id.studentdetail_phone)
    public void onPhoneClicked(){
        // fichaAlumnos is null until loading finishes, so a tap before then does nothing.
        if (fichaAlumnos != null)
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+fichaAlumnos.phone)));
    }


    /**
     * An inner, non-static task. It holds the activity, which it uses for the dialog, the strings
     * and the draw methods.
     */
    public class AsyncCallStudentInfo extends AsyncTask<Void, Void, FichaAlumnos> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is created and shown on the UI thread before the fetch and
            // dismissed first thing in onPostExecute, whatever the result.
            pd = new ProgressDialog(StudentDetailActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }


        @Override
        protected FichaAlumnos doInBackground(Void... params) {
            // Runs off the UI thread. alumno.idGrupo must parse as an Integer, and a null result
            // means the fetch failed.
            return (new VelocimetroService()).ficha_alumnos(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo));
        }

        @Override
        protected void onPostExecute(FichaAlumnos result) {
            super.onPostExecute(result);
            pd.dismiss();

            if(result != null)
            {
                //Store data on activity
                fichaAlumnos = result;
                // The name, phone and photo from the intent's Student replace the ones in the
                // response, so the header always shows the data the caller passed.
                fichaAlumnos.nombre = alumno.nombre;
                fichaAlumnos.phone = alumno.movil;
                fichaAlumnos.fotografia = alumno.fotografia;
                // Order matters only in that fichaAlumnos is assigned first. drawClassesList also
                // makes the Clases tab the visible one.
                drawStudentInfo();
                drawClasesInfo();
                drawClassesList();
                drawStatistics();
            }
            else{
                // The alert is skipped when the activity is finishing, because a dialog needs a
                // live window to attach to.
                if (!StudentDetailActivity.this.isFinishing())
                    new AlertDialog.Builder(StudentDetailActivity.this).setMessage(getString(R.string.unable_to_retrieve_info)).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }

    @OnClick(R.id.evolution_container)
    public void onEvolutionLayoutClicked(){
        // Does nothing until the record has loaded. Unlike the track and map links, this one
        // passes navigate_back_enabled as false.
        if (fichaAlumnos == null) return;
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("titulo", getString(R.string.evolution_introducir_title_back_to_student));
        intent.putExtra("url", fichaAlumnos.url_evaluacion);
        intent.putExtra("navigate_back_enabled", false);
        startActivity(intent);
    }


    /**
     * Fetches one class by id. Its rows exist only after the record has loaded, so fichaAlumnos is
     * non-null when it runs.
     */
    public class AsyncCallClassDetail extends AsyncTask<Void, Void, CtrlLClass> {

        ProgressDialog pd;
        private String idClase;

        public AsyncCallClassDetail(String id_clase) {
            this.idClase = id_clase;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(StudentDetailActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }


        @Override
        protected CtrlLClass doInBackground(Void... params) {
            // Passes the full record as well as the id. It may be a record whose valorations
            // addClicked has already cleared.
            return (new VelocimetroService()).classDetail(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo), idClase, fichaAlumnos);
        }

        @Override
        protected void onPostExecute(CtrlLClass result) {
            super.onPostExecute(result);
            pd.dismiss();

            if(result != null)
            {
                // Attaches the current student, the teacher and an empty LocationsList to the
                // class before it is parcelled into the intent.
                result.alumno = alumno;
                result.profesor = profesor;
                result.locations = new LocationsList();
                //Open InsertHoursActivity with this object
                Intent intent = new Intent(StudentDetailActivity.this, InsertHoursActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ctrl_class", result);
                intent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_STUDENTS_LIST);
                startActivity(intent);

            }
            else if (!StudentDetailActivity.this.isFinishing()){
                new AlertDialog.Builder(StudentDetailActivity.this).setMessage(getString(R.string.unable_to_retrieve_info)).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home arrow behaves like the back button. The item is still passed to super,
            // whose result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
