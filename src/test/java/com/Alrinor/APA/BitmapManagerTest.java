/*
 * Checks Stamp_BitmapManager against the stub server. A thumbnail reaches its view only once the
 * main looper runs, decoded to the requested size. Of two loads into one view, the later URL's
 * bitmap stays, and a download answered with 404 leaves the current drawable in place.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.Alrinor.APA.data.Stamp_BitmapManager;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** J23: remote thumbnails. */
public class BitmapManagerTest extends AppTestCase {

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void thumbnailIsDownloadedScaledAndSetOnTheUiThread() throws Exception {
		responses.put("/thumb/plan.png", IMAGE);
		ImageView view = new ImageView(app);
		Stamp_BitmapManager.INSTANCE.loadBitmap(serverURL + "/thumb/plan.png", view, 80, 60);
		long end = System.currentTimeMillis() + 2000;
		// Waits until the request reaches the server and gives the worker time to decode; the
		// looper has not been idled, so the posted setter has not run and the view is still empty.
		while (requests.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		assertEquals(null, view.getDrawable());
		until(() -> view.getDrawable() != null);
		assertEquals(80, bitmap(view).getWidth());
		assertEquals(60, bitmap(view).getHeight());
	}

	@Test
	public void theLastAskedUrlWinsAndAFailedDownloadChangesNothing() throws Exception {
		responses.put("/thumb/plan.png", IMAGE);
		responses.put("/thumb/noimage.png", Files.readAllBytes(Paths.get("src/main/res/drawable/noimage.png")));
		ImageView view = new ImageView(app);
		Stamp_BitmapManager.INSTANCE.loadBitmap(serverURL + "/thumb/plan.png", view, 80, 60);
		Stamp_BitmapManager.INSTANCE.loadBitmap(serverURL + "/thumb/noimage.png", view, 80, 80);
		// The later loadBitmap call overwrote the view's map entry, so only the noimage.png setter
		// passes the URL check, whichever download finishes last.
		until(() -> requests.size() == 2 && view.getDrawable() != null);
		Thread.sleep(200);
		until(() -> true);
		assertEquals(80, bitmap(view).getWidth());
		assertEquals(80, bitmap(view).getHeight());

		Drawable before = view.getDrawable();
		Stamp_BitmapManager.INSTANCE.loadBitmap(serverURL + "/thumb/missing.png", view, 80, 80);
		until(() -> requests.size() == 3);
		Thread.sleep(200);
		until(() -> true);
		// missing.png has no stored reply, so the server answers 404, the download yields null and
		// no setter is posted.
		assertSame(before, view.getDrawable());
		assertTrue(requests.get(2).startsWith("GET /thumb/missing.png"));
	}
}
