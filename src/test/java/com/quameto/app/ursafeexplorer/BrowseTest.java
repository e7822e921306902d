package com.quameto.app.ursafeexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrowseTest extends AppTestBase {

	@Test
	public void launchShowsHomeFolder() throws Exception {
		write("docs/a.txt", "hello");
		write("b.pdf", "pdf");
		launch();
		assertEquals(home.getPath(), path());
		System.out.println(rows());
		assertTrue(rows().contains("docs"));
	}
}
