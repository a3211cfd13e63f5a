/*
 * Warns when a part of the file has a given filename that the library also holds. The constructor
 * checks each part from withSubParts and the getters return what it stored. The state becomes WARN
 * on the first collision, and the long result lists every one.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

/**
 * Warns about parts of the file whose given filename is also a part of the LDraw library.
 */
public class LDICCollidingParts extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICCollidingParts(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		for(LDrawPart p : part.withSubParts()) {
			// With a null owner, getPart skips the file's own parts and searches only the library,
			// so a sub-file named "3001.dat" collides when the library holds parts/3001.dat. Parts
			// without a given filename are skipped.
			if(p.givenFilename != null && ctx.getPart(null, p.givenFilename, null) != null) {
				lrsb.append("filename " + p.givenFilename + " is also a library part\n");
				resState = LDICheckState.WARN;
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : no filename collides with a library part\n";
		} else {
			resShort = " warn: at least one filename collides with a library part\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Colliding",
					"Rename the sub-files that have the name of a library part"));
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
