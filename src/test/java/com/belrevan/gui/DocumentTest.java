/*
 * Tests Document, a window whose content pane holds a JTextPane as its first component. The tests
 * check that setText fills that pane and returns a non-negative elapsed time, and that painting
 * the window draws the pane's own background.
 */
package com.belrevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DocumentTest {

	@Test
	public void setTextFillsThePaneAndReturnsTheElapsedMilliseconds() {
		Document document = new Document();
		long nElapsed = document.setText("some text");
		assertEquals("some text", ((JTextPane)document.getContentPane().getComponent(0)).getText());
		assertTrue(nElapsed >= 0);
	}

	@Test
	public void paintingTheFrameDrawsItsPane() throws Exception {
		final Document document = new Document();
		final BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// Showing, painting and disposing run on the event thread. invokeAndWait returns only
		// after all four calls finish, so the pixel is read from a finished image.
		SwingUtilities.invokeAndWait(() -> {
			document.setSize(200, 200);
			document.setVisible(true);
			document.paint(image.getGraphics());
			document.dispose();
		});
		// the pane's white background, where only the frame's own string would leave black
		assertEquals(0xFFFFFF, image.getRGB(100, 100) & 0xFFFFFF);
	}
}
