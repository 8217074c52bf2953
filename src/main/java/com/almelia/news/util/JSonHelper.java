package com.almelia.news.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;

/**
 * JSON reading and writing for the models. Keys a model does not declare are skipped.
 */
public class JSonHelper {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * Throws when the text is not JSON of that shape; callers catch it.
     */
    public static <T> T DeserializeJsonToObject(Class<T> clazz, String json) {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String SerializeToJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns null when the file is missing, empty or unreadable.
     */
    public static <T> T LoadFromFile(String path, Class<T> clazz) {
        try {
            File file = new File(path);
            if (!file.exists() || file.length() == 0) {
                return null;
            }
            return mapper.readValue(file, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the object as JSON, creating the folder if needed. A failed write is ignored.
     */
    public static void SaveToFile(String path, Object object) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            mapper.writeValue(file, object);
        } catch (Exception e) {
        }
    }
}
