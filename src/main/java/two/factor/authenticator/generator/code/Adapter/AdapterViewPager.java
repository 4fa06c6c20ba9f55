/*
 * Supplies a fixed five-page intro pager, mapping each page position to a freshly created intro
 * fragment. FragmentStatePagerAdapter calls getItem whenever it needs a page, and getCount limits
 * the pages to five, so the positions it asks for run from 0 to 4.
 */
package two.factor.authenticator.generator.code.Adapter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import two.factor.authenticator.generator.code.Fragment.IntroFragment1;
import two.factor.authenticator.generator.code.Fragment.IntroFragment2;
import two.factor.authenticator.generator.code.Fragment.IntroFragment3;
import two.factor.authenticator.generator.code.Fragment.IntroFragment4;
import two.factor.authenticator.generator.code.Fragment.IntroFragment5;

public class AdapterViewPager extends FragmentStatePagerAdapter {
    public AdapterViewPager(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Log.e("TAG", "getItem: " + position);
        // Positions 0 to 3 map to the first four intro fragments in order; any other position,
        // including 4, falls through to the fifth fragment.
        if (position == 0) {
            return IntroFragment1.newInstance();
        } else if (position == 1) {
            return IntroFragment2.newInstance();
        } else if (position == 2) {
            return IntroFragment3.newInstance();

        } else if (position == 3) {
            return IntroFragment4.newInstance();

        } else {
            return new IntroFragment5();
        }

    }

    @Override
    public int getCount() {
        return 5;
    }
}
