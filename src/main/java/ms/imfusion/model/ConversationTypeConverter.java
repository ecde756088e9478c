/*
 * Lets Room keep an MMessage in one column as Gson JSON text and rebuild it on read; a null column
 * yields null.
 */
package ms.imfusion.model;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ConversationTypeConverter {
    /**
     * Gson skips transient fields, so the conv back-reference is not stored and comes back null.
     */
    @TypeConverter
    public static String myObjectsToStoredString(MMessage message) {
        Gson gson = new Gson();
        return gson.toJson(message);
    }

    @TypeConverter
    public static MMessage storedStringToMyObjects(String time) {
        Gson gson = new Gson();
        if (time == null) {
            return null;
        }

        Type type = new TypeToken<MMessage>() {
        }.getType();
        return gson.fromJson(time, type);
    }
}
