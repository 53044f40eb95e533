package jApp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Describes one file type: its extension, optional MIME type, optional handler class and flags.
 */
public class FileType
{

	/** File extension, must start with "." */
	private String m_FileExtension;

	/** Default MIME type.  Can be null, if no MIME type is specified */
	private String m_MimeType;

	/** Class handling the document or null, if no specific class handles this file type */
	private Class m_HandlerClass;

	/** Bit flags: 1 readable, 2 writeable, 4 native */
	private int m_Flags;

	/** Short description of the file type */
	private String m_Desctiption;

	public String getDescription(){ return m_Desctiption; }
	public String getMimeType(){ return m_MimeType; }
	public int getFlags(){ return m_Flags; }
	public Class getHandler(){ return m_HandlerClass; }

	
	/**
	 * A missing dot is added, so "txt" becomes ".txt". A null extension throws
	 * NullPointerException.
	 */
	public FileType(  String extension
					, Class handler
					, int flags
					, String perceivedName
					, String mimeType)
	{
		// Must start with .
		if(!extension.startsWith(".")) extension= "."+extension;
		m_FileExtension= extension;
		m_MimeType= mimeType;
		m_HandlerClass= handler;
		m_Flags= flags;
		m_Desctiption= perceivedName;
	}

	public boolean isNative(){
		if((m_Flags & 4)!=0) return true;
		return false;
	}

	public boolean canRead(){
		if((m_Flags & 1)!=0) return true;
		return false;
	}

	public boolean canWrite(){
		if((m_Flags & 2)!=0) return true;
		return false;
	}

	public String getExtension(){ return m_FileExtension; }

	/**
	 * Directories are always accepted so the chooser can navigate. Other files match by
	 * case-sensitive suffix, and the description reads like "*.txt".
	 */
	public FileFilter getFileFilter(){
		return new FileFilter(){

			FileType m_FilterFileType= FileType.this;

			public String getDescription(){
				return "*" + m_FileExtension;
			}

			public boolean accept(File file){
				if(file.isDirectory()) return true;
				String name= file.getName();
				return name.endsWith(m_FileExtension);
			}
		};
	}

}
