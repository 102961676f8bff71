// Stand-in for the Storo object cache (st.lowlevel:storo), which is not served: a small working
// replacement that keeps each object as Gson JSON in one file per key under the app's cache dir.
package st.lowlevel.storo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public final class Storo {

    private static final String TAG = "Storo";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Bundles (such as a Location's extras) are left out: they hold parcels, not plain data.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return type == Bundle.class;
        }
    }).create();
    private static File dir;

    private Storo() {

    }

    /**
     * Must run before any other call: the objects are kept under the context's cache dir.
     */
    public static void initialise(Context context) {
        dir = new File(context.getCacheDir(), "storo");
        dir.mkdirs();
    }

    public static Put put(String key, Object value) {
        return new Put(key, value);
    }

    public static <T> Get<T> get(String key, Class<T> type) {
        return new Get<>(key, type);
    }

    public static boolean delete(String key) {
        return file(key).delete();
    }

    private static File file(String key) {
        return new File(dir, key + ".json");
    }

    public static final class Put {
        private final String key;
        private final Object value;

        private Put(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Writes the object; false when the file could not be written.
         */
        public boolean execute() {
            try {
                Writer writer = new OutputStreamWriter(new FileOutputStream(file(key)), UTF_8);
                try {
                    gson.toJson(value, writer);
                } finally {
                    writer.close();
                }
                return true;
            } catch (IOException | JsonIOException e) {
                Log.e(TAG, "put " + key, e);
                return false;
            }
        }
    }

    public static final class Get<T> {
        private final String key;
        private final Class<T> type;

        private Get(String key, Class<T> type) {
            this.key = key;
            this.type = type;
        }

        /**
         * The stored object, or null when nothing (readable) is stored under the key.
         */
        public T execute() {
            File file = file(key);
            if (!file.exists()) {
                return null;
            }
            try {
                Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8);
                try {
                    return gson.fromJson(reader, type);
                } finally {
                    reader.close();
                }
            } catch (IOException | JsonParseException e) {
                Log.e(TAG, "get " + key, e);
                return null;
            }
        }
    }
}
