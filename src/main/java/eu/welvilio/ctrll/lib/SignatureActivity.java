/*
 * Captures a hand-drawn signature and returns it to the caller as a Base64 string under
 * "signatureBase64". onCreate turns on the drawing cache that saveSignature later reads as a
 * bitmap. It also keeps the canvas container's height tied to its width. The clear button is wired
 * through the generated binding to clearSignature, which wipes the strokes.
 */
package eu.welvilio.ctrll.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.utils.Utils;
import eu.welvilio.ctrll.lib.views.DrawingView;

public class SignatureActivity extends AppCompatActivity {

    @BindView(R.id.drawing_canvas) DrawingView drawingView;
    @BindView(R.id.signature_clear) Button clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        // Bind the ButterKnife fields
        ButterKnife.bind(this);

        // Zona del Titulo
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.hours_signature);

        // Configure the clear button
        clearButton.setTransformationMethod(null);

        // Evento para actualizar el tamaño de la zona blanca
        drawingView.setDrawingCacheEnabled(true);
        // Runs after each layout pass, so the height follows width changes such as rotation.
        findViewById(R.id.drawing_canvas_container).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            View view = findViewById(R.id.drawing_canvas_container);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int width = view.getWidth();
            // Keeps the box at a 2.5:1 ratio, e.g. width 1000 gives height 400. The check stops
            // setLayoutParams from asking for a new layout on every pass, which would fire this
            // listener again.
            if (lp.height != (int) (width / 2.5)) {
                lp.height = (int) (width / 2.5);
                view.setLayoutParams(lp);
            }
        });
    }

    @OnClick(R.id.signature_clear)
    public void clearSignature(View v) {
        // Borra el trazo de la firma
        drawingView.clearScreen();
    }

    public void saveSignature(View v) {
        // Extract signature
        Bitmap bitmap = drawingView.getDrawingCache();
        byte[] byteArray = Utils.getBytesFromBitmap(bitmap);
        // Guarda la firma en base64
        String signatureBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        // Return the signature in the Intent
        Intent returnIntent = new Intent();
        returnIntent.putExtra("signatureBase64", signatureBase64);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
