/*
 * Resolves stored file references to File objects under root directories configured per repository
 * kind. There is a primary map and an optional backup map, both keyed by the repository's key. The
 * finder methods build the primary path first and fall back to the backup path only when the
 * primary file does not exist. Both maps must be set through the setters before any lookup,
 * because every builder calls get on them directly.
 */
package at.cdes.bo.file;

import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class FileFinder implements Serializable {
    
	static final long serialVersionUID = 1L;

    /**
     * Repository key to primary root directory; a kind without an entry makes the buildFile
     * methods throw FileHandleException.
     */
    private Map<String, File> fileRepositoryToPath;
	/**
	 * Repository key to backup root directory; a kind without an entry simply means no fallback
	 * exists for it.
	 */
	private Map<String, File> backupRepositoryToPath;	

    public void setFileRepositoryToPath(Map<String, File> fileRepositoryToPath) {
        this.fileRepositoryToPath = fileRepositoryToPath;
    }
    
    public void setBackupRepositoryToPath(Map<String, File> backupRepositoryToPath) {
        this.backupRepositoryToPath = backupRepositoryToPath;
    }
    
    /**
     * If no backup root is configured, the error names the primary path; if one exists but the
     * file is also missing there, the error names the backup path instead.
     */
    public File findFile(String fileName, CDESFileRepository kind) throws FileHandleException {
    	File file = buildFile(fileName, kind);
    	if (file.exists()) {
    		return file;
    	}
    	File bf = buildBackupFile(fileName, kind);
    	if (bf == null) {
    		throw new FileHandleException("The file with the path " + file.getAbsolutePath() + " was not found");
    	}
    	file = bf;
    	if (file.exists()) {
    		return file;
    	}
    	throw new FileHandleException("The file with the path " + file.getAbsolutePath() + " was not found");
    }
    
    public File findFile(CDESDataFile df) throws FileHandleException {
    	File file = buildFile(df);
    	if (file.exists()) {
    		return file;
    	}
    	File bf = buildBackupFile(df);
    	if (bf == null) {
    		throw new FileHandleException("The file with the path " + file.getAbsolutePath() + " was not found");
    	}
    	file = bf;
    	if (file.exists()) {
    		return file;
    	}
    	throw new FileHandleException("The file with the path " + file.getAbsolutePath() + " was not found");
    }
    
    /**
     * Stored names may use Windows separators; for example "plans\\a.pdf" becomes "plans/a.pdf" on
     * Unix before it is resolved under the repository root.
     */
    public File buildFile(String fileName, CDESFileRepository kind) throws FileHandleException {
    	if(fileRepositoryToPath.get(kind.getKey()) == null){
        	throw new FileHandleException("The filepath according to kind was not found. kind = " + kind);	
    	}   	
    	//convert backslashes to the platform separator
    	fileName = fileName.replace("\\", File.separator);    	
    	return new File(fileRepositoryToPath.get(kind.getKey()), fileName);    	
    }

    public String getAbsoluteRepositoryFilepath(CDESFileRepository kind) {
    	return fileRepositoryToPath.get(kind.getKey()).getAbsolutePath();	
    }
    
    public File buildFile(CDESDataFile df) throws FileHandleException {
    	if(fileRepositoryToPath.get(df.getRepository().getKey()) == null){
        	throw new FileHandleException("The filepath according to kind was not found. kind = " + df.getRepository());	
    	}
    	//convert backslashes to the platform separator
        String subPath = df.getPath().replace("\\", File.separator);
		return new File(fileRepositoryToPath.get(df.getRepository().getKey()), subPath);    	
    }

    /**
     * Unlike buildFile, a missing root yields null instead of an exception, which findFile treats
     * as "no fallback".
     */
    public File buildBackupFile(String fileName, CDESFileRepository kind) {
    	if(backupRepositoryToPath.get(kind.getKey()) == null){
    		return null;	
    	}
    	//convert backslashes to the platform separator
    	fileName = fileName.replace("\\", File.separator);    	
    	return new File(backupRepositoryToPath.get(kind.getKey()), fileName);
    }

    public File buildBackupFile(CDESDataFile df) {
    	if(backupRepositoryToPath.get(df.getRepository().getKey()) == null){
    		return null;	
    	}
        String subPath = df.getPath().replace("\\", File.separator);
        return new File(backupRepositoryToPath.get(df.getRepository().getKey()), subPath);    	
    }
    
    /**
     * Joins the repository kind's prefix and the file name with a colon, so equal file names in
     * different repositories stay distinct.
     */
    public String makeUniqueName(String fileName, CDESFileRepository kind){
         return kind.toPrefix() + ":" + fileName;
    }
}
