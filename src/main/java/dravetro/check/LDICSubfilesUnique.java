/*
 * Reports as an error each part of the file whose given filename, ignoring case, was already used
 * by an earlier part in withSubParts order. The getters return what the constructor stored.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

/**
 * Checks that no two parts of the file share a given filename, in any case.
 */
public class LDICSubfilesUnique extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICSubfilesUnique(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		HashSet<String> names = new HashSet<String>();
		for(LDrawPart p : part.withSubParts()) {
			// add returns false on a repeat, so "a.dat", "A.DAT", "a.dat" give two report lines,
			// one per repeat after the first. Parts without a given filename are skipped.
			if(p.givenFilename != null && !names.add(p.givenFilename.toLowerCase())) {
				lrsb.append("filename " + p.givenFilename + " is used more than once\n");
				resState = LDICheckState.ERROR;
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all filenames are unique\n";
		} else {
			resShort = "error: at least one filename is used more than once\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Unique",
					"Rename or remove the sub-files with repeated names"));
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

}
