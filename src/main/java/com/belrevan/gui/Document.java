package com.belrevan.gui;

import java.awt.Graphics;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTextPane;

/**
 * Single-pane frame; setText reports how many milliseconds the pane took to accept a string.
 */
public class Document extends JFrame {
	private JTextPane jTextPane;

	public Document() {
		initComponents();
	}

	/** This method is called from within the constructor to
	* initialize the form.
	*/
	private void initComponents() {//GEN-BEGIN:initComponents
		jTextPane = new javax.swing.JTextPane();

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});

		getContentPane().
			add(jTextPane, java.awt.BorderLayout.CENTER);

		// pack() sizes the frame to the pane, but main later overrides that with a fixed 200 by
		// 200.
		pack();
	}//GEN-END:initComponents

	/** Exit the Application */
	final void exitForm(WindowEvent evt) {
		// Closing this window ends the whole JVM, not just the frame.
		System.exit(0);
	}

	/**
	* @param args the command line arguments
	*/
	public static void main(String args[]) {
		Document document = new Document();
		document.setSize(200, 200);
		document.show();
	}

	public void paint(Graphics graphics) {
		super.paint(graphics);
		graphics.drawString("Test", 1, 1);
	}

	/**
	 * Returns the wall-clock milliseconds spent inside JTextPane.setText, e.g. start 1000, end
	 * 1042 gives 42.
	 */
	long setText(final String sText) {
		long nTimeStart = System.currentTimeMillis();
		jTextPane.setText(sText);
		return (System.currentTimeMillis()-nTimeStart);
	}

}
