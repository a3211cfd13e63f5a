package dravetro.data;

import java.io.File;
import java.io.IOException;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * The value of a tree item: a folder, a model file or a sub-part of a model file.
 */
public class LDIData {

	/** the folder or model file, null for a sub-part */
	public final File file;
	/** the sub-part, null for a folder or file */
	public final LDrawPart sub;
	private LDrawPart part;

	public LDIData(File ifile) {
		file = ifile;
		sub = null;
	}

	public LDIData(LDrawPart isub) {
		file = null;
		sub = isub;
	}

	/**
	 * @return the part, read once from a model file; null for a folder or an unreadable file
	 */
	public LDrawPart getPart(LDIContext ctx) {
		if(sub != null) {
			return sub;
		}
		if(part == null && file.isFile()) {
			try {
				part = LDrawPart.load(file, LDrawPartOrigin.SELF);
			} catch(IOException e) {
				System.err.println("cannot read " + file + ": " + e);
			}
		}
		return part;
	}

	@Override
	public String toString() {
		return (sub != null) ? sub.getBestFilename() : file.getName();
	}

}
