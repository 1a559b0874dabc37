/*
 * Shows an editable text screen prefilled from intent extras, where the user can share the text or
 * send it back to the caller. onCreate reads the "fichaAlumnos", "notes" and "textType" extras,
 * picks the hint from textType, opens the keyboard and sets the toolbar title from
 * fichaAlumnos.nombreProfe. share and save both read the current EditText content; save also ends
 * the activity with RESULT_OK and the text under "notes".
 */
package eu.welvilio.ctrll.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.utils.Utils;

public class NotesActivity extends AppCompatActivity {

    public static final int TYPE_OBSERVACIONES = 10001;
    public static final int TYPE_EJERCICIO = 10002;

    public FichaAlumnos fichaAlumnos;
    public String notesStr;
    public int textType;

    @BindView(R.id.notes_editText) EditText notes_editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        // Has to run after setContentView so notes_editText can be found in the inflated layout,
        // and before any use of it below.
        ButterKnife.bind(this);

        // Get the intent
        final Intent intent = getIntent();

        fichaAlumnos = intent.getParcelableExtra("fichaAlumnos");
        notesStr = intent.getStringExtra("notes");
        // A missing extra falls back to TYPE_OBSERVACIONES; any other value, not only
        // TYPE_EJERCICIO, gets the ejercicio hint.
        textType = intent.getIntExtra("textType", TYPE_OBSERVACIONES);
        if (textType == TYPE_OBSERVACIONES) {
            notes_editText.setHint(R.string.observaciones);
        } else {
            notes_editText.setHint(R.string.ejercicio);
        }

        // Text of the notes
        notes_editText.setText(notesStr);
        notes_editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) NotesActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the focused field can be typed into right away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Titulo
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(fichaAlumnos.nombreProfe);
    }

    public void share(View v) {
        // Hide keyboard
        Utils.hideKeyboard(NotesActivity.this);

        // Lanza el intent
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Shares the current text of the field, including unsaved edits, rather than the notesStr
        // passed in.
        sendIntent.putExtra(Intent.EXTRA_TEXT, notes_editText.getText().toString());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    public void save(View v) {
        // Hide keyboard
        Utils.hideKeyboard(NotesActivity.this);

        // Return the notes in the Intent
        Intent returnIntent = new Intent();
        // The caller reads the edited text from the result under the same "notes" key that this
        // activity reads on start.
        returnIntent.putExtra("notes", notes_editText.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
