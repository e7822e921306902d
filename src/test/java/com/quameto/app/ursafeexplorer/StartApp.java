/*
 * Asserts nothing. It points Robolectric's external storage and StatFs figures at a host folder,
 * then launches Main with the package's own launch intent. Once the looper is idle it reads the
 * labels and builds each grid row from the adapter. Finally it measures, lays out and draws the
 * window's decor view into a bitmap.
 */
package com.quameto.app.ursafeexplorer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quameto.app.ursafeexplorer.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric as the launcher does, with external storage at the folder of
 * the system property "start.home" (a fresh one when none is given); prints what the main screen
 * shows and saves it as target/start.png. Run: mvn -q test -Dtest=StartApp -Dstart.home=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// An empty or absent property gives a new temporary folder, so the run starts with empty
		// storage.
		String folder = System.getProperty("start.home", "");
		File home = folder.isEmpty() ? Files.createTempDirectory("home").toFile() : new File(folder);
		// The same absolute path is used for StatFs below, so both describe the folder the app
		// sees.
		ShadowEnvironment.setExternalStorageDirectory(home.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host's part: StatFs reads the folder's real size and free space, in its blocks.
		ShadowStatFs.registerStats(home.getAbsoluteFile(), (int) (home.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (home.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (home.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));

		Context app = RuntimeEnvironment.getApplication();
		// The package's launch intent makes Main start the same way it does from the home screen.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		// Idling runs posted work so the listing is filled before it is read.
		ShadowLooper.idleMainLooper();

		System.out.println("Path:    " + text(main.findViewById(R.id.path_label)));
		System.out.println("Storage: " + text(main.findViewById(R.id.storage_label)));
		GridView grid = (GridView) main.findViewById(R.id.grid_view);
		ListAdapter rows = grid.getAdapter();
		// Each row view is built from the adapter, so it reflects the adapter's data whether or
		// not the grid has laid out its rows.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, grid);
			System.out.println("  " + text(row.findViewById(R.id.top_view)) + "    "
					+ text(row.findViewById(R.id.bottom_view)));
		}

		View window = main.getWindow().getDecorView();
		int width = main.getResources().getDisplayMetrics().widthPixels;
		int height = main.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at the display size gives the decor view a real size to draw
		// at; native graphics mode comes from the class annotation.
		window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, width, height);
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as target/start.png");
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
