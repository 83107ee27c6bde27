/*
 * Locates input and resource files and wraps them as ANTLR v3 or v4 character streams. The
 * index-name constants are opened from the classpath relative to this class. Included files go
 * through resolveFileName, which adds .idx if it is missing, then tries the file system (the name
 * as given, then under the working directory) and then the classpath. A read failure while
 * building a stream prints the error and exits the process.
 */
package fenmedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CharStream;

public class FileLocations{
    /**
     * With an empty prefix, names are resolved relative to this class's package. For example,
     * "AR/patterns.idx" becomes fenmedex/AR/patterns.idx on the classpath.
     */
    public static final String prefix = "";
    public static final String transfoPatternsFile = "compiler/patterns.idx";
    public static final String monotonicityFile = "functions/monotonicity/monotonicity.idx";
    public static final String valguardingFile = "functions/monotonicity/valguarding.idx";
    public static final String simplifPatternsFile = "AR/patterns.idx";
    public static final String booleanFuncFile = "functions/boolrewrite/boolfunctions.idx";
    public static final String check2satis = "functions/check2prop/check2satis.idx";
    public static final String check2prop = "functions/check2prop/check2prop.idx";
    public static final String support = "functions/check2prop/support.idx";

    
    /**
     * Class.getResourceAsStream gives null when no such resource exists.
     */
    public static InputStream getInputStream(String fname){
	return FileLocations.class.getResourceAsStream(prefix+fname);
    }
    
    private static InputStream getInputStreamWithSearch(String fname, String wd){
	URL url = resolveFileName(fname,wd);
	// For a jar URL, the part after ! is the absolute entry path. For example,
	// jar:file:/lib.jar!/inc/a.idx yields /inc/a.idx, which is then read from the classpath. A
	// file URL is opened as a file system path.
	if(url.getProtocol().equals("jar")){	    
	    String name = url.getPath().split("!")[1];
	    return FileLocations.class.getResourceAsStream(name);	    
	}
	try{
	    return new FileInputStream(URI.create(url.toString()).getPath());	    
	}
	catch(FileNotFoundException e){
	    e.printStackTrace();
	    return null;
	}

    } 

    
    public static CharStream getCharStream(String fname){
	return getCharStream(getInputStream(fname),fname);
    }
    public static CharStream getCharStreamWithSearch(String fname, String wd){
	return getCharStream(getInputStreamWithSearch(fname,wd),resolveFileName(fname,wd).toString());
    }
    
    /**
     * The name set on the stream is the source name ANTLR reports. On an IOException the process
     * exits with status 1, so the return after exit is never reached.
     */
    public static CharStream getCharStream(InputStream is, String sname){
	try{
	    ANTLRInputStream input
		= new ANTLRInputStream(is);
	    input.name = sname;
	    return input;
	}catch(IOException e){
	    e.printStackTrace();
	    System.exit(1);
	    return null;
	}

    }
    
    public static org.antlr.v4.runtime.CharStream getCharStreamWithSearchv4(String fname, String wd){
	return getCharStreamv4(getInputStreamWithSearch(fname,wd),resolveFileName(fname,wd).toString());
    }    
    public static org.antlr.v4.runtime.CharStream getCharStreamv4(String fname){
	return getCharStreamv4(getInputStream(fname),fname);
    }
    
    private static org.antlr.v4.runtime.CharStream getCharStreamv4(InputStream is, String sname){
	try{
	    org.antlr.v4.runtime.ANTLRInputStream input
		= new org.antlr.v4.runtime.ANTLRInputStream(is);
	    input.name = sname;
	    return input;
	}catch(IOException e){
	    e.printStackTrace();
	    System.exit(1);
	    return null;
	}

    }

    /**
     * Returns the directory part of the resource path, for example /inc from /inc/a.idx, or null
     * when the path has no slash.
     */
    public static String getPrefix(URL url){
	String name = url.getPath();
	if(url.getProtocol().equals("jar")){	    
	    name = name.split("!")[1];
	}
	else name = URI.create(url.toString()).getPath();
	int i = name.lastIndexOf("/");
	if(i>=0)
	    return name.substring(0,i);
	else
	    return null;
    }

    /// Methods to handle inclusion of external files
    public static URL resolveFileName(String fname, String wd){
	return resolveFileName(fname,wd,".idx");
    }
    /**
     * Example: fname lib/sets with wd models becomes lib/sets.idx. It is tried as a file, then as
     * models/lib/sets.idx, then on the classpath.
     */
    public static URL resolveFileName(String fname, String wd, String suffix){
	URL res;
	if(!fname.endsWith(suffix)) fname+=suffix;
	if((res=resolveFileNameInFS(fname,wd)) != null) return res; 
	if((res=resolveFileNameInJar(fname,wd)) != null) return res;
	return null;
    }
    private static URL resolveFileNameInFS(String fname, String wd){
	File f = new File(fname);
	if(!f.exists()){
	    if(wd==null) return null;
	    if(!wd.endsWith("/")) wd+="/";
	    f = new File(wd+fname);
	    if(!f.exists()) return null;
	}
	try{return f.toURI().toURL();}
	catch(Exception e){
	    e.printStackTrace();
	    return null;
	}
    }
    
    private static URL resolveFileNameInJar(String fname, String wd){
	// A leading slash makes Class.getResource search from the classpath root. The wd fallback gets
	// no slash added, so a relative wd is resolved against this class's package.
	URL f = FileLocations.class.getResource((fname.startsWith("/")? "" : "/") + fname);
	if(f==null){
	    if(wd==null) return null;
	    if(!wd.endsWith("/")) wd+="/";
	    f = FileLocations.class.getResource(wd+fname);
	    if(f==null) return null;
	}
	return f;
    }
    
}
