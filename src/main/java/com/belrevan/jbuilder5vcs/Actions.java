/*
 * Defines the Perforce commands the IDE offers as static actions, plus two builders that group
 * them into a context menu and a main menu. Each action's update method asks getEnabledState how
 * many selected project nodes the shared PerforceVCS instance reports on the depot or pending
 * list, and enables itself only for the matching mix. Its actionPerformed then passes the selected
 * nodes to the matching PerforceVCS call and shows the returned text, or the P4 error, in a
 * dialog. COMMIT is driven by the project status view instead, which is expected to call
 * setRunnerListener before performAction.
 */
package com.belrevan.jbuilder5vcs;

import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.node.PackageNode;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.teamdev.vcs.CommitAction;
import com.borland.primetime.teamdev.vcs.VCSFactory;
import com.borland.primetime.teamdev.vcs.VCSFileInfo;
import com.borland.primetime.teamdev.vcs.VCSUtils;
import com.borland.primetime.util.runner.OutputRunnerListener;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * This class contains all the Actions proposed within the plugin API.
 */
public class Actions {
	
	// List to check the selected files against
	public final static int ON_PENDING_LIST = 0;
	/**
	 * These selectors are passed unchanged by getEnabledState to PerforceVCS.isUnderVCS to choose
	 * which list a file is checked against.
	 */
	public final static int ON_DEPOT_LIST = 1;
	public final static int ON_DEP_OR_PEN_LIST = 2;
	
	// A code that indicates that all files are under VCS
	private final static int ALL_FILES_ON_LIST = 0;
	// A code that indicates that some files are not under VCS
	private final static int NOT_ALL_FILES_ON_LIST = 1;
	// A code that indicates that no file are under VCS
	private final static int NO_FILES_ON_LIST = 2;
	// A code anknwoledging that no connection was established with P4
	private final static int NO_CONNECTION = 3;
	// A code that says that at least one of the nodes is a package
	// (or that nothing is selected); such a selection is not supported
	private final static int IS_PACKAGE = 4;

