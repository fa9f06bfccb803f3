/*
 * Covers the speaker list and the speaker detail screen, including where photos come from. A
 * matching file already in HomeActivity.direct is used without any request. Otherwise the image is
 * fetched from speakerImageURL plus the image name and appears later. The list holds linked
 * speakers in priority order and passes the chosen one as JSON in the "Name" extra.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speaker.SpeakerMain;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J8 speakers, J9 speaker detail. */
public class SpeakerTest extends AppTestCase {

	@Test
	public void linkedSpeakersAreListedByPriorityWithTheirPhotos() throws Exception {
		seedConference();
		responses.put(ConstantData.speakerImageURL + "anna.png", IMAGE);
		SpeakerMain main = start(SpeakerMain.class);
		ListView list = (ListView) main.findViewById(R.id.lstSpeaker);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View anna = adapter.getView(0, null, list);
		assertEquals("[Anna, , Anna teaches]", texts(anna).toString());
		assertEquals("[Ben, , Ben teaches]", texts(adapter.getView(1, null, list)).toString());
		ImageView photo = (ImageView) anna.findViewById(R.id.img_Speaker);
		// The photo is downloaded asynchronously, so the test polls until the bitmap is set, then
		// checks the GET line for its address.
		until(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertTrue(requests.contains("GET " + ConstantData.speakerImageURL + "anna.png "));

		// Clicking position 1 passes Ben's record to the detail screen.
		shadowOf(list).performItemClick(1);
		Intent detail = nextStarted(main);
		assertEquals(SpeakerDetail.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("Name").contains("\"name\":\"Ben\""));
	}

	@Test
	public void aPhotoNameWithoutExtensionIsFoundInTheCache() throws Exception {
		seedConference();
		// With imageName "anna" the cached "anna.jpg" is still found, so a name without an
		// extension is looked up with .jpg added.
		setAll("speakers", "imageName", "anna");
		Files.write(new File(HomeActivity.direct, "anna.jpg").toPath(), IMAGE);
		ListView list = (ListView) start(SpeakerMain.class).findViewById(R.id.lstSpeaker);
		ImageView photo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_Speaker);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void detailShowsTheCachedPhotoAndTheCvNewestFirst() throws Exception {
		seedConference();
		// The cached file is anna.jpg while the intent names anna.png; the detail screen still
		// uses the cache, so requests stays empty.
		Files.write(new File(HomeActivity.direct, "anna.jpg").toPath(), IMAGE);
		SpeakerDetail detail = start(SpeakerDetail.class, new Intent().putExtra("Name",
				"{\"speakerID\":1,\"name\":\"Anna\",\"imageName\":\"anna.png\",\"description\":\"Anna teaches\",\"link\":true}"));
		assertEquals("Anna, ", text(detail, R.id.txtName));
		assertEquals("Anna teaches", text(detail, R.id.txtDesc));
		assertTrue(((ImageView) detail.findViewById(R.id.img_Speaker)).getDrawable() instanceof BitmapDrawable);
		assertTrue(requests.isEmpty());

		LinearLayout cv = (LinearLayout) detail.findViewById(R.id.linearCVData);
		// Three CV entries give six children; entry i is the row at child 2*i, and entries run
		// newest first. Each qualification is loaded into a WebView as HTML with its markup kept.
		assertEquals(6, cv.getChildCount());
		String[] years = { "2010- 2015", "2005", "1999" };
		String[] qualifications = { "<b>Professor</b>", "Doctorate", "Diploma" };
		for (int i = 0; i < 3; i++) {
			LinearLayout row = (LinearLayout) cv.getChildAt(2 * i);
			assertEquals(years[i], ((TextView) row.getChildAt(0)).getText().toString());
			assertEquals(qualifications[i], shadowOf((WebView) row.getChildAt(1)).getLastLoadDataWithBaseURL().data);
		}
	}
}
