package two.factor.authenticator.generator.code.Utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import two.factor.authenticator.generator.code.R;

/**
 * The token row's menu: a popup holding the NavigationView of the given layout (its menu is
 * menu_token_dailog). A chosen item closes the popup and goes to the listener.
 */
public class EditTokenPopupView {
    private final PopupWindow popupWindow;

    public EditTokenPopupView(Activity activity, int layoutRes, NavigationView.OnNavigationItemSelectedListener listener) {
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        NavigationView navigationView = view.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                popupWindow.dismiss();
                return listener.onNavigationItemSelected(item);
            }
        });
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
