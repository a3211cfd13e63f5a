/*
 * Checks that the file name ends in .mpd and that the main model of a .mpd has a FILE line. The
 * name checked is the loaded filename, else the given filename, else an empty string. A name
 * without .mpd gives a HINT with a rename hint, raised to ERROR when there is a given name or
 * there are sub-parts. A .mpd whose main model has no given filename gives a WARN and a fix that
 * inserts a FILE attribute via LDrawEdit.addGivenFilename.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

public class LDICIsMpd extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICIsMpd(LDIContext ctx, final LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();

		// prefer the filename the part was loaded from
		String chkFilename;
		if(part.loadedFromFilename != null) {
			chkFilename = part.loadedFromFilename;
		} else {
			// An empty name never ends in .mpd, so a part with no names takes the hint branch.
			chkFilename = (part.givenFilename == null) ? "" : part.givenFilename;
		}

		solver = new ArrayList<LDICheckSolve>();

		// The ending test ignores case, so ".MPD" passes.
		if(!chkFilename.toLowerCase().endsWith(".mpd")) {
			resState = LDICheckState.HINT;
			lrsb.append("filename does not end with .mpd, which is very unlikely"
					+ " for OMR files\n");
			solver.add(new LDICheckSolveHint("Rename file",
					"Please rename the file to have .mpd ending"));

			if(part.givenFilename != null ||
					(part.subParts != null && part.subParts.size() > 0)) {
				resState = LDICheckState.ERROR;
				resShort = "error: file contains sub-parts, but filename "
						+ "does not end with .mpd\n";
				lrsb.append("file has sub-parts but filename does not end "
						+ "with .mpd\n");
			} else {
				resShort = " hint: filename does not end with .mpd\n";
			}

		} else {
			if(part.givenFilename == null) {
				resState = LDICheckState.WARN;
				resShort = " warn: main model has no FILE line\n";
				lrsb.append("filename ends with .mpd, but main model header "
						+ "has no FILE attribute\n");
				solver.add(new LDICheckSolveFix("Insert FILE",
						"Insert FILE attribute in header", false) {
					@Override
					public int fix() {
						// The target name is worked out when the fix runs, from givenName or, if
						// that is empty, the leaf of the checked filename.
						String targetname = part.givenName;
						if(targetname == null || targetname.length() == 0) {
							targetname = getLeafFilename(chkFilename);
						}
						// remove any .extension
						int lastDot = targetname.lastIndexOf('.');
						// An extension is only dropped if the dot is not first and at most three
						// characters follow it: "Office.mpd" gives "Office.ldr", "v1.2beta" gives
						// "v1.2beta.ldr", and ".mpd" gives ".mpd.ldr".
						if(lastDot > 0 && lastDot >= targetname.length() - 4) {
							targetname = targetname.substring(0, lastDot);
						}
						targetname += ".ldr";
						return LDrawEdit.addGivenFilename(part, targetname);
					}
				});
			} else {
				resShort = "  ok : file is .mpd\n";
			}
		}
		// An empty list becomes null, so callers see null when nothing is offered.
		if(solver.size() == 0) {
			solver = null;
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

	private String getLeafFilename(String filename) {
		int lastSlash = filename.replace('\\', '/').lastIndexOf('/');
		if(lastSlash < 0) {
			return filename;
		}
		return filename.substring(lastSlash+1);
	}

}