    // Connect to P4
    public static UpdateAction CONNECT = new UpdateAction("Connect",'C',"try to connect with P4") {
    	// Disabled once the shared PerforceVCS reports a connection, so Connect is only offered
    	// while disconnected.
    	public void update(Object source) {
            PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
            setEnabled(!vcs.connected);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
			/** Try to connect with P4 */
	            vcs.connect();
    	        JOptionPane.showMessageDialog(Browser.getActiveBrowser(),"Operation Successfull !","P4 connection",JOptionPane.INFORMATION_MESSAGE);
    	    } catch (P4ErrorConnection ec ) {
    	        JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
    	        		ec.getMessage(),
    	        		"P4 connection",JOptionPane.ERROR_MESSAGE);
            } catch (Exception ee) {
                // Connection failures get an error dialog; any other exception is only printed to
                // the console, with no message to the user.
                ee.printStackTrace();
            }
        }
    };

    /** Add a file to P4 */
    public static UpdateAction ADD = new UpdateAction("Add",'A',"Add the selected file(s) to P4") {
        public void update(Object source) {
			int nOnDepotList = getEnabledState(ON_DEPOT_LIST);
			int nOnPendingList = getEnabledState(ON_PENDING_LIST);
			// Offered only when none of the selected files is on the depot list or on the pending
			// list; a package or empty selection, or a lost connection, yields a code other than
			// NO_FILES_ON_LIST and disables it.
			if ( nOnDepotList != IS_PACKAGE && nOnDepotList == NO_FILES_ON_LIST && nOnPendingList == NO_FILES_ON_LIST){
				setEnabled(true);
			} else {
				setEnabled(false);
			}
        }

        public void actionPerformed(ActionEvent e) {
			String sReturn = null;
			try {
				Node[] nodeList = Browser.getActiveBrowser().getProjectView().getSelectedNodes();
				PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
				// addFile returns the text shown in the dialog; a P4ErrorApplication supplies its
				// own dialog title, while connection errors use a fixed one.
				sReturn = vcs.addFile(nodeList);
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),sReturn,"P4 Add",JOptionPane.INFORMATION_MESSAGE);
			} catch (P4ErrorApplication ee ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ee.getMessage(),ee.getTitle(),
						JOptionPane.ERROR_MESSAGE);
			} catch (P4ErrorConnection ec ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ec.getMessage(),"P4 connection",JOptionPane.ERROR_MESSAGE);
			}
        }
    };

    /**
     * Submit the file(s) to P4
     */
    public static UpdateAction SUBMIT = new UpdateAction("Submit",'S',"Commit changes to the repository") {
        public void update(Object source) {
			int nOnPendingList = getEnabledState(ON_PENDING_LIST);
			// Enabled only when every selected file is on the pending list; a mixed selection
			// gives NOT_ALL_FILES_ON_LIST and disables it.
			if ( nOnPendingList != IS_PACKAGE && nOnPendingList == ALL_FILES_ON_LIST){
				setEnabled(true);
			} else {
				setEnabled(false);
			}
        }

        public void actionPerformed(ActionEvent e) {
       		String sReturn = null;
            try {
				try {
					Node[] nodeList = Browser.getActiveBrowser().getProjectView().getSelectedNodes();
					PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
					// getDescription returns null when the user cancels the dialog, and then
					// nothing is submitted; an empty description is still passed on.
					String sDescription = getDescription();
					if ( sDescription != null ) {
						sReturn = vcs.submitFile(nodeList,sDescription);
						JOptionPane.showMessageDialog(Browser.getActiveBrowser(),sReturn,
								"P4 Submit",JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (P4ErrorApplication ee ) {
					JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
							ee.getMessage(),
							ee.getTitle(),
							JOptionPane.ERROR_MESSAGE);
				} catch (P4ErrorConnection ec ) {
					JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
							ec.getMessage(),"P4 connection",JOptionPane.ERROR_MESSAGE);
            	}
			} finally {
			}
        }

        private String getDescription() {
            /** Display dialog */
            String reply = JOptionPane.showInputDialog(null,MSG_DESCRIPTION,
        	  "P4 Submit",JOptionPane.QUESTION_MESSAGE);
            return reply;
        }
    };

	public final static String MSG_DESCRIPTION = "Description of the changes :";


    /** Synchronize the files whith P4 */
    public static UpdateAction SYNC = new UpdateAction("Sync",'Y',"Get Lastest version") {
        public void update(Object source) {
			int nOnDepotList = getEnabledState(ON_DEPOT_LIST);
			// Sync needs at least one selected file on the depot list; files that are not on it
			// may be mixed in.
			if ( nOnDepotList != IS_PACKAGE && ( nOnDepotList == ALL_FILES_ON_LIST | nOnDepotList == NOT_ALL_FILES_ON_LIST )){
				setEnabled(true);
			} else {
				setEnabled(false);
			}
        }

        public void actionPerformed(ActionEvent e) {
			String sReturn = null;
			try {
				Node[] nodeList = Browser.getActiveBrowser().getProjectView().getSelectedNodes();
				PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
				sReturn = vcs.syncFile(nodeList);
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),sReturn,"P4 synchronize",JOptionPane.INFORMATION_MESSAGE);
			} catch (P4ErrorApplication ee ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ee.getMessage(),ee.getTitle(),
						JOptionPane.ERROR_MESSAGE);
			} catch (P4ErrorConnection ec ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ec.getMessage(),"P4 connection",JOptionPane.ERROR_MESSAGE);
			}
        }
    };


    /** Revert the modifications */
    public static UpdateAction REVERT = new UpdateAction("Revert",'R',"Undo modification") {
        public void update(Object source) {
			int nOnPendingList = getEnabledState(ON_PENDING_LIST);
			// Same rule as SUBMIT: every selected file must be on the pending list.
			if ( nOnPendingList != IS_PACKAGE && nOnPendingList == ALL_FILES_ON_LIST){
				setEnabled(true);
			} else {
				setEnabled(false);
			}
        }

        public void actionPerformed(ActionEvent e) {
			String sReturn = null;
			try {
				Node[] nodeList = Browser.getActiveBrowser().getProjectView().getSelectedNodes();
				PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
				sReturn = vcs.revertFile(nodeList);
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),sReturn,"P4 Revert",JOptionPane.INFORMATION_MESSAGE);
			} catch (P4ErrorApplication ee ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ee.getMessage(),ee.getTitle(),
						JOptionPane.ERROR_MESSAGE);
			} catch (P4ErrorConnection ec ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ec.getMessage(),"P4 connection",JOptionPane.ERROR_MESSAGE);
			}
        }
    };

    /** Edit the file( checkout ) */
    public static UpdateAction EDIT = new UpdateAction("Edit",'E',"Check out the file") {
        public void update(Object source) {
			int nOnDepotList = getEnabledState(ON_DEPOT_LIST);
			int nOnPendingList = getEnabledState(ON_PENDING_LIST);
			// Requires every selected file to be on the depot list and none of them to be on the
			// pending list.
			if ( nOnDepotList != IS_PACKAGE && nOnDepotList == ALL_FILES_ON_LIST && 
				nOnPendingList == NO_FILES_ON_LIST){
				setEnabled(true);
			} else {
				setEnabled(false);
			}
        }

        public void actionPerformed(ActionEvent e) {
			String sReturn = null;
			try {
				Node[] nodeList = Browser.getActiveBrowser().getProjectView().getSelectedNodes();
				PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
				sReturn = vcs.editFile(nodeList);
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),sReturn,"P4 Edit",JOptionPane.INFORMATION_MESSAGE);
			} catch (P4ErrorApplication ee ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ee.getMessage(),ee.getTitle(),
						JOptionPane.ERROR_MESSAGE);
			} catch (P4ErrorConnection ec ) {
				JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
						ec.getMessage(),"P4 connection",JOptionPane.ERROR_MESSAGE);
			}
        }
    };


    /** Display the project status */
    public static UpdateAction PROJECT_STATUS = new UpdateAction("See project status",'t',"See all the changes done to the sources in the project") {
        public void update(Object source) {
			int nOnDepotList = getEnabledState(ON_DEPOT_LIST);
            // Only the connection matters here; any selection, even an empty one, leaves it
            // enabled while connected.
            setEnabled(nOnDepotList != NO_CONNECTION);
        }

        public void actionPerformed(ActionEvent e) {
            // COMMIT is read at click time, after every static field has been initialized, even
            // though it is declared further down; the status view runs it as the commit action.
            VCSUtils.showProjectStatus(Browser.getActiveBrowser(),COMMIT);
        }
    };

	/** Commit the change */
	public static CommitAction COMMIT = new CommitAction() {
		
		// _bCommitOk and _sError are what the IDE reads back through wasCommitSuccessfull and
		// getErrorMessage; they live in this one shared instance, so they carry over between
		// commits until overwritten.
		boolean _bCommitOk = true;
		// Set by setRunnerListener; performAction writes its output here, so the listener must be
		// set before performAction runs.
		OutputRunnerListener outRunner = null;
		String _sError = "";

		public void actionPerformed(ActionEvent e) {
			/** Empty String to proceed as a description */
			String sDescription = "";
			if (sDescription.equalsIgnoreCase("")) {
				_bCommitOk = false;
				return;
			}
		}
	  
		/** Interface commit action */
		public boolean wasCommitSuccessfull() {
			return _bCommitOk;
		}

		public String getErrorMessage() {
			return _sError;
		}

		public void setRunnerListener(OutputRunnerListener oOutRunner) {
			// Set the OutputRunnerListener
			outRunner = oOutRunner;
		}

		public void performAction(VCSFileInfo[] oFile) {
			// Get current project 
			Project prj = Browser.getActiveBrowser().getProjectView().getActiveProject();
			PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);

			Set fileNew = new HashSet();
			Set fileOnDepot = new HashSet();
			Set fileOnPending = new HashSet();
			Set fileToDepot = new HashSet();
		
			// First, order the files according to their status
			for (int i = 0; i < oFile.length; i++) {
				VCSFileInfo iFile = oFile[i];
				// Only files flagged for commit are sorted: new files go into fileNew and
				// fileToDepot, workspace files into fileOnPending and fileToDepot, and depot files
				// never reach fileToDepot, so they are not committed; any other status is dropped.
				if (iFile.isCommitChanges() == true) {
					int nStatus = iFile.getStatus().getStatus();
					if (nStatus == RevisionStatus.STATUS_NEW)	{
						fileNew.add(iFile);fileToDepot.add(iFile);
					} else if (nStatus == RevisionStatus.STATUS_ON_DEPOT) {
						fileOnDepot.add(iFile);
					} else if (nStatus == RevisionStatus.STATUS_ON_WORKSPACE) {
						fileOnPending.add(iFile);fileToDepot.add(iFile);
					}
				}
			}

		try {
		// Second, Do the appropriated command
			if (fileNew.size() > 0) {
				vcs.addFile(fileNew,prj);
			}

			// Finally, do the commit
			if ( fileToDepot.size() > 0) {
				vcs.commitFile(fileToDepot, outRunner, prj);
			} else {
				// With nothing to commit, the failure is reported only through the runner's
				// output.
				outRunner.stderrText("Please select item(s) to synchronize");
				outRunner.processFinished(false,"Operation not complete Successfull !");
			}

			// Reached only when neither the add nor the commit threw. The caught P4 errors set the
			// flag to false, so the IDE shows _sError.
			_bCommitOk = true;
		} catch (P4ErrorConnection ec) {
			_bCommitOk = false;
			_sError = "Impossible to connect with P4 ! Check settings.";
		} catch ( P4ErrorApplication ea ) {
			_bCommitOk = false;
			_sError = ea.getMessage();
		} catch (Exception eb) {
			// Any other exception is reported through the runner only; _bCommitOk and _sError keep
			// their previous values.
			outRunner.processFinished(false,"Actions:COMMIT:performAction:Exception : "+eb);
		}
      }
    };

	/**
	 * Method that returns the ActionGroup for P4 ( in case it would change )
	 */
    public static ActionGroup getP4ContextMenu() {
        // Context menu group holding sync, edit, revert, submit and add, in that order.
        ActionGroup aGroup = new ActionGroup("PerforceVCS",'S',"Manage file with Perforce",null,true);
        aGroup.add(SYNC);
        aGroup.add(EDIT);
        aGroup.add(REVERT);
        aGroup.add(SUBMIT);
        aGroup.add(ADD);

        return aGroup;
    }

	/**
	 * Method that returns the ActionGroup for P4 ( in case it would change )
	 */
	public static ActionGroup getP4Menu() {
    	// The main menu also holds the project status entry and nests CONNECT in its own group
    	// ahead of the file commands.
    	ActionGroup connect = new ActionGroup();
        connect.add(CONNECT);

        ActionGroup group = new ActionGroup();
		group.add(PROJECT_STATUS);
		group.add(connect);
		group.add(SYNC);
		group.add(EDIT);
		group.add(REVERT);
		group.add(SUBMIT);
		group.add(ADD);

		return group;
	}
    /**
	 * Refresh action; only shows a message.
     */
    public static UpdateAction ACTION_Refresh = new UpdateAction("Refresh",'R',"Refresh all files") {
        public void update(Object source) {
            // Enabled whenever connected, whatever is selected.
            setEnabled(getEnabledState(ON_DEPOT_LIST) != NO_CONNECTION);
        }
        
        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(Browser.getActiveBrowser(),
		    "refresh","Refresh",JOptionPane.INFORMATION_MESSAGE);
        }
    };

    
    /** Returns the Enabled State ( if the action is enabled or not ) */
    private static int getEnabledState(int nDepotPending) {
        // Classifies the current selection for the given list: NO_CONNECTION when disconnected,
        // IS_PACKAGE for an empty selection or any PackageNode, otherwise ALL_FILES_ON_LIST,
        // NOT_ALL_FILES_ON_LIST or NO_FILES_ON_LIST from the count of nodes that isUnderVCS
        // accepts.
        PerforceVCS vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
        Node[] nodes = Browser.getActiveBrowser().getProjectView().getSelectedNodes();
        int nNbFileInVCS = 0;
        // by default, no selected file is under VCS
        int nRet = NO_FILES_ON_LIST;
        if (vcs.connected) {
            for ( int i = 0; i < nodes.length;i++) {
				// Only file and project nodes are counted; any other node type counts as not under
				// VCS, which keeps the result from reaching ALL_FILES_ON_LIST.
				if (nodes[i] instanceof FileNode) {
					if (vcs.isUnderVCS(((FileNode)nodes[i]).getUrl(),nDepotPending)){
						nNbFileInVCS++;
					}
				} else if (nodes[i] instanceof JBProject) {
					if (vcs.isUnderVCS(((JBProject)nodes[i]).getUrl(),nDepotPending)) {
						nNbFileInVCS++;
					}
				} else if (nodes[i] instanceof PackageNode) {
					// Code does not support package yet
					nRet = IS_PACKAGE;
					break;
				}
            }
			
			// An empty selection would otherwise satisfy 0 == 0 below and report every file as on
			// the list, so it is marked unsupported.
			if ( nodes.length == 0) {
				nRet = IS_PACKAGE;
			}

            // Example: of three selected nodes, three accepted give ALL_FILES_ON_LIST, two give
            // NOT_ALL_FILES_ON_LIST, and none leaves NO_FILES_ON_LIST.
            if ( nRet != IS_PACKAGE && nNbFileInVCS == nodes.length ) {
                nRet = ALL_FILES_ON_LIST;
				return nRet;
            }
	
            // some, but not all, of the selected files are under P4
            if ( nRet != IS_PACKAGE && nNbFileInVCS != 0 && nNbFileInVCS < nodes.length) {
                nRet = NOT_ALL_FILES_ON_LIST;
				return nRet;
            }
        } else {
            nRet = NO_CONNECTION;
        }
        return nRet;
    }

	/**
	 * Standalone entry that shows an input dialog, prints the reply (null if cancelled) and ends
	 * the JVM.
	 */
	public static void main(String argv[]) {
      String reply = JOptionPane.showInputDialog(null,"Enter log name:","Database Troubles",JOptionPane.WARNING_MESSAGE);
      System.out.println("User entered: "+reply);
      System.exit(0);
	}

}
