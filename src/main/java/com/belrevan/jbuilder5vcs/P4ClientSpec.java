package com.belrevan.jbuilder5vcs;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Project;
import com.borland.primetime.teamdev.vcs.VCSFileInfo;
import com.borland.primetime.vfs.Url;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class P4ClientSpec {

	public static final String KEY_CLIENT="Client";
	public static final String KEY_UPDATE="Update";
	public static final String KEY_ACCESS="Access";
	public static final String KEY_OWNER="Owner";
	public static final String KEY_HOST="Host";
	public static final String KEY_DESCRIPTION="Description";
	public static final String KEY_ROOT="Root";
	public static final String KEY_OPTIONS="Options";
	public static final String KEY_VIEW="View";
	public static final String KEY_FILES="Files";
	
	private String depot;
	private String client;
	private String update;
	private String access;
	private String owner;
	private String host;
	private String description;
	private String root;
	private String[] options;
	private String[] view;
	
	private Set _FileOnP4;
	private Set _FileOnPending;
	private Map _FileStatus;
	
	public Url _url;

	public P4ClientSpec()
	{	
		_FileOnP4=new HashSet();
		_FileOnPending=new HashSet();
		_FileStatus=new HashMap();
		_url=null;
	}
	
	public P4ClientSpec(String ClientSpec, String sListOfFile, String sListPending)
	{
		_FileOnP4=new HashSet();
		_FileOnPending=new HashSet();
		_FileStatus=new HashMap();
		initClass(ClientSpec, sListOfFile, sListPending);
		
	}
	
	/**
	 * @param depot
	 */
	public void setDepot(String depot)
	{
		this.depot=depot;
	}
	
	/**
	 * @return the depot prefix of the view (e.g. "//depot/"), or null if none
	 */
	public String getDepot()
	{
		String sDepot=this.depot;
		try
		{
			// With a view line such as "//depot/... //ws/..." this yields "//depot/", up to and
			// including the slash after the first segment.
			int nPosStart=sDepot.indexOf("//");
			int nPosEnd=sDepot.indexOf("/", nPosStart+2);
			if (nPosStart!=-1)
			{
				sDepot=sDepot.substring(nPosStart, nPosEnd+1);
			}
			else
				sDepot=null;
			return sDepot;
		}
		catch(Exception e)
		{
			sDepot=null;
			return sDepot;
		}
		finally
		{
			// This return in finally overrides the other returns and discards any exception, so a
			// null depot gives null.
			return sDepot;
		}
	}
	
	/**
	 * @param client
	 */
	public void setClient(String client)
	{
		this.client=client;
	}

	public String getClient()
	{
		return this.client;
	}

	/**
	 * @param update
	 */
	public void setUpdate(String update)
	{
		this.update=update;
	}

	public String getUpdate()
	{
		return this.update;
	}
	
	/**
	 * @param access
	 */
	public void setAccess(String access)
	{
		this.access=access;
	}

	public String getAccess()
	{
		return this.access;
	}

	/**
	 * @param owner
	 */
	public void setOwner(String owner)
	{
		this.owner=owner;
	}

	public String getOwner()
	{
		return this.owner;
	}

	/**
	 * @param host
	 */
	public void setHost(String host)
	{
		this.host=host;
	}

	public String getHost()
	{
		return this.host;
	}

	/**
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.description=description;
	}

	public String getDescription()
	{
		return this.description;
	}

	/**
	 * @param root
	 */
	public void setRoot(String root)
	{
		this.root=root;
	}

	/**
	 * @return the root with forward slashes
	 */
	public String getRoot()
	{
		String sRoot;
		// Backslashes are converted so root prefixes compare with the forward-slash paths in the
		// sets.
		sRoot=this.root.replace('\\', '/');
		return sRoot;
	}
	
	/**
	 * @param id
	 */
	public String getOptions(int id)
	{
		return this.options[id];
	}
	
	/**
	 * @param options
	 * @param id
	 */
	public void setOptions(String options, int id)
	{
		this.options[id]=options;
	}

	/**
	 * @param sFile full path of the file, starting with the root
	 * @param nDepotPending (0=file on pending, 1=file on Depot, 2=test both)
	 *  
	 */
	public boolean isUnderVCS(String sFile, int nDepotPending)
	{
		/*
		 * test if this file is on repositories
		 * 
		 */
		boolean bRet=false;
		String sRoot=this.getRoot();
		String sDepot=this.getDepot();
		String sFileOnPending="";

		// Pending entries are depot paths, so the local path is rewritten as depot plus the part
		// after the root and its separator, e.g. root "C:/ws", file "C:/ws/src/A.java", depot
		// "//depot/" gives "//depot/src/A.java". It is needed for the pending test of 0 and 2.
		if (nDepotPending!=Actions.ON_DEPOT_LIST)
			sFileOnPending=new StringBuffer().append(sDepot).append(sFile.substring(sRoot.length()+1).replace('\\', '/')).toString();
		
		if (nDepotPending==Actions.ON_PENDING_LIST) // test for file on pending
		{
			if (this._FileOnPending!=null)
				bRet=this._FileOnPending.contains(sFileOnPending); // files on pending
		}
		else if (nDepotPending==Actions.ON_DEPOT_LIST) // test for file on depot
		{
			if (this._FileOnP4!=null)
				bRet=this._FileOnP4.contains(sFile.toLowerCase().replace('\\', '/')); // files on repository P4
		}
		else if (nDepotPending==Actions.ON_DEP_OR_PEN_LIST) // test for file on both
		{
			if (this._FileOnP4!=null)
				bRet=this._FileOnP4.contains(sFile.toLowerCase().replace('\\', '/')); // files on repository P4
			if ((!bRet)&(this._FileOnPending!=null))
			{
				bRet=this._FileOnPending.contains(sFileOnPending); // files on pending
			}
		}

		return bRet;
	}
	
	/**
	 * parse the project to find all source path, and test all files under VCS
	 * 
	 * @param project
	 * @return map of directory VCSFileInfo to the list of its files' VCSFileInfo
	 */
	public Map getStatus(Project project) 
	{
		// The map is rebuilt on every call, so results from an earlier project do not persist.
		this._FileStatus = new HashMap();	
		
		try 
		{
			JBProject jbProject=(JBProject)project;
			Url SourcePath[]=jbProject.getPaths().getSourcePath();
			Url ProjectPath=jbProject.getProjectPath();
			
			Url PathOnProject[]=new Url[SourcePath.length+1];
			
			System.arraycopy(SourcePath, 0, PathOnProject, 0, SourcePath.length);
			// The project path is scanned after all source paths.
			PathOnProject[PathOnProject.length-1]=ProjectPath;
			
			for (int i=0; i < PathOnProject.length; i++)
			{
				System.out.println(new StringBuffer().append("*********** P4ClientSpec:getStatus:PathOnProject[").append(i).append("] = ").append(PathOnProject[i].getFile()).append(" ***********"));
				this.setFileStatus(PathOnProject[i].getFileObject());
			}
			
			System.out.println("**********************");
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			System.out.println("****** RESUME ********");
			System.out.println("size of FileStatus = "+this._FileStatus.size());
			
			// HashMap keys and values iterate in matching order while the map is not modified,
			// which pairs each directory with its list here.
			Iterator it1 = this._FileStatus.keySet().iterator();
			Collection valueCol = this._FileStatus.values();
			Iterator it2 = valueCol.iterator();
			
			while (it2.hasNext()) 
			{
				System.out.println(new StringBuffer().append("elements[").append(it1.next().toString()).append(" = "));
				
				List list = (List) it2.next();
				
				Iterator it = list.iterator();
				while (it.hasNext())
				{					
					System.out.println( new StringBuffer("\t").append(it.next().toString()));	
				}
				System.out.println("\n");	
			}
			System.out.println("****** RESUME ********");
			// Returned from finally, so the caller gets whatever was collected even if the scan
			// failed.
			return this._FileStatus;
		}
	}
	
	/**
	 * @param directory
	 */
	private void setFileStatus(File directory) 	
	{
		VCSFileInfo dirVCSInfo = null;
		List list = null;
		
		try 
		{
			JBProject prj = (JBProject)Browser.getActiveBrowser().getActiveProject();
			Url bakPath= prj.getPaths().getBakPath();   
			Url outPath= prj.getPaths().getOutPath();   
			
	    	boolean bOnProject=true; // searching of file under VCS (view pending) on this project
	    	
	    	String FileNameP4;
	
	        /*
	         * parse the directory and sub directory
	         * 
	         */
	        File[] items  = directory.listFiles();
	        Url parentUrl=null;
	    	for(int i = 0, len = items.length; i < len; i++) 
	    	{
	    		System.out.print(new StringBuffer().append("P4ClientSpec:setFileStatus:File[").append(i).append("] = ").append(items[i]));
	    		
	    		if ( items[i].isDirectory()) 
	            {
	     
	        		System.out.print(" Is a directory\n");
	    			// Subdirectories are walked before this directory's remaining files are
	    			// processed.
	    			setFileStatus(items[i]);
	            }
	            else
	            {
	            	FileNameP4=items[i].getCanonicalPath();
	            	parentUrl=new Url(items[i]).getParent();
	            	System.out.print(new StringBuffer(" Is a file and parent = ").append(parentUrl.getFile()).append("\n"));
	            	Url fileUrl=new Url(items[i]);
	            
	            	// A new key object is built for every file, so files of one directory share a
	            	// list only through VCSFileInfo equality.
	            	dirVCSInfo = new VCSFileInfo(parentUrl, new RevisionStatus(RevisionStatus.STATUS_ON_DEPOT));
	        		list=(List)_FileStatus.get(dirVCSInfo);
	        		
	        		// The directory entry is created before the filter below, so a directory whose
	        		// files are all skipped still appears with an empty list.
	        		if (list== null)
	        		{
	        			list = new ArrayList();
	        			_FileStatus.put(dirVCSInfo, list);
	        		}
	        		
	    			bOnProject=true;
	    			// Files under the backup or output paths, editor backups ending in "~" and
	    			// "jpx.local" files are left out of the lists.
	    			if ((!bakPath.isChild(parentUrl))&&
			    			(!outPath.isChild(parentUrl))&&
			    			(!items[i].getName().endsWith("~"))&&
			    			(!items[i].getName().endsWith("jpx.local")))
	    			{
	    				// Files on neither the depot nor pending get status 0, files on the depot
	    				// but not pending get 2, and pending files get 1.
	    				if ((bOnProject)&&(!this.isUnderVCS(FileNameP4, Actions.ON_DEP_OR_PEN_LIST)))
		    			{
		    				list.add(new VCSFileInfo(fileUrl, new RevisionStatus(RevisionStatus.STATUS_NEW)));
		    			}
		    			else if ((bOnProject)&&(!this.isUnderVCS(FileNameP4, Actions.ON_PENDING_LIST)))
		    			{
		    				list.add(new VCSFileInfo(fileUrl, new RevisionStatus(RevisionStatus.STATUS_ON_DEPOT)));
		    			}
		    			else if (bOnProject)
		    			{
		    				list.add(new VCSFileInfo(fileUrl, new RevisionStatus(RevisionStatus.STATUS_ON_WORKSPACE)));
		    			}	            	
	    			}
	            }
	    	}
	    	
	   		// The list is stored under this directory's own key, whatever item came last.
	   		dirVCSInfo = new VCSFileInfo(new Url(directory), new RevisionStatus(RevisionStatus.STATUS_ON_DEPOT));
	    	if (list!=null)
	    		_FileStatus.put(dirVCSInfo, list);
		}
		catch(Exception ex) 
		{
		    ex.printStackTrace();
		}

	}

	/**
	 * find the key string in text and return the key value
	 * 
	 * @param text
	 * @param strKey
	 * @return the key value, or null if not found
	 */
	private String searchKeyStr(String text, String strKey)
	{
		try
		{
			int posX1=0;
			int posX2=0;
			int posX3=0;
			
			
			// The value runs from the first tab after "Key:" to the next newline, so only one line
			// is read, e.g. "Root:\tC:\ws\n" gives "C:\ws".
			posX1=text.indexOf(new StringBuffer(strKey).append(":").toString());
			if (posX1==-1)
				return null;
			posX2=text.indexOf("\t", posX1); 
			posX3=text.indexOf("\n", posX2); 
			
			return text.substring(posX2+1, posX3);
		}
		catch(Exception e)
		/*
		 * null return  in exception case
		 * key or tab or linefeed not found
		 * 
		 */
		{
			return null;
		}
		
		
	}

	/**
	 * @param sListOfFile list of files
	 * 
	 * extract all files available on the repository
	 */
	private Set setFiles(String sListOfFile)
	{
		try
		{
			int posX1=0;
			int posX2=0;
			
			Set col = new HashSet();
	
			do
			{
				// Each entry is taken from after the " - " separating the depot and local paths up to
				// the end of that line, then lowercased with forward slashes to match isUnderVCS.
				posX1=sListOfFile.indexOf(" - ", posX1);
				posX2=sListOfFile.indexOf("\n", posX1);
				posX1+=3;
				col.add(sListOfFile.substring(posX1, posX2).toLowerCase().replace('\\', '/'));
			}
			while((posX1=sListOfFile.indexOf(" - ", posX2))!=-1);
	
			return col;
		}
		catch(Exception e)
		/*
		 * null return  in exception case
		 * key or tab or linefeed not found
		 * 
		 */
		{
			// A null set is tolerated because isUnderVCS checks for null before each lookup.
			return null;
		}
	}

	/**
	 * @param sFileToAdd files to add
	 * 
	 * add files to the list of files on the repository
	 */
	public void addFileOnDepot(StringBuffer sFileToAdd)
	{
		String sInput=sFileToAdd.toString();
		String sFile, sDepotRelative;
		// Tokens are split as P4Cmd.split does it, so a path holding a space comes quoted.
		String[] sFiles=P4Cmd.split(sInput);
		if (_FileOnP4==null)
			_FileOnP4=new HashSet();
		for (int i=0;i<sFiles.length;i++)		
		{
			sFile=sFiles[i].trim().toLowerCase();
			// Tokens are depot paths: the depot prefix is replaced by the root and the whole path
			// lowercased as setFiles stores it, e.g. "//depot/src/a.java" with root "C:/ws" gives
			// "c:/ws/src/a.java".
			sDepotRelative=sFile.substring(this.getDepot().length());
			sFile=new StringBuffer(this.getRoot()).append("/").append(sDepotRelative).toString().toLowerCase();
			_FileOnP4.add(sFile);
		}
	}
	
	/**
	 * @param sListOfFile list of pending files
	 * 
	 * extract all files opened on the repository
	 */
	private Set setFilesPending(String sListOfFile)
	{
		try
		{
			int posX1=0;
			int posX2=0;
			int posX3=0;
			Set col = new HashSet();
			
			// Entries are read only after the "Files:" key, each from "//" up to the following
			// tab.
			posX1=sListOfFile.indexOf(new StringBuffer(KEY_FILES).append(":").toString());
			posX2=sListOfFile.indexOf("//", posX1);
	
			do
			{
				posX3=sListOfFile.indexOf("\t", posX2);
				col.add(sListOfFile.substring(posX2, posX3));
				posX2=sListOfFile.indexOf("//",posX3);
			}
			while(posX2!=-1);
	
			return col;
		}
		catch(Exception e)
		/*
		 * null return  in exception case
		 * key or tab or linefeed not found
		 * 
		 */
		{
			return null;
		}
	}

	/**
	 * @param sFileToAdd files to add
	 * 
	 * add files to the list of files opened on the repository
	 */
	public void addFileOnPending(StringBuffer sFileToAdd)
	{
		String sInput=sFileToAdd.toString();
		
		String[] sFiles=P4Cmd.split(sInput);
		
		if (_FileOnPending==null)
			_FileOnPending=new HashSet();
		
		for (int i=0;i<sFiles.length;i++)		
			_FileOnPending.add(sFiles[i]);
		
	}

	/**
	 * @param sFileToRemove files to remove
	 * 
	 * remove files from the list of files opened on the repository
	 */
	public void removeFileFromPending(StringBuffer sFileToRemove)
	{
		String sInput=sFileToRemove.toString();
		String[] sFiles=P4Cmd.split(sInput);
		
		if (_FileOnPending==null)
			_FileOnPending=new HashSet();
		
		for (int i=0;i<sFiles.length;i++)		
			_FileOnPending.remove(sFiles[i]);
		
	}

	/**
	 * 
	 * @param ClientSpec mandatory
	 * @param sListOfFile mandatory
	 * @param sListPending mandatory
	 */
	public void refresh(String ClientSpec, String sListOfFile, String sListPending)
	{
		initClass(ClientSpec, sListOfFile, sListPending);
	}
	
	/**
	 * 
	 * @param ClientSpec mandatory
	 * @param sListOfFile mandatory
	 * @param sListPending mandatory
	 */
	private void initClass(String ClientSpec, String sListOfFile, String sListPending)
	{
		// The View value is stored as the depot; getDepot later cuts it down to the "//name/"
		// prefix.
		depot=searchKeyStr(ClientSpec, KEY_VIEW); // depot
		client=searchKeyStr(ClientSpec, KEY_CLIENT); // clientSpec
		update=searchKeyStr(ClientSpec, KEY_UPDATE);
		access=searchKeyStr(ClientSpec, KEY_ACCESS);
		owner=searchKeyStr(ClientSpec, KEY_OWNER);
		host=searchKeyStr(ClientSpec, KEY_HOST);
		description=searchKeyStr(ClientSpec, KEY_DESCRIPTION);
		root=searchKeyStr(ClientSpec, KEY_ROOT);
		_FileOnP4=this.setFiles(sListOfFile);
		_FileOnPending=this.setFilesPending(sListPending);
	}
	
	/**
	 * @param argv
	 */
	public static void main(String[] argv)
	{

	}
}
