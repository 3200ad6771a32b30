package cc.seltavik.com.chefchili.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.storage.FirebaseStorage;
import com.seltavik.cc.eggs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cc.seltavik.com.chefchili.TestSupport;
import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.LanguageLoader;
import cc.seltavik.com.chefchili.activity.Settings;
import cc.seltavik.com.chefchili.activity.Splash;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.utils.AppGate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A language chosen in Settings: no split install can be had here, so LanguageLoader falls back to
 * the pack in Cloud Storage (the stand-in), ModuleExtractor unpacks it as the database and the app
 * restarts in that language; with no pack there, the download error shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePackTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Context app;

    @Before
    public void setUp() throws Exception {
        SettingsTest.freshProcess();
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        AppGate.status = 1;
        SettingsTest.extractDatabase();
    }

    @After
    public void tearDown() {
        AppGate.status = 0;
        System.clearProperty("firebase.storage.dir");
    }

    /** Picks Hindi in Settings' language dialog and returns the intent that starts the loader. */
    private Intent chooseHindi() {
        Settings settings = TestSupport.open(Settings.class, new Intent(app, Settings.class));
        settings.findViewById(R.id.change_language).performClick();
        TestSupport.settle(5);
        return chooseHindi(settings);
    }

    /** Picks Hindi in the language dialog the screen shows and returns the intent that starts the loader. */
    private static Intent chooseHindi(Activity settings) {
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("langSelection");
        ListView languages = dialog.getView().findViewById(R.id.selection_list);
        // The device speaks English, so English is listed first and Hindi second.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        // The row's press animation runs before the choice is acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent toLoader = TestSupport.nextStarted(settings);
        assertEquals(LanguageLoader.class.getName(), SettingsTest.startedClass(toLoader));
        return toLoader;
    }

    /**
     * Runs the loader until it has finished, letting its 12-second module timeout pass. The loader
     * is only created, not shown: its picture strip scrolls back and forth for as long as it is on
     * screen, which would keep the main looper busy for ever.
     */
    private LanguageLoader runLoader(Intent toLoader) {
        LanguageLoader loader = Robolectric.buildActivity(LanguageLoader.class, toLoader).create().get();
        for (int i = 0; i < 20 && !loader.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.settle(10);
        }
        assertTrue(loader.isFinishing());
        return loader;
    }

    @Test
    public void packFromStorageIsInstalledAndTheAppRestartsInThatLanguage() throws Exception {
        // The Hindi pack: the shipped database with one recipe renamed, zipped as the app expects.
        File db = new File(storage.getRoot(), "chefchili.db");
        Files.copy(new File(app.getFilesDir(), "chefchili.db").toPath(), db.toPath());
        SQLiteDatabase pack = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues name = new ContentValues();
        name.put("recipe_name", "टमाटर का सूप");
        pack.update("recipe", name, "recipe_id = ?", new String[]{"1"});
        pack.close();
        File zip = new File(storage.getRoot(), "chefchili.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("chefchili.db"));
            out.write(Files.readAllBytes(db.toPath()));
            out.closeEntry();
        }
        FirebaseStorage.getInstance().getReference().child("app_database/403/hindi/chefchili.zip").putFile(Uri.fromFile(zip));
        TestSupport.settle(5);

        LanguageLoader loader = runLoader(chooseHindi());

        assertEquals(Splash.class.getName(), SettingsTest.startedClass(TestSupport.nextStarted(loader)));
        assertEquals("hi", BaseActivity.getPreferences(app).getString("sp_selected_app_language_locale", null));
        assertEquals("hindi", BaseActivity.getPreferences(app).getString("sp_selected_app_language_path_part", null));
        assertTrue(BaseActivity.getPreferences(app).getBoolean("sp_module_extracted", false));
        assertEquals("hi", loader.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("टमाटर का सूप", DatabaseHelper.getInstance(app).getRecipeName(1));
    }

    @Test
    public void missingPackShowsTheDownloadError() {
        LanguageLoader loader = runLoader(chooseHindi());

        assertEquals(app.getString(R.string.download_error_msg), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = TestSupport.nextStarted(loader)) != null; ) {
            assertNotEquals(Splash.class.getName(), SettingsTest.startedClass(started));
        }
        assertTrue(!BaseActivity.getPreferences(app).getBoolean("sp_module_extracted", false));
    }

    @Test
    public void missingPackAtTheFirstStartClosesSplash() {
        BaseActivity.getEditor(app).putBoolean("is_language_preference_asked", false).commit();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        TestSupport.settle(25);
        runLoader(chooseHindi(splash.get()));

        // back at Splash, which the failed loader told to close
        splash.pause().resume();
        assertTrue(splash.get().isFinishing());
    }
}
