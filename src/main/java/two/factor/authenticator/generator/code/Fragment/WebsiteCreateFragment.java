/*
 * Builds a new website entry from five text fields and stores it when the add button is tapped.
 * Views are looked up by id in onCreateView, and the button's click runs createWebsite. That
 * method checks the name, copies the fields into a fresh ModelWebsite, adds it through the
 * database service and finishes the hosting activity.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.WebsiteCreateListener;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.R;

/**
 * Form for a new website entry. Saving stores it and closes WebsiteMainActivity, so the list
 * underneath shows it.
 */
public class WebsiteCreateFragment extends Fragment {

    WebsiteCreateListener listener;
    EditText et_website_name;
    EditText et_website_username;
    EditText et_website_pwd;
    EditText et_website_url;
    EditText et_website_desc;
    Button btn_add_website;

    public void setListener(WebsiteCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_create, container, false);
        // The fields are found by id here, so they are null until onCreateView has run.
        et_website_name = view.findViewById(R.id.et_website_name);
        et_website_username = view.findViewById(R.id.et_website_username);
        et_website_pwd = view.findViewById(R.id.et_website_pwd);
        et_website_url = view.findViewById(R.id.et_website_url);
        et_website_desc = view.findViewById(R.id.et_website_desc);
        btn_add_website = view.findViewById(R.id.btn_add_website);

        btn_add_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWebsite();
            }
        });
        return view;
    }

    /**
     * Only the name is trimmed and checked; the other four fields are copied as typed, empty ones
     * included.
     */
    private void createWebsite() {
        String name = et_website_name.getText().toString().trim();
        // A name is required; nothing is stored without one.
        if (TextUtils.isEmpty(name)) {
            et_website_name.setError(getString(R.string.name_err));
            return;
        }
        // A new model and a new database service are made on each save, the service from the
        // activity context.
        ModelWebsite modelWebsite = new ModelWebsite();
        modelWebsite.setName(name);
        modelWebsite.setLogin(et_website_username.getText().toString());
        modelWebsite.setPassword(et_website_pwd.getText().toString());
        modelWebsite.setUrl(et_website_url.getText().toString());
        modelWebsite.setDescription(et_website_desc.getText().toString());
        new NoteWebsiteDatabaseService(getActivity()).addWebsite(modelWebsite);
        // The save ends by finishing the activity rather than by a listener call.
        getActivity().finish();
    }
}
