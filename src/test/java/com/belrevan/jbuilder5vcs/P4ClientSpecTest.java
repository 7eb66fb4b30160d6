/*
 * Builds P4ClientSpec from fixed p4 output texts and checks its field getters. The second argument
 * of isUnderVCS picks the list to test: per these asserts, 1 is the depot (have) list, 0 is the
 * pending list and 2 is either list. refresh, removeFileFromPending and addFileOnDepot change
 * those lists between checks.
 */
package com.belrevan.jbuilder5vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * P4ClientSpec's reading of client -o, have and change -o output as p4 prints it, and its
 * bookkeeping of the depot and pending lists, with a client root that holds capitals.
 */
public class P4ClientSpecTest {
	/**
	 * client -o output puts a tab after each field name and a blank line between fields. The root
	 * /tmp/Work holds a capital, and the view maps //depot/... to //ws/... (getDepot should give
	 * //depot/).
	 */
	private static final String CLIENT = "Client:\tws\n\nUpdate:\t2026/01/02 10:00:00\n\nAccess:\t2026/01/02 10:00:00\n\n"
			+ "Owner:\ttester\n\nHost:\tpc\n\nDescription:\n\tCreated by tester.\n\nRoot:\t/tmp/Work\n\n"
			+ "Options:\tnoallwrite noclobber nocompress unlocked nomodtime normdir\n\nView:\n\t//depot/... //ws/...\n";
	/**
	 * have output gives one file per line as depot path#revision, then " - ", then the local path.
	 * A and B are on the depot.
	 */
	private static final String HAVE = "//depot/src/A.java#3 - /tmp/Work/src/A.java\n"
			+ "//depot/src/B.java#1 - /tmp/Work/src/B.java\n";
	/**
	 * change -o output of the default change opens B for edit and New for add, so these two files
	 * make up the pending list.
	 */
	private static final String CHANGE = "Change:\tnew\n\nClient:\tws\n\nUser:\ttester\n\nStatus:\tnew\n\n"
			+ "Description:\n\t<enter description here>\n\nFiles:\n\t//depot/src/B.java\t# edit\n\t//depot/src/New.java\t# add\n";

	@Test
	public void readsTheClientSpecAndTheDepotAndPendingLists()
	{
		P4ClientSpec spec=new P4ClientSpec(CLIENT, HAVE, CHANGE);
		assertEquals("ws", spec.getClient());
		assertEquals("tester", spec.getOwner());
		assertEquals("/tmp/Work", spec.getRoot());
		assertEquals("//depot/", spec.getDepot());
		// A is only on the depot, B is on both lists and New is only pending.
		assertTrue(spec.isUnderVCS("/tmp/Work/src/A.java", 1));
		assertFalse(spec.isUnderVCS("/tmp/Work/src/A.java", 0));
		assertTrue(spec.isUnderVCS("/tmp/Work/src/B.java", 0));
		assertFalse(spec.isUnderVCS("/tmp/Work/src/New.java", 1));
		assertTrue(spec.isUnderVCS("/tmp/Work/src/New.java", 0));
		// A null have list and a change with no Files field empty both lists, so A and B drop out.
		spec.refresh(CLIENT, null, "Change:\tnew\n");
		assertFalse(spec.isUnderVCS("/tmp/Work/src/A.java", 1));
		assertFalse(spec.isUnderVCS("/tmp/Work/src/B.java", 0));
	}

	@Test
	public void aFileOpenedForAddCountsAsUnderVCSWhenBothListsAreTested()
	{
		P4ClientSpec spec=new P4ClientSpec(CLIENT, HAVE, CHANGE);
		assertTrue(spec.isUnderVCS("/tmp/Work/src/New.java", 2));
		assertTrue(spec.isUnderVCS("/tmp/Work/src/A.java", 2));
		assertFalse(spec.isUnderVCS("/tmp/Work/src/Other.java", 2));
	}

	@Test
	public void aSubmittedFileIsOnTheDepotAndNoLongerPending()
	{
		P4ClientSpec spec=new P4ClientSpec(CLIENT, HAVE, CHANGE);
		// A depot path followed by a space, the form both list methods take here. Moving New from
		// pending to the depot list is what a submit does to the spec.
		StringBuffer sbFiles=new StringBuffer("//depot/src/New.java ");
		spec.removeFileFromPending(sbFiles);
		spec.addFileOnDepot(sbFiles);
		assertTrue(spec.isUnderVCS("/tmp/Work/src/New.java", 1));
		assertFalse(spec.isUnderVCS("/tmp/Work/src/New.java", 0));
	}

	@Test
	public void aDepotPathHoldingAHyphenIsReadFromTheSeparator()
	{
		// The hyphen in read-me must not be taken for the " - " that separates the depot path from
		// the local path.
		P4ClientSpec spec=new P4ClientSpec(CLIENT, "//depot/src/read-me.txt#1 - /tmp/Work/src/read-me.txt\n", CHANGE);
		assertTrue(spec.isUnderVCS("/tmp/Work/src/read-me.txt", 1));
	}
}
