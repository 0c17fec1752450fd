// Host stand-in: an entity's metadata from metadata.json: fields, entries, and for each operation
// key the plug-in that serves it and the status it writes.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType {
    private String name;
    private Map<String, String> fields = new LinkedHashMap<>();
    private Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    private Map<String, Map<String, String>> operations = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public Map<String, String> getAllFields() {
        return fields;
    }

    public Map<String, EntryType> getAllEntities() {
        Map<String, EntryType> entities = new LinkedHashMap<>();
        entries.keySet().forEach(entryName -> entities.put(entryName, new EntryType(entryName)));
        return entities;
    }

    public Map<String, Map<String, String>> getOperations() {
        return operations;
    }
}
