package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import backend.Store;

/** A post's picture opens full size, and a link in a post opens LinksActivity. */
public class FullPicAndLinksTest extends ScreenTestBase {

    /**
     * True once the viewer shows the served 1x1 picture instead of its 96x96 placeholder. Picasso
     * hands finished pictures over in batches a little later, so the clock is moved on.
     */
    private static boolean showsServedPicture(ShowFullPicActivity viewer) {
        // Each call moves the clock 250 ms, so repeated polling keeps Picasso's delayed hand-over
        // going until the picture arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Drawable d = ((ImageView) viewer.findViewById(R.id.iv_Image)).getDrawable();
        // The null check covers a BitmapDrawable that has no bitmap yet.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                && ((BitmapDrawable) d).getBitmap().getWidth() == 1;
    }

    @Test
    public void aStatusPictureOpensFullSizeAndAFileIsShownToo() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        String id = post("/post_status.php", "user_id", me.id, "title", "Sunset");
        synchronized (backend.store) {
            // An existing upload's file name is added straight to the post's images in the store.
            backend.store.posts.get(id).images.add("default_user.png");
        }

        StatusDetailActivity screen = open(StatusDetailActivity.class, new Intent().putExtra("post_id", id));
        row(screen.findViewById(R.id.lv_comments), 0).findViewById(R.id.iv_statusImage).performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        // The viewer gets the base URL, then "/uploads/images/", then the stored file name.
        assertEquals(backend.baseUrl() + "/uploads/images/default_user.png", full.getStringExtra("image_url"));
        ShowFullPicActivity fromServer = open(ShowFullPicActivity.class, full);
        waitFor(() -> showsServedPicture(fromServer));

        // A temp copy of the same 1x1 upload lets the same width check prove the file was shown.
        File file = File.createTempFile("chat", ".png");
        file.deleteOnExit();
        Files.copy(backend.uploadsDir().resolve("images/default_user.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The image_uri extra takes a plain file path here.
        ShowFullPicActivity fromFile = open(ShowFullPicActivity.class, new Intent().putExtra("image_uri", file.getPath()));
        waitFor(() -> showsServedPicture(fromFile));
    }

    @Test
    public void aLinkInAStatusOpensInLinksActivity() throws Exception {
        Store.User me = logIn("me@college.example", "Me");
        String id = post("/post_status.php", "user_id", me.id, "title", "Notes at www.example.com/notes today");

        StatusDetailActivity screen = open(StatusDetailActivity.class, new Intent().putExtra("post_id", id));
        ListView list = screen.findViewById(R.id.lv_comments);
        // A comment redraws the post; its one link stays one link.
        comment(screen, row(list, 0), "Thanks");
        waitFor(() -> list.getAdapter().getCount() == 2);
        TextView status = row(list, 0).findViewById(R.id.tv_status);
        // Every ClickableSpan over the whole text is collected, so a span added twice by the
        // redraw would be counted.
        ClickableSpan[] links = ((Spanned) status.getText()).getSpans(0, status.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        // Calling onClick on the span directly starts the same intent a tap would.
        links[0].onClick(status);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinksActivity.class.getName(), link.getComponent().getClassName());
        // The url extra keeps the address exactly as written in the post, with no scheme.
        assertEquals("www.example.com/notes", link.getStringExtra("url"));

        LinksActivity page = open(LinksActivity.class, link);
        assertEquals("http://www.example.com/notes", shadowOf(webOf(page)).getLastLoadedUrl());
    }

    private static WebView webOf(LinksActivity page) {
        // The WebView is taken as the first child of the activity's content frame.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
