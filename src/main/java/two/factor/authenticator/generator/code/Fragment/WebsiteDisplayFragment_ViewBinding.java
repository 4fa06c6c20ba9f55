package two.factor.authenticator.generator.code.Fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import two.factor.authenticator.generator.code.R;

/**
 * Binds four display TextViews and three buttons. The button views are kept in fields only so
 * unbind can detach their listeners.
 */
public class WebsiteDisplayFragment_ViewBinding implements Unbinder {

    private WebsiteDisplayFragment target;
    private View viewBtnOpenPwd;
    private View viewBtnCopyPassword;
    private View viewBtnCopyUsername;

    public WebsiteDisplayFragment_ViewBinding(final WebsiteDisplayFragment target, View source) {
        this.target = target;

        // Each lookup throws on a missing id or a view that is not a TextView. Fields assigned
        // before the failure stay set.
        target.edit_desc = Utils.findRequiredViewAsType(source, R.id.edit_desc, "field 'edit_desc'", TextView.class);
        target.edit_username = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'edit_username'", TextView.class);
        target.edit_website = Utils.findRequiredViewAsType(source, R.id.edit_website, "field 'edit_website'", TextView.class);
        target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'edit_password'", TextView.class);
        View btn_open_pwd = Utils.findRequiredView(source, R.id.btn_open_pwd, "method 'openBrowser'");
        viewBtnOpenPwd = btn_open_pwd;
        // Debounced: a second tap before the main thread resets the listener does not call
        // openBrowser again.
        btn_open_pwd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openBrowser();
            }
        });

        View btn_copy_password = Utils.findRequiredView(source, R.id.btn_copy_password, "method 'copyPassword'");
        viewBtnCopyPassword = btn_copy_password;
        // A fast tap on this button and then on the username button can drop the second call,
        // since the debounce is shared across these listeners.
        btn_copy_password.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.copyPassword();
            }
        });
        View btn_copy_username = Utils.findRequiredView(source, R.id.btn_copy_username, "method 'copyUsername'");
        viewBtnCopyUsername = btn_copy_username;
        btn_copy_username.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.copyUsername();
            }
        });
    }

    @Override
    public void unbind() {
        WebsiteDisplayFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields, so a repeated unbind throws instead of clearing
        // twice.
        this.target = null;

        target.edit_desc = null;
        target.edit_username = null;
        target.edit_website = null;
        target.edit_password = null;
        // Each button holds its listener, and each listener holds the fragment, until cleared
        // here.
        viewBtnOpenPwd.setOnClickListener(null);
        viewBtnOpenPwd = null;
        viewBtnCopyPassword.setOnClickListener(null);
        viewBtnCopyPassword = null;
        viewBtnCopyUsername.setOnClickListener(null);
        viewBtnCopyUsername = null;
    }
}
