/*
 * Asks for a six-character value typed into one field and hands it on to NewStudent32Activity,
 * together with the NEW_USER object received from the caller. ButterKnife binds the field and the
 * accept and cancel buttons in onCreate; accept checks the text and either shows a toast or starts
 * the next screen.
 */
package eu.welvilio.ctrll.lib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;

public class NewStudent31Activity extends AppCompatActivity {

    @BindView(R.id.newstudent_3_1_edittext) EditText canEdittext;

    private NewUserDefinition newUserDefinition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_student_3_1);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getString(R.string.new_student_3_1_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The object is only passed through; this screen never reads or changes it.
        newUserDefinition = getIntent().getParcelableExtra("NEW_USER");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button; the event still goes to super
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.newstudent_3_1_acceptbutton)
    public void onAcceptClicked() {
        // Empty text and text of the wrong length get different messages; for example, 12345 fails
        // the length check and 123456 moves on.
        if (TextUtils.isEmpty(canEdittext.getText().toString())) {
            Toast.makeText(this, getString(R.string.new_student_3_1_error), Toast.LENGTH_SHORT).show();
        } else if (canEdittext.getText().length() != 6) {
            Toast.makeText(this, R.string.new_student_3_1_error_length, Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(this, NewStudent32Activity.class);
            i.putExtra("CAN", canEdittext.getText().toString());
            i.putExtra("NEW_USER", newUserDefinition);
            startActivity(i);
        }
    }

    @OnClick(R.id.newstudent_3_1_cancelbutton)
    public void onCancelClicked() {
        super.onBackPressed();
    }
}
