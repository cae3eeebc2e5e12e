package com.velrotor.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import com.velrotor.reader.activityhelper.StructureFragment;

import contentserver.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the content server's stand-in, and what a structure screen shows. */
final class Screens {
	/**
	 * Resolved against the working directory.
	 */
	static final File SAMPLE_DATA = new File("stubs/data");

	/** Starts the stand-in over the folder, on the port of the app's structure URL. */
	static ContentServer serve(File folder) throws IOException {
		String url = RuntimeEnvironment.getApplication().getString(R.string.url_structure_source);
		// URL.getPort gives -1 when the URL names no port, so the structure URL needs an explicit
		// one.
		return new ContentServer(folder, new URL(url).getPort());
	}

	/** Idles the main looper until the loader thread's work is done, or ten seconds have passed. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms cap the wait at 10 s. A timeout returns silently and the caller's
		// assertion reports it.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Runs work posted to the main thread, such as results handed back by the loader.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static StructureFragment fragment(StructureEditionActivity activity, int id) {
		return (StructureFragment) activity.getSupportFragmentManager().findFragmentById(id);
	}

	static List<String> names(StructureFragment fragment) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = fragment.getListAdapter();
		// A fragment with no adapter yet gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}
}
