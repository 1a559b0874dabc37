package eu.welvilio.ctrll.lib;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.views.DrawingView;

/**
 * Binds drawingView and clearButton in SignatureActivity. It also attaches a click listener that
 * calls clearSignature. unbind undoes the fields and the listener, and it may be called only once.
 */
public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view7f0901ff;

  public SignatureActivity_ViewBinding(SignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    target.drawingView = Utils.findRequiredViewAsType(source, R.id.drawing_canvas, "field 'drawingView'", DrawingView.class);
    // One lookup serves both the clearButton field and the click handler.
    view = Utils.findRequiredView(source, R.id.signature_clear, "field 'clearButton' and method 'clearSignature'");
    target.clearButton = Utils.castView(view, R.id.signature_clear, "field 'clearButton'", Button.class);
    // Keeps the button so unbind can detach its listener after the target fields are nulled.
    view7f0901ff = view;
    // ButterKnife's debouncing listener ignores rapid repeated clicks before calling
    // clearSignature.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearSignature(v);
      }
    });
  }

  @Override
  public void unbind() {
    SignatureActivity target = this.target;
    // A second unbind throws, because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawingView = null;
    target.clearButton = null;

    // Removing the listener stops it from holding a reference to the activity through target.
    view7f0901ff.setOnClickListener(null);
    view7f0901ff = null;
  }
}
