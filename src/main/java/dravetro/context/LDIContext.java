/*
 * Holds the settings read from a properties file at construction and written back by save, and
 * resolves part names to loaded parts. A missing settings file leaves each setting at its default:
 * workspace ".", library "" and no author. getPart looks among the owner file's own parts, then in
 * a cache of library parts, then in four folders below the library folder, caching each part it
 * loads.
 */
package dravetro.context;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Properties;

import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * The settings kept in a properties file (workspace folder, LDraw library folder, default
 * author) and the lookup of parts by name.
 */
public class LDIContext {

	/**
	 * Searched in this order; the first two give official parts and the last two unofficial ones,
	 * as the index test in getPart decides.
	 */
	private static final String[] LIBRARY_FOLDERS = {"parts/", "p/", "unofficial/parts/", "unofficial/p/"};

	private final File file;
	private final Properties props = new Properties();
	private final HashMap<String,LDrawPart> library = new HashMap<String,LDrawPart>();

	public LDIContext(File ifile) {
		file = ifile;
		if(file.exists()) {
			try(Reader r = new FileReader(file)) {
				props.load(r);
			} catch(IOException e) {
				System.err.println("cannot read " + file + ": " + e);
			}
		}
	}

	public void save() throws IOException {
		try(Writer w = new FileWriter(file)) {
			props.store(w, "LDraw model checker settings");
		}
	}

	public String getWorkspace() {
		return props.getProperty("workspace", ".");
	}

	public void setWorkspace(String workspace) {
		props.setProperty("workspace", workspace);
	}

	public String getLibrary() {
		return props.getProperty("library", "");
	}

	public void setLibrary(String lib) {
		// Compared before storing, so only a real change of folder drops the cached parts.
		if(!lib.equals(getLibrary())) {
			library.clear();
		}
		props.setProperty("library", lib);
	}

	public String getDefaultAuthor() {
		String a = props.getProperty("author", "");
		// An empty or unset author is returned as null, which configContext turns back into an
		// empty field.
		return a.isEmpty() ? null : a;
	}

	public void setDefaultAuthor(String author) {
		props.setProperty("author", author);
	}

	/**
	 * Finds a part by name, first among the parts of owner's file, then in the library.
	 */
	public LDrawPart getPart(LDrawPart owner, String name, StringBuffer log) {
		// Backslashes become slashes and case is dropped, so "S\3001s01.dat" and "s/3001s01.dat"
		// give the same key, "s/3001s01.dat", for the sub-file match and for the cache.
		String key = name.replace('\\', '/').toLowerCase();
		if(owner != null) {
			// A sub-part searches its whole file through its parent, so sub-files can reference
			// each other as well as be referenced by the main part.
			LDrawPart main = (owner.parent != null) ? owner.parent : owner;
			for(LDrawPart p : main.withSubParts()) {
				if(p.givenFilename != null && p.givenFilename.replace('\\', '/').equalsIgnoreCase(key)) {
					return p;
				}
			}
		}
		LDrawPart res = library.get(key);
		// Runs only while nothing is found and a library folder is set; a cache hit skips it. For
		// the key "3001.dat" it tries parts/, p/, unofficial/parts/ and unofficial/p/ in turn. A
		// read error is printed and the next folder is tried.
		for(int i = 0; res == null && i < LIBRARY_FOLDERS.length && !getLibrary().isEmpty(); i++) {
			File f = new File(getLibrary(), LIBRARY_FOLDERS[i] + key);
			if(f.isFile()) {
				try {
					res = LDrawPart.load(f, (i < 2) ? LDrawPartOrigin.OFFICIAL : LDrawPartOrigin.UNOFFICIAL);
					library.put(key, res);
				} catch(IOException e) {
					System.err.println("cannot read " + f + ": " + e);
				}
			}
		}
		// Only failures are logged, and only when the caller passed a buffer; the checks pass
		// null.
		if(res == null && log != null) {
			log.append("cannot resolve " + name + "\n");
		}
		return res;
	}

}
