/*
 * Reads one website entry by the "id" argument and shows its URL, login, password and description
 * as text. The loaded model is kept, so the copy and open actions work on the stored values rather
 * than on the text views. Those actions need onCreateView to have run first.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.WebsiteCreateListener;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.R;

/**
 * Shows the website entry of the "id" argument, with copy and open-in-browser buttons. The views
 * and clicks are bound by WebsiteDisplayFragment_ViewBinding.
 */
public class WebsiteDisplayFragment extends Fragment {

    WebsiteCreateListener listener;
    TextView edit_desc;
    TextView edit_username;
    TextView edit_website;
    TextView edit_password;
    Unbinder unbinder;
    ModelWebsite modelWebsite;

    public void setListener(WebsiteCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_display, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A missing argument reads as id 0.
        int id = getArguments().getInt("id", 0);
        modelWebsite = new NoteWebsiteDatabaseService(getActivity()).getWebsite(id);
        edit_website.setText(modelWebsite.getUrl());
        edit_username.setText(modelWebsite.getLogin());
        edit_password.setText(modelWebsite.getPassword());
        edit_desc.setText(modelWebsite.getDescription());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void openBrowser() {
        String url = modelWebsite.getUrl();
        // An address typed without a scheme (www.example.com) is opened over http.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void copyPassword() {
        // Copies the stored password, with the localized "password" string as the clip label.
        copyToClipboard(getString(R.string.password), modelWebsite.getPassword());
    }

    void copyUsername() {
        copyToClipboard(getString(R.string.username), modelWebsite.getLogin());
    }

    /**
     * Sets a plain-text primary clip, replacing what the clipboard held; the label describes the
     * clip and the text is what gets pasted.
     */
    private void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
