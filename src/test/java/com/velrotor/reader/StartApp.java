/*
 * Runs the app under Robolectric as the launcher would, with the sample-data server. It prints the
 * action-bar title and the loaded top-level folder names, then writes a 480x800 PNG of the root
 * screen to target/structure-screen.png. Nothing is asserted, so it passes whenever loading and
 * drawing do not throw.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as Android's launcher would, over the sample documents
 * of the content server's stand-in: {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = Screens.serve(Screens.SAMPLE_DATA);
		try {
			Intent next = StructureEditionActivityTest.launch();
			StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class, next).setup().get();
			// waitFor gives up after about ten seconds without failing, so a failed load shows up
			// as an empty folder list in the output.
			Screens.waitFor(() -> !Screens.names(Screens.fragment(activity, R.id.structure_fragment)).isEmpty());
			List<String> names = Screens.names(Screens.fragment(activity, R.id.structure_fragment));
			System.out.println("Action bar: " + activity.getActionBar().getTitle());
			System.out.println("Folders: " + names);

			View view = activity.getWindow().getDecorView();
			// Nothing lays out the decor view here, so it is measured and laid out by hand at the
			// bitmap's 480x800 size before drawing.
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/structure-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/structure-screen.png");
		} finally {
			server.stop();
		}
	}
}
