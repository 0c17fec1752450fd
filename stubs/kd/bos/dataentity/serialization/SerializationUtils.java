// Host stand-in: Java serialization in Base64, as the host passes "pklist", and JSON through Gson.
package kd.bos.dataentity.serialization;

import java.io.Serializable;
import java.util.Base64;

import com.google.gson.Gson;

public class SerializationUtils {
    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(org.apache.commons.lang3.SerializationUtils.serialize((Serializable) value));
    }

    public static Object deSerializeFromBase64(String text) {
        return text == null || text.isEmpty() ? null : org.apache.commons.lang3.SerializationUtils.deserialize(Base64.getDecoder().decode(text));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
