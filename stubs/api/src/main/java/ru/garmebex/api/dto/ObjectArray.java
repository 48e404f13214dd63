// Stand-in for the platform API's setting value that holds an array of objects with named fields.
package ru.garmebex.api.dto;

import java.util.List;
import java.util.Map;

public class ObjectArray {
    private final List<Map<String, Object>> objects;

    public ObjectArray(final List<Map<String, Object>> objects) {
        this.objects = objects;
    }

    public List<Map<String, Object>> getObjects() {
        return this.objects;
    }
}
