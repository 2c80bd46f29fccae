/*
 * Carries a view's saved state through a Parcel, together with a map of extra bundles keyed by
 * string. writeToParcel writes the parent state, then the entry count, the keys and the bundles,
 * all in map order. The private parcel constructor reads them back in that same order and rebuilds
 * the map, so the two methods must change together.
 */
package state;

import androidx.collection.SimpleArrayMap;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Saved state that keeps one bundle per string key. */
public class ExtendableSavedState extends androidx.customview.view.AbsSavedState {
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    int size = in.readInt();
    String[] keys = new String[size];
    // Reads into an array of the written size, so the count read first must match the count that
    // writeToParcel wrote.
    in.readStringArray(keys);
    Bundle[] states = new Bundle[size];
    in.readTypedArray(states, Bundle.CREATOR);
    // The map is sized to the count, so the puts below do not need to grow it.
    this.states = new SimpleArrayMap<>(size);
    for (int i = 0; i < size; i++) {
      this.states.put(keys[i], states[i]);
    }
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    int size = states.size();
    out.writeInt(size);
    String[] keys = new String[size];
    Bundle[] states = new Bundle[size];
    // Splits the map into parallel arrays that share an index for key and value. For example,
    // entries a→b1 and c→b2 give the keys [a, c] and the bundles [b1, b2].
    for (int i = 0; i < size; i++) {
      keys[i] = this.states.keyAt(i);
      states[i] = this.states.valueAt(i);
    }
    out.writeStringArray(keys);
    // writeTypedArray writes its own length, and readTypedArray checks that length against the
    // size of the array it fills.
    out.writeTypedArray(states, 0);
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
          return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          // This variant passes no class loader. The ClassLoaderCreator overload above is used
          // when the system supplies a loader.
          return new ExtendableSavedState(in, null);
        }
      };
}
