package two.factor.authenticator.generator.code.Interface;

/**
 * Switches WebsiteMainActivity between its create, edit and details fragments.
 */
public interface WebsiteCreateListener {

    void onCreateWebsite();

    void onEditWebsite();

    void onDetails();
}
