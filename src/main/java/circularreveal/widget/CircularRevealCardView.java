/*
 * Exposes the circular reveal widget interface on a CardView by forwarding each reveal call to a
 * CircularRevealHelper. The draw and isOpaque methods go to the helper only when one is set, and
 * otherwise behave as a plain CardView. The actualDraw and actualIsOpaque methods call straight
 * into CardView, so the helper has a path to the card's own drawing and opacity that does not come
 * back through the overrides here.
 */
package circularreveal.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * {@link CardView} that hands its circular reveal calls to a helper.
 * <p>
 *
 * Every call that reaches the helper ends in {@code throw null}.
 */
public class CircularRevealCardView extends CardView implements CircularRevealWidget {

  private CircularRevealHelper helper;

  @Override
  public void buildCircularRevealCache() {
    helper.buildCircularRevealCache();
    throw null;
  }

  @Override
  public void destroyCircularRevealCache() {
    helper.destroyCircularRevealCache();
    throw null;
  }

  @Override
  public CircularRevealWidget.RevealInfo getRevealInfo() {
    helper.getRevealInfo();
    throw null;
  }

  @Override
  public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
    helper.setRevealInfo(revealInfo);
    throw null;
  }

  @Override
  public boolean isOpaque() {
    // With no helper, the opacity is whatever CardView itself reports.
    if (helper != null) {
      helper.isOpaque();
      throw null;
    } else {
      return super.isOpaque();
    }
  }

  @Override
  public void setCircularRevealScrimColor(int color) {
    helper.setCircularRevealScrimColor(color);
    throw null;
  }

  @Override
  public int getCircularRevealScrimColor() {
    helper.getCircularRevealScrimColor();
    throw null;
  }

  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    helper.setCircularRevealOverlayDrawable(drawable);
    throw null;
  }

  public Drawable getCircularRevealOverlayDrawable() {
    helper.getCircularRevealOverlayDrawable();
    throw null;
  }

  @Override
  public void draw(Canvas canvas) {
    // A null helper means the card is drawn by CardView alone.
    if (helper != null) {
      helper.draw(canvas);
      throw null;
    } else {
      super.draw(canvas);
    }
  }

  @Override
  public void actualDraw(Canvas canvas) {
    // Calls CardView's draw directly and skips the override above, so a helper calling this method
    // does not loop back into draw.
    super.draw(canvas);
  }

  @Override
  public boolean actualIsOpaque() {
    // Like actualDraw, this bypasses the isOpaque override so the answer never depends on the
    // helper.
    return super.isOpaque();
  }

  protected CircularRevealCardView() {
    super(null);
  }
}
