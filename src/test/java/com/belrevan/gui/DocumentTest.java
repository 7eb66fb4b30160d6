package com.belrevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextPane;

import org.junit.Test;

public class DocumentTest {

	@Test
	public void setTextFillsThePaneAndReturnsTheElapsedMilliseconds() {
		Document document = new Document();
		long nElapsed = document.setText("some text");
		assertEquals("some text", ((JTextPane)document.getContentPane().getComponent(0)).getText());
		assertTrue(nElapsed >= 0);
	}
}
