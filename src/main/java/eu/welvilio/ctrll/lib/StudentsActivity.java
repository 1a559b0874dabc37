/*
 * Shows a teacher's workspace as a three-page pager (student list, then two web pages for agenda
 * views) with a side drawer menu and a toolbar icon showing a count of unconfirmed classes. Data
 * comes from VelocimetroService calls that run in AsyncTask subclasses, using the dni and password
 * of the Teacher passed in the launching intent. AsyncCallStudentList builds the pager on its
 * first successful response and stores the URLs that the drawer and the icon need. Until then
 * those URLs are empty and their actions do nothing. Other tasks fetch agenda event or class
 * details and open EventoAgendaActivity or InsertHoursActivity with the result.
 */
package eu.welvilio.ctrll.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.adapter.AdapterViewPager;
import eu.welvilio.ctrll.lib.adapter.MenuItemAdapter;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.LocationsList;
import eu.welvilio.ctrll.lib.fragments.FragmentAgendaWebview;
import eu.welvilio.ctrll.lib.fragments.FragmentMainStudents;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.InfoAgenda;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.StudentListResponse;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;
import eu.welvilio.ctrll.lib.utils.ShareHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Also acts as the click listener for the drawer menu list that onCreate fills.
 */
public class StudentsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * ButterKnife fills these views in onCreate; they are null before ButterKnife.bind runs.
     */
    @BindView(R.id.navview_username)            TextView drawerNombreTextview;
    @BindView(R.id.navview_listview)            ListView menuListview;
    @BindView(R.id.navview_info_textview)       TextView infoTextView;
    @BindView(R.id.navview)                     NavigationView navView;
    @BindView(android.R.id.tabhost)             TabHost tabhost;
    @BindView(R.id.main_viewpager)              ViewPager mainViewPager;
    @BindView(R.id.drawer_layout)               DrawerLayout drawerLayout;
    @BindView(R.id.tab_alumnos)                 TextView tabAlumnos;
    @BindView(R.id.tab_agenda)                  TextView tabAgenda;
    @BindView(R.id.tab_clasesimpartidas)        TextView tabClasesImpartidas;
    @BindView(R.id.unconfirmed_classes)         ImageView toolbarUnconfirmedClassesImageview;

    /**
     * Read from the "profesor" intent extra; its dni and password go with every service call made
     * by the tasks below.
     */
    private Teacher profesor;
    /**
     * Set only by a successful student list response, so drawer items 0 and 1 and
     * goToClasesNoConfirmadas do nothing until the first list has loaded.
     */
    private String urlAreaProfesores, urlAreaConfiguracion, urlSinConfirmar;

    /**
     * Request code passed when EventoAgendaActivity is started for a result.
     */
    private final int REQ_CODE_CREATE_CLASS = 10001;

    public static final  String EXTRA_ORIGIN = "EXTRA_ORIGIN";
    /**
     * The values match the pager positions: 0 is the student list, 1 the agenda page and 2 the
     * classes page.
     */
    public static final int ORIGIN_TAB_STUDENTS_LIST = 0, ORIGIN_TAB_AGENDA = 1, ORIGIN_TAB_CLASSES = 2;

    /**
     * Is -1 when the extra is absent. The first successful list response reads it once and then
     * resets it, so later refreshes do not jump to another tab.
     */
    private int origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students);
        // Must run before any bound field is used below.
        ButterKnife.bind(this);

        Intent i = getIntent();
        profesor = i.getParcelableExtra("profesor");
        origin = i.getIntExtra(EXTRA_ORIGIN, -1);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Used as a temporary title; the list response later replaces it with the name sent by
            // the server.
            getSupportActionBar().setTitle(profesor.nombre);
        }

        drawerNombreTextview.setText(profesor.nombre);

        // The two string resources serve as the open and close accessibility descriptions;
        // syncState makes the toolbar show the drawer indicator.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.aceptar,R.string.cancel);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order of these entries must match the positions tested in onItemClick: teacher area,
        // settings, share and close.
        String[] menu_items = {getString(R.string.area_profes),getString(R.string.ajustes),getString(R.string.compartir_app),getString(R.string.cerrar)};
        MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this,menu_items);
        menuListview.setAdapter(menuItemAdapter);
        menuListview.setOnItemClickListener(this);


        // Ask for notifications permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    1);
        }

    }

    /**
     * Refreshes whatever the current page shows: pages 1 and 2 reload their web view and the
     * unconfirmed count, and anything else reloads the student list. On first start the pager has
     * no adapter, so getCurrentItem returns 0 and the list fetch that builds the pager runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mainViewPager != null && mainViewPager.getCurrentItem() == 1) {
            // The cast relies on pages 1 and 2 being FragmentAgendaWebview instances, which
            // AsyncCallStudentList sets up.
            FragmentAgendaWebview fragmentAgendaWebview = (FragmentAgendaWebview) ((AdapterViewPager) mainViewPager.getAdapter()).getItem(1);
            fragmentAgendaWebview.refreshWebview();
            new AsyncCallGetNumUnconfirmedClasses().execute();
        } else if (mainViewPager != null && mainViewPager.getCurrentItem() == 2) {
            FragmentAgendaWebview fragmentAgendaWebview = (FragmentAgendaWebview) ((AdapterViewPager) mainViewPager.getAdapter()).getItem(2);
            fragmentAgendaWebview.refreshWebview();
            new AsyncCallGetNumUnconfirmedClasses().execute();
        } else {
            // Also runs each time the user comes back while on the student list, so that list is
            // fetched again on every resume.
            getStudentsList();
        }
    }

    /**
     * Resets all three tabs to unselected translucent white, then highlights the clicked tab and
     * moves the pager to its page. The page change listener installed in AsyncCallStudentList also
     * reacts when the page actually changes.
     */
    @OnClick({R.id.tab_alumnos, R.id.tab_agenda, R.id.tab_clasesimpartidas})
    public void tabClicked(View v) {
        tabAlumnos.setSelected(false);
        tabAgenda.setSelected(false);
        tabClasesImpartidas.setSelected(false);

        tabAlumnos.setTextColor(ContextCompat.getColor(this, R.color.translucid_white));
        tabAgenda.setTextColor(ContextCompat.getColor(this, R.color.translucid_white));
        tabClasesImpartidas.setTextColor(ContextCompat.getColor(this, R.color.translucid_white));

        switch (v.getId()) {
            case R.id.tab_alumnos:
                mainViewPager.setCurrentItem(0, true);
                tabAlumnos.setSelected(true);
                tabAlumnos.setTextColor(ContextCompat.getColor(this, R.color.white));
                // Only the student tab fetches data here; the agenda pages reload through the page
                // change listener.
                getStudentsList();
                break;
            case R.id.tab_agenda:
                mainViewPager.setCurrentItem(1, true);
                tabAgenda.setSelected(true);
                tabAgenda.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.tab_clasesimpartidas:
                mainViewPager.setCurrentItem(2, true);
                tabClasesImpartidas.setSelected(true);
                tabClasesImpartidas.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes first, even when the chosen item then does nothing because its URL is
        // not yet loaded.
        drawerLayout.closeDrawer(Gravity.START);

        if (position == 0 && !TextUtils.isEmpty(urlAreaProfesores)) {
            // The teacher area opens in an external app through ACTION_VIEW, while the settings
            // page below stays inside WebviewActivity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAreaProfesores));
            startActivity(intent);
        } else if (position == 1 && !TextUtils.isEmpty(urlAreaConfiguracion)) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("titulo",getString(R.string.ajustes));
            intent.putExtra("url", urlAreaConfiguracion);
            startActivity(intent);
        } else if (position == 2) {
            ShareHelper shareHelper = new ShareHelper(this);
            // The shared text is the store listing link, built from this app's package name.
            String link = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            shareHelper.share(link);
        } else if( position== 3){
            // Borramos las preferencias de autenticación y cerramos
            MagicAppPreferenceManager.removeAuthPreferences(StudentsActivity.this);
            // This closes only this activity, after the stored login has been removed.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button shows the drawer indicator set up in onCreate, so it opens the drawer
        // instead of navigating up.
        if (item.getItemId() == android.R.id.home){
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Takes a View so it fits the signature of a click handler. Web navigation back is turned off
     * for the page it opens, and nothing happens until a list response has supplied the URL.
     */
    public void goToClasesNoConfirmadas(View view) {
        if (!TextUtils.isEmpty(urlSinConfirmar)) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("titulo", getString(R.string.clases_sin_confirmar));
            intent.putExtra("url", urlSinConfirmar);
            intent.putExtra("navigate_back_enabled", false);
            startActivity(intent);
        }
    }

    /**
     * Descarga el listado de alumnos
     */
    public void getStudentsList() {
        // A new task is created on every call because an AsyncTask instance can execute only once.
        new AsyncCallStudentList(this).execute();
    }


    /**
     * Arranca la actividad para crear un nuevo alumno
     */
    public void startNewStudentActivity(){
        // Starts the first step of student creation with no extras.
        Intent intent = new Intent(this, NewStudent1Activity.class);
        startActivity(intent);

    }

    /**
     * Comunica con el webservice para obtener el número de clases sin confirmar
     * y muestra el icono correspondiente
     */
    public class AsyncCallGetNumUnconfirmedClasses extends AsyncTask<Void, Void, Integer> {

        ProgressDialog pd;

        @Override
        protected Integer doInBackground(Void... params) {
            VelocimetroService velocimetroService = new VelocimetroService();
            // Runs off the UI thread, because the service call does network work.
            Integer count = velocimetroService.getNumUnconfirmedClasses(StudentsActivity.this, profesor.dni, profesor.password);

            return count;
        }

        @Override
        protected void onPostExecute(final Integer numClasses) {
            super.onPostExecute(numClasses);

            // onPostExecute runs on the UI thread, so the toolbar icon can be changed here.
            drawUnconfirmedClassesIcon(numClasses);
        }
    }

    /**
     * Obtiene el listado de alumnos
     */
    public class AsyncCallStudentList extends AsyncTask<Void, Integer, StudentListResponse> {

        ProgressDialog pd;
        public Context context;

        public AsyncCallStudentList(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown on the UI thread before the request starts and is dismissed in
            // onPostExecute whatever the result.
            pd = new ProgressDialog(StudentsActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected StudentListResponse doInBackground(Void... params) {
            VelocimetroService velocimetroService = new VelocimetroService();
            // A null response is treated as a failure in onPostExecute and leads to the retry
            // dialog.
            StudentListResponse response = velocimetroService.studentList(StudentsActivity.this, profesor.dni, profesor.password);

            return response;
        }

        @Override
        protected void onPostExecute(final StudentListResponse response) {


            // Checks that the dialog exists and is still showing before dismissing it.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            if (response != null) {

                // The pager is built only when it has no adapter or nothing at position 0. Later
                // responses only update the first fragment, so the two web pages keep their loaded
                // state.
                if (mainViewPager.getAdapter() == null || ((AdapterViewPager) mainViewPager.getAdapter()).getItem(0) == null) {
                    List<Fragment> fragmentsList = new Vector<>();

                    // The first page receives the list data, and the two agenda URLs from the same
                    // response go to pages 1 and 2.
                    FragmentMainStudents fragment1 = FragmentMainStudents.newInstance(profesor, response.totalAlumnos, response.students, response.headerText, response.puedeCrearAlumnos);
                    String urlAgendaConfirmadas = response.urlAgendaConfirmadas;
                    String urlAgendaImpartidas = response.urlAgendaImpartidas;

                    fragmentsList.add(fragment1);

                    fragmentsList.add(FragmentAgendaWebview.newInstance(urlAgendaConfirmadas));

                    fragmentsList.add(FragmentAgendaWebview.newInstance(urlAgendaImpartidas));

                    AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager(), fragmentsList);
                    mainViewPager.setAdapter(adapter);
                    // With three pages, a limit of 2 keeps every page alive, so a web view is not
                    // rebuilt when the user swipes away from it.
                    mainViewPager.setOffscreenPageLimit(2);

                    // Applies the same tab highlighting as tabClicked when the user swipes.
                    // Position 0 fetches the list again, and positions 1 and 2 reload their web
                    // view.
                    mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            tabAlumnos.setSelected(false);
                            tabAgenda.setSelected(false);
                            tabClasesImpartidas.setSelected(false);

                            tabAlumnos.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.translucid_white));
                            tabAgenda.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.translucid_white));
                            tabClasesImpartidas.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.translucid_white));

                            switch (position) {
                                case 0:
                                    mainViewPager.setCurrentItem(0, true);
                                    tabAlumnos.setSelected(true);
                                    tabAlumnos.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.white));
                                    getStudentsList();
                                    break;
                                case 1:
                                    mainViewPager.setCurrentItem(1, true);
                                    tabAgenda.setSelected(true);
                                    tabAgenda.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.white));
                                    FragmentAgendaWebview fragmentAgendaWebview = (FragmentAgendaWebview) ((AdapterViewPager) mainViewPager.getAdapter()).getItem(1);
                                    fragmentAgendaWebview.refreshWebview();
                                    break;
                                case 2:
                                    mainViewPager.setCurrentItem(2, true);
                                    tabClasesImpartidas.setSelected(true);
                                    tabClasesImpartidas.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.white));
                                    FragmentAgendaWebview fragmentAgendaWebview2 = (FragmentAgendaWebview) ((AdapterViewPager) mainViewPager.getAdapter()).getItem(2);
                                    fragmentAgendaWebview2.refreshWebview();
                                    break;
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else {
                    // Refreshes the existing first page in place instead of replacing the adapter.
                    FragmentMainStudents fragmentMainStudents = (FragmentMainStudents) ((AdapterViewPager) mainViewPager.getAdapter()).getItem(0);
                    fragmentMainStudents.updateInfo(response.totalAlumnos, response.students, response.headerText);
                }

                // Picks the first tab shown. For example, an intent carrying EXTRA_ORIGIN 2 makes
                // the first successful response act as a click on the classes tab. The value -1 or
                // 0 just highlights the student tab.
                if (origin == ORIGIN_TAB_AGENDA) {
                    tabClicked(findViewById(R.id.tab_agenda));
                } else if (origin == ORIGIN_TAB_CLASSES) {
                    tabClicked(findViewById(R.id.tab_clasesimpartidas));
                } else {
                    tabAlumnos.setSelected(true);
                    tabAlumnos.setTextColor(ContextCompat.getColor(StudentsActivity.this, R.color.white));
                }
                // Reset after the first use, so a later refresh, such as the one on resume, leaves
                // the current tab alone.
                origin = ORIGIN_TAB_STUDENTS_LIST;

                // The title becomes the teacher name sent by the server.
                StudentsActivity.this.getSupportActionBar().setTitle(response.nombreProfe);

                // These values enable drawer items 0 and 1 and the unconfirmed classes page.
                urlAreaProfesores = response.urlAreaProfesores;
                urlSinConfirmar = response.urlAgendaNoConfirmadas;
                urlAreaConfiguracion = response.urlAreaConfiguracion;

                // The response already carries the unconfirmed count, so no separate count request
                // is needed on the student tab.
                drawUnconfirmedClassesIcon(response.numClasesNoConfirmadas);

            } else {
                // Any exception thrown while building or showing the dialog is caught and ignored.
                // Retry starts a fresh list task through getStudentsList.
                try {
                    new AlertDialog.Builder(StudentsActivity.this)
                            .setMessage(getString(R.string.unable_to_retrieve_info))
                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getStudentsList();
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).show();
                } catch (Exception ex) {
                }
            }
        }
    }



    /**
     * Maps the count to one of twelve drawables. Values 0 to 10 get their own icon, and any other
     * value uses ic_notif_11, including negative values. For example, 3 gives ic_notif_3 and 25
     * gives ic_notif_11.
     */
    private void drawUnconfirmedClassesIcon(final int numClasses) {
        switch (numClasses) {
            case 0:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_0);
                break;
            case 1:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_1);
                break;
            case 2:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_2);
                break;
            case 3:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_3);
                break;
            case 4:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_4);
                break;
            case 5:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_5);
                break;
            case 6:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_6);
                break;
            case 7:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_7);
                break;
            case 8:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_8);
                break;
            case 9:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_9);
                break;
            case 10:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_10);
                break;
            default:
                toolbarUnconfirmedClassesImageview.setImageResource(R.drawable.ic_notif_11);
                break;
        }
    }

    /**
     * Event id "0" together with a date asks for a new event at that time. The date must follow
     * the pattern dd/MM/yyyy HH:mm:ss used in doInBackground.
     */
    public void createClassAgenda(String fecha) {
        new AsyncCallEventGetDetails("0", fecha).execute();
    }

    /**
     * Passes no date, so the event data fetched from the server is used unchanged.
     */
    public void editClassAgenda(String idEvento) {
        new AsyncCallEventGetDetails(idEvento).execute();
    }

    /**
     * The Student built here carries only idGrupo and nombre; AsyncCallEditExistingClass uses
     * idGrupo for its service calls and nombre to override the fetched student record.
     */
    public void editClassFromClassesList(String idClase, String idGrupo, String nombreAlumno) {
        Student alumno = new Student();
        alumno.idGrupo = idGrupo;
        alumno.nombre = nombreAlumno;

        new AsyncCallEditExistingClass(idClase, profesor, alumno).execute();
    }

    public class AsyncCallEventGetDetails extends AsyncTask<Void, Void, InfoAgenda> {

        ProgressDialog pd;
        /**
         * date stays null when an existing event is edited, which skips the slot parsing in
         * doInBackground.
         */
        private String idEvento, date;

        public AsyncCallEventGetDetails(String idEvento) {
            this.idEvento = idEvento;
        }

        public AsyncCallEventGetDetails(String idEvento, String date) {
            this.idEvento = idEvento;
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(StudentsActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected InfoAgenda doInBackground(Void... params) {
            VelocimetroService velocimetroService = new VelocimetroService();
            // The event id goes straight to the service; "0" is what createClassAgenda sends.
            InfoAgenda infoAgenda = velocimetroService.getDatosEventoAgenda(StudentsActivity.this, profesor.dni, profesor.password, idEvento);

            // Only for a new event: the start time, end time and day are overwritten from the
            // chosen slot, and the end is one hour after the start. A slot at 09:30:00 gives
            // horaInicio 09:30:00 and horaFin 10:30:00. A slot at 23:30:00 gives an end of
            // 00:30:00, while fecha keeps the start day.
            if (date != null && infoAgenda != null) {
                // Parse date and time to HH:mm:ss and yyyy-MM-dd format
                try {
                    // The formats use the device's default locale and time zone. If parsing fails,
                    // the exception is swallowed and infoAgenda keeps the values the server sent.
                    Date mDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(date);
                    String hour = new SimpleDateFormat("HH:mm:ss").format(mDate);
                    infoAgenda.setHoraInicio(hour);
                    infoAgenda.setFecha(new SimpleDateFormat("yyyy-MM-dd").format(mDate));

                    Calendar c = Calendar.getInstance();
                    c.setTime(mDate);
                    c.add(Calendar.HOUR, 1);
                    infoAgenda.setHoraFin(new SimpleDateFormat("HH:mm:ss").format(c.getTime()));
                } catch (ParseException ex) {

                }

            }

            return infoAgenda;
        }

        @Override
        protected void onPostExecute(final InfoAgenda infoAgenda) {
            super.onPostExecute(infoAgenda);

            // The dialog is dismissed before either branch, so it never stays open after the
            // request ends.
            pd.dismiss();
            if (infoAgenda != null) {

                Intent intent = new Intent(StudentsActivity.this, EventoAgendaActivity.class);
                intent.putExtra("EXTRA_EVENTO", infoAgenda);
                intent.putExtra("EXTRA_PROFESOR", profesor);
                // Started for a result, with the fetched event and the teacher passed as extras.
                StudentsActivity.this.startActivityForResult(intent, REQ_CODE_CREATE_CLASS);
            } else {
                Toast.makeText(StudentsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }
    }


    public class AsyncCallEditExistingClass extends AsyncTask<Void, Void, CtrlLClass> {

        ProgressDialog pd;
        private String idClase;
        /**
         * These fields hide the activity's own profesor; editClassFromClassesList passes the
         * activity's teacher anyway.
         */
        private Teacher profesor;
        private Student alumno;

        public AsyncCallEditExistingClass(String idClase, Teacher profesor, Student alumno) {
            this.idClase = idClase;
            this.profesor = profesor;
            this.alumno = alumno;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(StudentsActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected CtrlLClass doInBackground(Void... params) {
            VelocimetroService velocimetroService = new VelocimetroService();
            // idGrupo must be a numeric string, because Integer.valueOf throws
            // NumberFormatException otherwise. Only nombre and idGrupo are filled by
            // editClassFromClassesList; movil and fotografia are null then.
            FichaAlumnos fichaAlumnos = velocimetroService.ficha_alumnos(StudentsActivity.this, profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo));
            // The student's name from the caller overrides the fetched record's, and so do the
            // phone and photo when the caller has them.
            fichaAlumnos.nombre = alumno.nombre;
            if (alumno.movil != null) fichaAlumnos.phone = alumno.movil;
            if (alumno.fotografia != null) fichaAlumnos.fotografia = alumno.fotografia;
            // Fetches the class with the group id, the class id and the merged student record from
            // above.
            CtrlLClass ctrlClass = velocimetroService.classDetail(StudentsActivity.this, profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo), idClase, fichaAlumnos);

            return ctrlClass;
        }

        @Override
        protected void onPostExecute(final CtrlLClass ctrlClass) {
            super.onPostExecute(ctrlClass);

            pd.dismiss();
            if (ctrlClass != null) {

                // The class object from the server is given the caller's student and teacher, plus
                // a new empty LocationsList, before it is passed to InsertHoursActivity.
                ctrlClass.alumno = alumno;
                ctrlClass.profesor = profesor;

                LocationsList locationsList = new LocationsList();
                ctrlClass.locations = locationsList;

                Intent intent = new Intent(StudentsActivity.this, InsertHoursActivity.class);
                // Starts InsertHoursActivity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ctrl_class", ctrlClass);
                // The origin sent along depends on the page open now: page 2 sends
                // ORIGIN_TAB_CLASSES, and every other page, including the student list, sends
                // ORIGIN_TAB_AGENDA.
                if (mainViewPager.getCurrentItem() == 2) {
                    intent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_CLASSES);
                } else {
                    intent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_AGENDA);
                }
                startActivity(intent);
            } else {
                // On failure only an acknowledgement dialog is shown, with no retry, unlike the
                // student list failure.
                new androidx.appcompat.app.AlertDialog.Builder(StudentsActivity.this).setMessage(getString(R.string.unable_to_retrieve_info))
                        .setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }
}
