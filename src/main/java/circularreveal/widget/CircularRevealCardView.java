package circularreveal.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import b.a.a.a.l.c;
import b.a.a.a.l.d;

/**
 * {@link CardView} that hands its circular reveal calls to a helper.
 * <p>
 *
 * Every call that reaches the helper ends in {@code throw null}.
 */
public class CircularRevealCardView extends CardView implements d {

  /**
   * Only isOpaque and draw check this for null; every other reveal call dereferences it directly.
   */
  private c helper;

  @Override
  public void b() {
    helper.b();
    throw null;
  }

  @Override
  public void a() {
    helper.a();
    throw null;
  }

  @Override
  public d.e getRevealInfo() {
    helper.e();
    throw null;
  }

  @Override
  public void setRevealInfo(d.e revealInfo) {
    helper.a(revealInfo);
    throw null;
  }

  @Override
  public boolean isOpaque() {
    // Without a helper the card reports CardView's own opacity.
    if (helper != null) {
      helper.f();
      throw null;
    } else {
      return super.isOpaque();
    }
  }

  @Override
  public void setCircularRevealScrimColor(int color) {
    helper.a(color);
    throw null;
  }

  @Override
  public int getCircularRevealScrimColor() {
    helper.d();
    throw null;
  }

  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    helper.a(drawable);
    throw null;
  }

  public Drawable getCircularRevealOverlayDrawable() {
    helper.c();
    throw null;
  }

  @Override
  public void draw(Canvas canvas) {
    // Without a helper the card draws as a plain CardView.
    if (helper != null) {
      helper.a(canvas);
      throw null;
    } else {
      super.draw(canvas);
    }
  }

  protected CircularRevealCardView() {
    super(null);
  }
}
