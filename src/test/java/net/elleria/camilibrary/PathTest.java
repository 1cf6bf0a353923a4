/*
 * Exercises CLPath, which resolves names under an app folder (files, cache or databases) and
 * makes, copies, sizes, empties, removes and expires files there. Robolectric gives the Context
 * real folders on disk. Most tests give their CLPath a subfolder of its own and check results
 * through java.io.File.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathTest {

	/**
	 * Writes the text as UTF-8 bytes, so "12345" gives the five-byte file that getFileSize is
	 * checked against; the stream is closed before any assertion reads the file.
	 */
	static void write(String path, String text) throws Exception {
		try (FileOutputStream o = new FileOutputStream(path)) {
			o.write(text.getBytes("UTF-8"));
		}
	}

	// C8
	@Test
	public void foldersFilesCopiesAndDeletes() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		CLPath p = new CLPath(c, CLPath.PATH_FILES, "work");
		// With a subfolder the path has no trailing slash, while the bare cache type below ends in
		// "/"; the test pins both forms.
		assertEquals(c.getFilesDir().getAbsolutePath() + "/work", p.getPath());
		// The empty name resolves to the base folder, which already exists right after
		// construction.
		assertTrue(p.isDir(""));
		assertEquals(c.getCacheDir().getAbsolutePath() + "/", new CLPath(c, CLPath.PATH_CACHE).getPath());
		p.makeDir("a/b/c");
		assertTrue(p.isDir("a/b/c"));
		write(p.getPath("a/b/one.txt"), "12345");
		assertTrue(p.isFile("a/b/one.txt"));
		assertEquals(5, p.getFileSize("a/b/one.txt"));

		CLPath dst = new CLPath(c, CLPath.PATH_CACHE, "copies");
		assertTrue(p.copyFile("a/b/one.txt", dst));
		assertEquals("12345", new String(Files.readAllBytes(new File(dst.getPath("one.txt")).toPath()), "UTF-8"));
		// A missing source makes copyFile return false instead of throwing.
		assertFalse(p.copyFile("a/none.txt", dst));
		dst.deleteFile("one.txt");
		assertFalse(dst.isExist("one.txt"));

		// emptyDir removes the contents, subfolders included, but keeps the folder itself;
		// removeDir then deletes the folder too.
		p.emptyDir("a");
		assertTrue(p.isDir("a"));
		assertFalse(p.isExist("a/b"));
		p.makeDir("a/b");
		p.removeDir("a");
		assertFalse(p.isExist("a"));
		// Both calls on a folder that does not exist are expected to return quietly.
		p.emptyDir("missing");
		p.removeDir("missing");

		// The three-argument form names the target file; the two-argument form below keeps the
		// asset's own file name.
		assertTrue(p.copyFromAsset(c, "data/note.txt", "n.txt"));
		assertEquals("asset text\n", new String(Files.readAllBytes(new File(p.getPath("n.txt")).toPath()), "UTF-8"));
		assertFalse(p.copyFromAsset(c, "data/none.txt", "x.txt"));
	}

	@Test
	public void theDatabaseTypeIsTheAppsDatabasesFolder() {
		Context c = RuntimeEnvironment.getApplication();
		CLPath db = new CLPath(c, CLPath.PATH_DATABASE);
		assertEquals(new File(c.getDataDir(), "databases").getAbsolutePath() + "/", db.getPath());
		assertTrue(db.isDir(""));
	}

	@Test
	public void anAssetCopiedWithoutANameKeepsItsFileName() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		CLPath p = new CLPath(c, CLPath.PATH_FILES, "assets");
		assertTrue(p.copyFromAsset(c, "data/note.txt"));
		assertEquals("asset text\n", new String(Files.readAllBytes(new File(p.getPath("note.txt")).toPath()), "UTF-8"));
	}

	@Test
	public void expiringDeletesOnlyFilesOlderThanTheDays() throws Exception {
		CLPath p = new CLPath(RuntimeEnvironment.getApplication(), CLPath.PATH_FILES, "old");
		p.makeDir("sub");
		write(p.getPath("sub/new.txt"), "n");
		write(p.getPath("sub/old.txt"), "o");
		write(p.getPath("week.txt"), "w");
		// One day in milliseconds, 86,400,000: old.txt is set 10 days back and week.txt 5 days
		// back, so against a limit of 7 only old.txt is past it.
		long day = 24L * 3600 * 1000;
		new File(p.getPath("sub/old.txt")).setLastModified(System.currentTimeMillis() - 10 * day);
		new File(p.getPath("week.txt")).setLastModified(System.currentTimeMillis() - 5 * day);
		// The empty name starts at the base folder and reaches into sub; sub itself is kept.
		p.deleteFileExpired("", 7);
		assertTrue(p.isFile("sub/new.txt"));
		assertTrue(p.isFile("week.txt"));
		assertFalse(p.isExist("sub/old.txt"));
		assertTrue(p.isDir("sub"));
	}
}
