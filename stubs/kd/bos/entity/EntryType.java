// Host stand-in: the metadata of an entry (the rows of a record).
package kd.bos.entity;

public class EntryType {
    private final String name;

    public EntryType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
