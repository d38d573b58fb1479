/*
 * An immutable pair of a playlist's id and its display name, both kept as the strings passed in.
 */
package objects;

/**
 * A playlist of the media store.
 */
public class PlayList {

    private final String id;
    private final String name;

    public PlayList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
