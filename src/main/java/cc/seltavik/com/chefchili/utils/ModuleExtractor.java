package cc.seltavik.com.chefchili.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import cc.seltavik.com.chefchili.callbacks.ToggleCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.registry.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a language pack (the chefchili.zip of one language) into the folder DatabaseHelper opens
 * chefchili.db from, off the main thread, and reports through onToggle whether a chefchili.db came
 * out of it. The language's preferences are saved by the caller on success; with
 * sp_module_extracted set, the next start keeps this database instead of the bundled one.
 */
public class ModuleExtractor extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final InputStream zipStream;
    private final Bundle extras;
    private final ToggleCallback callback;

    public ModuleExtractor(Context context, InputStream zipStream, Bundle extras, ToggleCallback callback) {
        this.context = context;
        this.zipStream = zipStream;
        this.extras = extras;
        this.callback = callback;
    }

    /** The same choice DatabaseHelper.openDatabases makes, so the file written is the one opened. */
    private String databaseFolder() {
        SharedPreferences prefs = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        return AppConfig.useExternalDb ? prefs.getString("dbPath", "") : context.getFilesDir() + "/";
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A pack that could not be opened (no file) counts as a failed extraction.
        if (zipStream == null) return false;
        String language = extras != null ? extras.getString("sp_selected_app_language_path_part") : null;
        boolean databaseWritten = false;
        File folder = new File(databaseFolder());
        try (ZipInputStream zip = new ZipInputStream(zipStream)) {
            String folderPath = folder.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Entries that would land outside the folder ("../") are skipped.
                if (entry.isDirectory() || !target.getCanonicalPath().startsWith(folderPath)) continue;
                target.getParentFile().mkdirs();
                // Deleting first lets a connection still open on the old database keep its own
                // file while the new one is written beside it.
                if (target.exists()) target.delete();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                if (target.getName().equals("chefchili.db")) databaseWritten = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The next getInstance opens the unpacked file rather than the helper's old connection.
        if (databaseWritten) DatabaseHelper.instance = null;
        System.out.println("ModuleExtractor: " + language + " pack extracted: " + databaseWritten);
        return databaseWritten;
    }

    @Override
    protected void onPostExecute(Boolean databaseWritten) {
        callback.onToggle(databaseWritten);
    }
}
