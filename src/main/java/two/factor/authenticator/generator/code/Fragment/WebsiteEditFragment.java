/*
 * Loads one website entry by the "id" argument into five edit fields. On save it copies them back
 * into that same model and updates its row. The model is kept from onCreateView, so the update
 * reuses its id, and editWebsite needs the view built and a listener set before it runs.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.WebsiteCreateListener;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.R;

/**
 * Edits the website entry of the "id" argument; saving updates that row and shows its details.
 * The views and the click are bound by WebsiteEditFragment_ViewBinding.
 */
public class WebsiteEditFragment extends Fragment {

    WebsiteCreateListener listener;
    EditText et_web_desc;
    EditText et_web_username;
    EditText edit_web_name;
    EditText et_web_pwd;
    EditText et_web_url;
    Unbinder unbinder;
    /**
     * Loaded once per view creation; editWebsite changes and saves this object.
     */
    ModelWebsite modelWebsite;

    public void setListener(WebsiteCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_edit, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A missing argument reads as id 0.
        int id = getArguments().getInt("id", 0);
        modelWebsite = new NoteWebsiteDatabaseService(getActivity()).getWebsite(id);
        edit_web_name.setText(modelWebsite.getName());
        et_web_username.setText(modelWebsite.getLogin());
        et_web_pwd.setText(modelWebsite.getPassword());
        et_web_url.setText(modelWebsite.getUrl());
        et_web_desc.setText(modelWebsite.getDescription());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void editWebsite() {
        String name = edit_web_name.getText().toString().trim();
        // A name is required; nothing is stored without one.
        if (TextUtils.isEmpty(name)) {
            edit_web_name.setError(getString(R.string.name_err));
            return;
        }
        modelWebsite.setName(name);
        // Login, password, URL and description are stored as typed, untrimmed and possibly empty.
        modelWebsite.setLogin(et_web_username.getText().toString());
        modelWebsite.setPassword(et_web_pwd.getText().toString());
        modelWebsite.setUrl(et_web_url.getText().toString());
        modelWebsite.setDescription(et_web_desc.getText().toString());
        new NoteWebsiteDatabaseService(getActivity()).updateWebsite(modelWebsite);
        // Reached only after the update; the listener must have been set by then.
        listener.onDetails();
    }
}
