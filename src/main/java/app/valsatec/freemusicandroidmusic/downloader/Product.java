package app.valsatec.freemusicandroidmusic.downloader;

/**
 * A playlist entry: the track's title and url joined by "spaceandroidstudio".
 */
public class Product {

    private String name;

    public Product(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
