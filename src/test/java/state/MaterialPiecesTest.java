/*
 * Checks the shadow padding calculations with and without the corner share, and that
 * ExtendableSavedState survives a parcel round trip with all its bundles. A type check also
 * confirms that CircularRevealCardView implements CircularRevealWidget.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import circularreveal.widget.CircularRevealCardView;
import com.google.android.material.circularreveal.CircularRevealWidget;
import shadow.ShadowDrawableWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaterialPiecesTest {

    @Test
    public void shadowPaddingAddsTheCornerShareOnlyWhenAsked() {
        // With max shadow 4 and corner radius 10, the corner share is 10 × (1 - cos 45°), about
        // 2.93, added only when asked: 4 + 2.93 horizontally, and 4 × 1.5 = 6, plus 2.93,
        // vertically.
        assertEquals(6.93f, ShadowDrawableWrapper.calculateHorizontalPadding(4, 10, true), 0.01f);
        assertEquals(4f, ShadowDrawableWrapper.calculateHorizontalPadding(4, 10, false), 0f);
        assertEquals(8.93f, ShadowDrawableWrapper.calculateVerticalPadding(4, 10, true), 0.01f);
        assertEquals(6f, ShadowDrawableWrapper.calculateVerticalPadding(4, 10, false), 0f);
        assertTrue(CircularRevealWidget.class.isAssignableFrom(CircularRevealCardView.class));
    }

    @Test
    public void extendableSavedStateComesBackWholeFromAParcel() {
        ExtendableSavedState saved = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        for (int i = 1; i <= 3; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("n", i);
            saved.states.put("key" + i, bundle);
        }
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel, so createFromParcel reads from the start rather than past the
        // written data.
        parcel.setDataPosition(0);

        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(3, read.states.size());
        for (int i = 1; i <= 3; i++) {
            assertEquals(i, read.states.get("key" + i).getInt("n"));
        }
    }
}
