/*
 * Robolectric tests of how StructureEditionActivity loads its folder structure and provisionals
 * over HTTP and shows them in its StructureFragment. Each test starts a ContentServer through
 * Screens, over the sample data or over XML it writes into a temporary folder, then drives the
 * activity and checks the listed folder names, the progress view, provisional links and log
 * output. The server field is shared with the @After method, which stops the server after each
 * test.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.model.content.Edition;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StructureLoadTest {
	/**
	 * A fresh folder is created for each test and deleted afterwards; ContentServer serves its
	 * files by name, so "structure.xml" answers the path /structure.xml.
	 */
	@Rule
	public TemporaryFolder documents = new TemporaryFolder();
	private ContentServer server;

	@After
	public void stopServer() {
		// Null when a test ran without a server, as the failure test does at first.
		if (server != null) {
			server.stop();
		}
	}

	private void write(String name, String xml) throws Exception {
		Files.write(new File(documents.getRoot(), name).toPath(), xml.getBytes("UTF-8"));
	}

	private static boolean logged(String message) {
		// Matches a substring of any message captured by ShadowLog, so it works with longer log
		// lines.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(message));
	}

	@Test
	public void resumedScreenShowsTopLevelFoldersAndHidesProgress() throws Exception {
		server = Screens.serve(Screens.SAMPLE_DATA);
		ActivityController<StructureEditionActivity> controller = Robolectric.buildActivity(StructureEditionActivity.class).setup();
		StructureEditionActivity activity = controller.get();
		StructureFragment fragment = Screens.fragment(activity, R.id.structure_fragment);
		// The assertions below run only once the fragment lists at least one name.
		Screens.waitFor(() -> !Screens.names(fragment).isEmpty());

		assertEquals(Arrays.asList("News", "Sport", "Culture", "Games", "Weekend"), Screens.names(fragment));
		// The progress view is taken as the first child of the compat action bar.
		View progress = ((ViewGroup) activity.findViewById(R.id.actionbar_compat)).getChildAt(0);
		assertEquals(View.GONE, progress.getVisibility());

		// Resumed again with the structure held, as after the back key from a subfolder.
		controller.pause().resume();
		Screens.waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void subfoldersAreLinkedToProvisionalsByTheRules() throws Exception {
		// Customer 'abc' with id 10 should link to catalog 42, not the 'xyz' entry for the same
		// id. Id 21 belongs to 'xyz', so the 'abc' entry for 21 must not link to it. The
		// non-numeric id and the 'nobody' customer get no link. The nested -1 folder is expected
		// to get catalog 41.
		write("structure.xml", "<structure>"
				+ "<folder id='10' name='Same id' customer='abc'>"
				+ "  <folder id='-1' name='Negative' customer='abc'>"
				+ "    <folder id='-5' name='Other customer' customer='nobody'/>"
				+ "  </folder>"
				+ "</folder>"
				+ "<folder id='21' name='Id of another customer' customer='xyz'/>"
				+ "<folder id='x' name='Not a number' customer='abc'/>"
				+ "</structure>");
		write("provisionals.xml", "<provisionals>"
				+ "<provisional customer='xyz' folder_id='10' catalog='40'/>"
				+ "<provisional customer='abc' folder_id='21' catalog='41'/>"
				+ "<provisional customer='abc' folder_id='10' catalog='42'/>"
				+ "</provisionals>");
		server = Screens.serve(documents.getRoot());
		// Only create() is run, so loading is started by hand, and idle() runs the work it posts
		// to the main looper.
		StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class).create().get();
		activity.loadStructure();
		shadowOf(Looper.getMainLooper()).idle();

		StructureFragment fragment = Screens.fragment(activity, R.id.structure_fragment);
		Edition sameId = (Edition) fragment.getListAdapter().getItem(0);
		Edition negative = sameId.getEditions().get(0);
		Edition otherCustomer = negative.getEditions().get(0);
		Edition idOfAnotherCustomer = (Edition) fragment.getListAdapter().getItem(1);
		Edition notANumber = (Edition) fragment.getListAdapter().getItem(2);
		assertEquals(42, sameId.getProvisional().getCatalog());
		assertEquals(41, negative.getProvisional().getCatalog());
		assertNull(otherCustomer.getProvisional());
		assertNull(idOfAnotherCustomer.getProvisional());
		assertNull(notANumber.getProvisional());

		// The structure is kept; the links are made again from the provisionals served now.
		write("provisionals.xml", "<provisionals><provisional customer='abc' folder_id='7' catalog='43'/></provisionals>");
		// The same Edition objects are checked again: 'Same id' loses its link because no entry
		// names folder 10, and the -1 folder now gets catalog 43.
		activity.loadStructure();
		assertNull(sameId.getProvisional());
		assertEquals(43, negative.getProvisional().getCatalog());
	}

	@Test
	public void failedLoadsAreLoggedAndShowNoFolders() throws Exception {
		// No server has been started yet, so the first load must fail, be logged, and leave the
		// activity open with an empty list.
		StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class).setup().get();
		Screens.waitFor(() -> logged("Could not retrieve structure"));
		assertTrue(logged("Could not retrieve structure"));
		assertFalse(activity.isFinishing());
		assertTrue(Screens.names(Screens.fragment(activity, R.id.structure_fragment)).isEmpty());

		ShadowLog.clear();
		// Malformed XML is expected to log the same message.
		write("structure.xml", "not a structure");
		server = Screens.serve(documents.getRoot());
		activity.loadStructure();
		assertTrue(logged("Could not retrieve structure"));

		write("structure.xml", "<structure><folder id='1' name='One' customer='abc'/></structure>");
		// A catalog of 'none' is not a number; the I/O message should be logged while folder "One"
		// is still listed.
		write("provisionals.xml", "<provisionals><provisional customer='abc' folder_id='1' catalog='none'/></provisionals>");
		activity.loadStructure();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged(activity.getString(R.string.log_debug_io_exception_caught)));
		assertEquals(Arrays.asList("One"), Screens.names(Screens.fragment(activity, R.id.structure_fragment)));
	}
}
