/*
 * Warns about each sub-file that the main part does not reach. An LDIWorker walk from the main
 * part follows references into the file's own sub-files and collects each one in used. Afterwards
 * each entry of subParts missing from used is reported. A sub-file referenced only by another
 * unused sub-file is reported too, since the walk starts at the main part alone.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Warns about sub-files that the main part does not use, directly or through other sub-files.
 */
public class LDICSubfilesUsed extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICSubfilesUsed(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		HashSet<LDrawPart> used = new HashSet<LDrawPart>();
		new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				LDrawPart res = ctx.getPart(ref.owner, partName, null);
				// add returns false for a sub-file already seen, which stops a second walk of it
				// and ends cycles of sub-files that reference each other. Library parts and
				// unresolved names are not followed.
				if(res != null && res.origin == LDrawPartOrigin.SELF && used.add(res)) {
					return res;
				}
				return null;
			}
		}.work(part, false);
		if(part.subParts != null) {
			for(LDrawPart sb : part.subParts) {
				if(!used.contains(sb)) {
					lrsb.append("sub-file " + sb.givenFilename + " is not used\n");
					resState = LDICheckState.WARN;
				}
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all sub-files are used\n";
		} else {
			resShort = " warn: at least one sub-file is not used\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Unused",
					"Remove the unused sub-files or reference them"));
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
