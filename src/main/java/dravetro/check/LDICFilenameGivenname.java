/*
 * Compares each file's Name header line with the filename it should match. A part with no
 * loadedFromFilename is marked IGN and left unchecked. A multi-file part (a given name, sub-parts
 * or a .mpd ending) has each file's givenFilename checked against its own Name line. A single
 * plain file is checked against the leaf of its loaded path instead. check and getName both set
 * ERROR on their own, and any error offers a fix that calls LDrawEdit.syncName.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICFilenameGivenname extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICFilenameGivenname(LDIContext ctx, final LDrawPart part) {
		String cmp = part.loadedFromFilename;

		StringBuffer lrsb = new StringBuffer();

		// check main filename
		if(cmp == null) {
			// The early return leaves solver null, so this check offers no fix.
			resState = LDICheckState.IGN;
			resShort = " ign : part is not loaded from file, "
					+ "therefore filename is not checked\n";
			resLong = "";
			return;
		}
		// If the main file has a given name, sub-parts or an .mpd ending,
		// check the given filenames; otherwise compare with the loaded filename
		if(part.givenFilename != null || part.subParts != null ||
				cmp.endsWith(".mpd")) {
			// givenFilename may still be null here, for example for a .mpd without a FILE line,
			// and check then reports a missing filename.
			check(part.givenFilename, part, lrsb);
			// check also all sub-parts
			if(part.subParts != null) {
				for(LDrawPart sb : part.subParts) {
					check(sb.givenFilename, sb, lrsb);
				}
			}
		} else {
			// A single plain file is compared with the leaf name of loadedFromFilename.
			check(LDrawPart.getLeafFilename(cmp), part, lrsb);
		}

		if(resState == LDICheckState.OK) {
			resShort = "  ok : all files have a valid name line\n";
		} else {
			resShort = "error: at least one (sub)file name does not match "
					+ "the corresponding filename\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveFix("Names",
					"Sync names with filenames", true) {
				@Override
				public int fix() {
					return LDrawEdit.syncName(part, true);
				}
			});
		}
		resLong = lrsb.toString();
	}

	@Override
	public LDICheckState getState() {
		return resState;
	}

	@Override
	public String getShortResult() {
		return resShort;
	}

	@Override
	public String getLongResult() {
		return resLong;
	}

	@Override
	public List<LDICheckSolve> getSolver() {
		return solver;
	}

	/**
	 * getName runs first so that its messages come before these, and a missing filename and a
	 * missing name line are both reported before returning.
	 */
	private void check(String filename, LDrawPart part, StringBuffer lrsb) {
		String name = getName(part, lrsb);
		if(filename == null) {
			resState = LDICheckState.ERROR;
			lrsb.append("missing filename for "+part.givenFilename+"\n");
		}
		if(name == null) {
			resState = LDICheckState.ERROR;
			lrsb.append("missing name line for "+part.givenFilename+"\n");
		}
		if(filename == null || name == null) {
			return;
		}
		// The comparison is case-sensitive, so "Door.ldr" against "door.ldr" is an error.
		if(filename.equals(name)) {
			return;
		}
		resState = LDICheckState.ERROR;
		lrsb.append("name \""+name+"\" should match filename \""+filename+
				"\" for "+part.givenFilename+"\n");
	}

	private String getName(LDrawPart part, StringBuffer lrsb) {
		List<LDrawLine> lines = part.headers;
		int count = 0;
		String res = null;
		for(LDrawLine l : lines) {
			String lcl = l.source.toLowerCase();
			if(lcl.startsWith("0 name: ")) {
				// The offset 8 is the length of "0 name: ", so the name keeps its original case;
				// "0 Name: foo.ldr" gives "foo.ldr".
				res = l.source.substring(8);
				count++;
			}
		}
		// Zero or several Name lines both give ERROR and null, so check only reports the missing
		// name.
		if(count == 1) {
			return res;
		} else if(count == 0) {
			lrsb.append("item has no Name field\n");
		} else {
			lrsb.append("item has multiple Name fields\n");
		}
		resState = LDICheckState.ERROR;
		return null;
	}

}
