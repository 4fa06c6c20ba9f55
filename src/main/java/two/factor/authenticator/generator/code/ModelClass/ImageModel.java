package two.factor.authenticator.generator.code.ModelClass;

/**
 * One service icon of the icon picker. The name is a drawable name, found again later with
 * getIdentifier.
 */
public class ImageModel {

    private String imageName;

    public ImageModel(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }
}
