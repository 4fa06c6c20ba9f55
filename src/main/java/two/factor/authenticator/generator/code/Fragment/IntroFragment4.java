/*
 * Static fourth intro page: it inflates fragment_intro_screen_4 and holds no state, arguments or
 * listeners, so the layout alone decides what it shows.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import two.factor.authenticator.generator.code.R;

public class IntroFragment4 extends Fragment {

    /**
     * Creates a page with no arguments, matching what the framework builds when it restores the
     * fragment.
     */
    public static IntroFragment4 newInstance() {
        return new IntroFragment4();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_screen_4, container, false);
    }
}
