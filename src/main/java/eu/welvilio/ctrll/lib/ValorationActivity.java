/*
 * Lets the user review and edit the valorations of one class, received as the parcelable
 * "ctrl_class" extra, in an expandable list of groups. A colored summary line counts results by
 * kind, and an expand-all toggle locks every group open. While the class is being tracked, a
 * stopwatch runs from its start time. Between onResume and onPause two timers run: one updates the
 * stopwatch each second and one hands the class to the preferences manager every 30 seconds. Back
 * and up both return the edited valoration results to the caller.
 */
package eu.welvilio.ctrll.lib;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.adapter.ValorationAdapter;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;
import eu.welvilio.ctrll.lib.dialogs.DialogValorationsDetailedInfo;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.utils.Utils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ValorationActivity extends AppCompatActivity {
  /**
   * Passed to setResult as the result code, not as a request code, so the caller receives 2 rather
   * than RESULT_OK.
   */
  static final int PICK_VALORATION_RESULTS = 2;

  @BindView(R.id.valoration_list)
  ExpandableListView valorationList;

  @BindView(R.id.valoration_crono_container)
  LinearLayout linearLayoutCronoContainer;

  @BindView(R.id.valoration_crono_textview)
  TextView cronoTextview;

  @BindView(R.id.valoration_resume)
  TextView valorationResume;

  @BindView(R.id.valoration_expand_text)
  TextView expandTextview;

  @BindView(R.id.valoration_expand_imageview)
  ImageView expandImageview;

  ValorationAdapter valorationAdapter;
  /**
   * Index of the group opened last, or -1 before any group has been opened; it keeps only one
   * group open at a time.
   */
  int lastExpandedPosition = -1;

  private CtrlLClass ctrlLClass;

  /**
   * Both timers are created anew in each onResume and cancelled in onPause, since a cancelled
   * Timer cannot be scheduled again.
   */
  Timer timerCrono;
  Timer timerAutoSaveClass;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_valoration);
    ButterKnife.bind(this);

    ctrlLClass = getIntent().getParcelableExtra("ctrl_class");

    setSupportActionBar(findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.valoration_title));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // The adapter is built from ctrlLClass.valorationResult, the list that removeValoration edits
    // and save returns.
    valorationAdapter = new ValorationAdapter(this, ctrlLClass.valorationResult);
    valorationList.setAdapter(valorationAdapter);

    // Opening a group closes the one opened before it, so at most one stays open. While expand is
    // blocked nothing is closed and the index is not updated, which lets expandAllGroupsDelayed
    // open every group.
    valorationList.setOnGroupExpandListener(groupPosition -> {
      if (!valorationAdapter.isExpandBlocked()) {
        if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
          valorationList.collapseGroup(lastExpandedPosition);
        }
        lastExpandedPosition = groupPosition;
      }
    });

    // Returning true consumes the click so the list does not toggle the group; returning false
    // lets the normal expand or collapse run.
    valorationList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
      // Ignore group clicks while all groups are kept expanded
      if (valorationAdapter.isExpandBlocked()) {
        return true;
      }

      return false;
    });

    updateTotalsTextview();
    showGroupIndicators();
  }

  /*
  * Places the group indicator near the right edge of the screen.
  */
  public void showGroupIndicators() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels;
    // Example: on a 1080 px wide screen with density 3, the indicator spans pixels 930 to 1050,
    // that is, 50 dp to 10 dp from the right edge.
    valorationList.setIndicatorBoundsRelative(width - GetPixelFromDips(50), width - GetPixelFromDips(10));
  }

  /*
   * Hide group indicators
   */
  public void hideGroupIndicators() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels;
    // Start and end at the same x give the indicator zero width at the screen's right edge.
    valorationList.setIndicatorBoundsRelative(width, width);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Adding 0.5 before the int cast rounds to the nearest pixel: 15 dips at density 1.5 give 22.5 +
   * 0.5 = 23, where plain truncation would give 22.
   */
  public int GetPixelFromDips(float dips) {
    // Get the screen's density scale
    final float scale = getResources().getDisplayMetrics().density;
    // Convert the dps to pixels, based on density scale
    return (int) (dips * scale + 0.5f);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs on every focus change and uses raw pixels rather than GetPixelFromDips, spanning from
    // 40 px left of the list's right coordinate to the list's width.
    valorationList.setIndicatorBounds(valorationList.getRight() - 40, valorationList.getWidth());
  }

  @Override
  public void onResume() {
    super.onResume();

    // A zero start time means tracking has not started, and a nonzero end time means it has ended;
    // the stopwatch is shown only when tracking has started and not yet ended.
    if (ctrlLClass.trackStartCalendarTime.getTimeInMillis() != 0 &&
        ctrlLClass.trackEndCalendarTime.getTimeInMillis() == 0) {

      linearLayoutCronoContainer.setVisibility(View.VISIBLE);
      startCrono();
    } else {
      // INVISIBLE rather than GONE keeps the container's space in the layout.
      linearLayoutCronoContainer.setVisibility(View.INVISIBLE);
    }

    // Auto-save starts on every resume, whether or not tracking is active.
    startAutoSaveClass();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Both timers are cancelled here; otherwise they keep firing while the activity is in the
    // background, and the next onResume would start a second pair.
    stopCrono();
    stopAutoSaveClass();
  }

  private void startAutoSaveClass() {
    timerAutoSaveClass = new Timer();
    // The task runs on the timer's own background thread, first right away (delay 0) and then
    // every 30 seconds, handing ctrlLClass as it stands at that moment to setCurrentClass.
    timerAutoSaveClass.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        MagicAppPreferenceManager.setCurrentClass(ValorationActivity.this, ctrlLClass);
      }
    }, 0, 1000 * 30 /*30 seconds*/);
  }

  private void startCrono() {
    timerCrono = new Timer();
    timerCrono.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // The timer fires on a background thread, so the text update is posted to the UI thread,
        // where views may be changed.
        runOnUiThread(() -> {
          long startTime = ctrlLClass.trackStartCalendarTime.getTimeInMillis();

          Calendar currentCalendarTime = Calendar.getInstance();
          long diff = currentCalendarTime.getTimeInMillis() - startTime;

          // Example: 3,725,000 ms since start gives 1 hour, leaving 125,000 ms, which is 2 minutes
          // and 5 seconds, shown as 01:02:05.
          int hours = (int) (diff / (60 * 1000 * 60));
          diff = diff - (hours * 1000 * 60 * 60);

          int minutes = (int) (diff / (60 * 1000));
          int seconds = (int) ((diff - (minutes * 1000 * 60)) / 1000);

          // Two-digit padding: "00" + "7" is "007", and dropping as many leading chars as the
          // number has digits leaves "07"; for 12, "0012".substring(2) gives "12".
          cronoTextview.setText(("00" + String.valueOf(hours)).substring(String.valueOf(hours).length())
              + ":" + (("00" + String.valueOf(minutes)).substring(String.valueOf(minutes).length())) + ":" +
              (("00" + String.valueOf(seconds)).substring(String.valueOf(seconds).length())));
        });
      }
    }, 0, 1000);
  }

  private void stopAutoSaveClass() {
    // Null until onResume has created a timer.
    if (timerAutoSaveClass != null) {
      timerAutoSaveClass.cancel();
    }
  }

  private void stopCrono() {
    if (timerCrono != null) {
      timerCrono.cancel();
    }
  }

  /**
   * Puts the valoration results under "valorationResults" and closes the activity; onBackPressed
   * calls it with a null view.
   */
  public void save(View view) {
    Intent data = new Intent();
    data.putExtra("valorationResults", ctrlLClass.valorationResult);
    setResult(PICK_VALORATION_RESULTS, data);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Back, and the toolbar's up arrow through onOptionsItemSelected, both end in save, so the
    // caller gets the results instead of a plain cancel.
    save(null);
  }

  /**
   * Builds a line of the red, orange, green and comment counts separated by four spaces, then
   * colors each number. Each offset is the running sum of the earlier numbers' digit counts plus
   * four for each gap.
   */
  public void updateTotalsTextview() {
    int count1 = Utils.getNumberOfValorations(PreguntaEvaluacion.RED_RESULT, ctrlLClass.valorationResult);
    int length1 = String.valueOf(count1).length();

    int count2 = Utils.getNumberOfValorations(PreguntaEvaluacion.ORANGE_RESULT, ctrlLClass.valorationResult);
    int length2 = String.valueOf(count2).length();

    int count3 = Utils.getNumberOfValorations(PreguntaEvaluacion.GREEN_RESULT, ctrlLClass.valorationResult);
    int length3 = String.valueOf(count3).length();

    int count0 = Utils.getNumberOfValorations(PreguntaEvaluacion.COMMENT, ctrlLClass.valorationResult);
    int length0 = String.valueOf(count0).length();

    String starterString = count1 + "    " + count2 + "    " +
        count3 + "    " + count0;

    // Example with counts 3, 12, 0, 5: the text is "3    12    0    5", length1 is 1, so offset2 =
    // 5, offset3 = 5 + 4 + 2 = 11 and offset0 = 11 + 4 + 1 = 16, the positions of 12, 0 and 5.
    int offset2 = length1 + 4;
    int offset3 = offset2 + 4 + length2;
    int offset0 = offset3 + 4 + length3;

    Spannable spannable = new SpannableString(starterString);

    ForegroundColorSpan foregroundSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.valoration_red));
    spannable.setSpan(foregroundSpan1, 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.valoration_orange));
    spannable.setSpan(foregroundSpan2, offset2, offset2 + length2,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan foregroundSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.valoration_green));
    spannable.setSpan(foregroundSpan3, offset3, offset3 + length3,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan foregroundSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.purple));
    spannable.setSpan(foregroundSpan0, offset0, offset0 + length0,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
    // Bold covers the whole string, spaces included, on top of the per-number colors.
    spannable.setSpan(styleSpan, 0, spannable.length(), 0);

    valorationResume.setText(spannable);
  }

  /**
   * Skipped while expand is blocked so the all-open view stays as it is; onExpandAllClicked clears
   * the block before calling this.
   */
  public void collapseAllGroupsDelayed() {
    if (!valorationAdapter.isExpandBlocked()) {
      // Handler() binds to the calling thread's looper, here the UI thread handling the click, and
      // runs the loop 200 ms later.
      new Handler().postDelayed(() -> {
        int count = valorationAdapter.getGroupCount();
        for (int position = 0; position < count; position++) {
          valorationList.collapseGroup(position);
        }
      }, 200);
    }
  }

  public void expandAllGroupsDelayed() {
    new Handler().postDelayed(() -> {
      int count = valorationAdapter.getGroupCount();
      for (int position = 0; position < count; position++) {
        // While expand is blocked the group-expand listener closes nothing, so every group stays
        // open as the loop goes on.
        valorationList.expandGroup(position);
      }
    }, 200);
  }

  @OnClick(R.id.valoration_resume_container)
  public void onValorationResumeClicked() {
    new DialogValorationsDetailedInfo(this, ctrlLClass.valorationResult)
        .show();
  }

  @OnClick(R.id.valoration_expand_all_container)
  public void onExpandAllClicked() {
    // The toggle's state is read from its label: while it reads expand-all, a click switches to
    // all-open mode; otherwise it goes back to single-group mode.
    if (expandTextview.getText().toString().equals(getString(R.string.valoration_expand_all))) {
      // The block is set before expanding so the expand listener does not collapse the group that
      // was already open.
      valorationAdapter.setExpandBlocked(true);

      expandImageview.setImageResource(R.drawable.ic_contract_groups);
      expandTextview.setText(getString(R.string.valoration_contract_all));
      expandAllGroupsDelayed();

      // Hide group indicators while all groups are kept expanded
      hideGroupIndicators();
    } else {
      valorationAdapter.setExpandBlocked(false);

      expandImageview.setImageResource(R.drawable.ic_expand_groups);
      expandTextview.setText(getString(R.string.valoration_expand_all));
      collapseAllGroupsDelayed();

      // Show group indicators again
      showGroupIndicators();
    }
  }

  /**
   * Finds the first valoration, across all groups and questions, whose date has the same
   * millisecond value as the one given. It removes that valoration, refreshes the list and the
   * totals, and stops; if none matches, nothing changes.
   */
  public void removeValoration(CtrlLPosition remove) {
    Iterator<GrupoPreguntasEvaluacion> it = ctrlLClass.valorationResult.iterator();
    while (it.hasNext()) {
      GrupoPreguntasEvaluacion grupoPreguntasEvaluacion = it.next();
      Iterator<PreguntaEvaluacion> iterator = grupoPreguntasEvaluacion.getPreguntas().iterator();
      boolean found = false;
      // The found flag ends both inner loops right after the removal, which goes through the list
      // rather than the iterator, so that iterator is not advanced again.
      while (iterator.hasNext() && !found) {
        PreguntaEvaluacion preguntaEvaluacion = iterator.next();
        Iterator<CtrlLPosition> it2 = preguntaEvaluacion.getValorations().iterator();

        while (it2.hasNext() && !found) {
          CtrlLPosition valoration = it2.next();
          if (valoration.getDate().getTime() == remove.getDate().getTime()) {
            preguntaEvaluacion.getValorations().remove(valoration);
            found = true;

            valorationAdapter.notifyDataSetChanged();

            updateTotalsTextview();
          }
        }
      }

      if (found) {
        return;
      }
    }
  }

  /**
   * Copies the comments of aux onto the first valoration whose date has the same millisecond value
   * and returns at once; the list and totals are not refreshed here.
   */
  public void updateValorationComment(CtrlLPosition aux) {
    Iterator<GrupoPreguntasEvaluacion> it = ctrlLClass.valorationResult.iterator();
    while (it.hasNext()) {
      GrupoPreguntasEvaluacion grupoPreguntasEvaluacion = it.next();
      Iterator<PreguntaEvaluacion> iterator = grupoPreguntasEvaluacion.getPreguntas().iterator();
      while (iterator.hasNext()) {
        PreguntaEvaluacion preguntaEvaluacion = iterator.next();
        Iterator<CtrlLPosition> it2 = preguntaEvaluacion.getValorations().iterator();

        while (it2.hasNext()) {
          CtrlLPosition valoration = it2.next();
          if (valoration.getDate().getTime() == aux.getDate().getTime()) {
            valoration.setComentarios(aux.getComentarios());
            return;
          }
        }
      }
    }
  }
}
