package cc.seltavik.com.chefchili.utils;

import android.content.Context;

import cc.seltavik.com.chefchili.application.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the disclaimer page Settings shows in HtmlOpener: the disclaimer.html that the first
 * start copies next to the database (dbPath), coloured for the current theme. Before that copy
 * exists the page comes straight from the app's assets.
 */
public class HtmlPageBuilder {
    private static final String PAGE = "disclaimer.html";

    /** The page markup with the given CSS colours (e.g. "#F8F9F9" and "black") for its body. */
    public String build(String backgroundColour, String textColour) throws IOException {
        Context context = GlobalApplication.getInstance();
        File copied = new File(context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE)
                .getString("dbPath", ""), PAGE);
        String page = read(copied.exists() ? new FileInputStream(copied) : context.getAssets().open(PAGE));
        String style = "<style>body{background-color:" + backgroundColour + ";color:" + textColour + ";}</style>";
        // The style goes before the body, so it applies to all of it.
        int body = page.toLowerCase().indexOf("<body");
        return body < 0 ? style + page : page.substring(0, body) + style + page.substring(body);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
