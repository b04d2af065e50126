/*
 * Robolectric tests that start MainActivity and check the effects of its startup: the WebView
 * loads the bundled launch page, database files survive a restart while an older release file is
 * dropped, a placeholder image is copied once per release, and a failed copy leaves nothing
 * behind. Several tests call start() twice to observe a second launch in the same sandbox.
 */
package com.pelravia.sat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity start()
	{
		// setup() runs create, start and resume, so all startup work is done before any assertion.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startLoadsLaunchPage() throws Exception
	{
		MainActivity activity = start();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		// Throws and fails the test if the page is not packaged as an asset.
		activity.getAssets().open("www/index.html").close();
	}

	@Test
	public void databasesKeepUserDataAndDropOlderReleases() throws Exception
	{
		MainActivity activity = start();
		File userData = activity.getDatabasePath(MainActivity.user_data);
		File dir = userData.getParentFile();
		// The first start must have created both files.
		assertTrue(new File(dir, MainActivity.userinfo_data).exists() && new File(dir, MainActivity.DB_VERSION).exists());
		byte[] bytes = {1, 2, 3};
		Files.write(userData.toPath(), bytes);
		File older = new File(dir, "data1.1.5.sqlite");
		File current = new File(dir, "data1.1.6.db");
		older.createNewFile();
		current.createNewFile();
		// A second start must leave the user's bytes intact and delete only the older release
		// file.
		start();
		assertArrayEquals(bytes, Files.readAllBytes(userData.toPath()));
		assertFalse(older.exists());
		assertTrue(current.exists());
	}

	@Test
	public void imagesAreCopiedOnlyOnFirstStartOfRelease()
	{
		File image = new File(start().getFilesDir() + "/files/cache/multimedia/images/placeholder.png");
		assertTrue(image.exists());
		image.delete();
		start();
		// The second start does not copy the image again.
		assertFalse(image.exists());
	}

	@Test
	public void failedCopyLeavesNoFileBehind() throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/files/cache/multimedia/images");
		dir.mkdirs();
		// A full disk: opening succeeds, writing fails.
		Path image = Files.createSymbolicLink(new File(dir, "placeholder.png").toPath(), Paths.get("/dev/full"));
		start();
		assertFalse(Files.isSymbolicLink(image));
	}
}
