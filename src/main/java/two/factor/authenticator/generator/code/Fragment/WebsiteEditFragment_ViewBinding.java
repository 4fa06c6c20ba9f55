package two.factor.authenticator.generator.code.Fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import two.factor.authenticator.generator.code.R;

/**
 * Binds five EditTexts and the edit button of WebsiteEditFragment. The button is kept in a field
 * so unbind can detach it.
 */
public class WebsiteEditFragment_ViewBinding implements Unbinder {
    private WebsiteEditFragment target;

    private View viewBtnWebsiteEdit;

    public WebsiteEditFragment_ViewBinding(final WebsiteEditFragment target, View source) {
        this.target = target;

        View view;
        // Throws on a missing id or a view that is not an EditText. Fields assigned before the
        // failure stay set.
        target.et_web_desc = Utils.findRequiredViewAsType(source, R.id.et_web_desc, "field 'et_web_desc'", EditText.class);
        target.et_web_username = Utils.findRequiredViewAsType(source, R.id.et_web_username, "field 'et_web_username'", EditText.class);
        target.edit_web_name = Utils.findRequiredViewAsType(source, R.id.edit_web_name, "field 'edit_web_name'", EditText.class);
        target.et_web_pwd = Utils.findRequiredViewAsType(source, R.id.et_web_pwd, "field 'et_web_pwd'", EditText.class);
        target.et_web_url = Utils.findRequiredViewAsType(source, R.id.et_web_url, "field 'et_web_url'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_website_edit, "method 'editWebsite'");
        viewBtnWebsiteEdit = view;
        // Debounced: taps before the main thread resets the listener are dropped, so editWebsite
        // runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editWebsite();
            }
        });
    }

    @Override
    public void unbind() {
        WebsiteEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_web_desc = null;
        target.et_web_username = null;
        target.edit_web_name = null;
        target.et_web_pwd = null;
        target.et_web_url = null;

        // Detaching the listener releases the captured fragment. The field is then nulled because
        // unbind runs only once.
        viewBtnWebsiteEdit.setOnClickListener(null);
        viewBtnWebsiteEdit = null;
    }
}
