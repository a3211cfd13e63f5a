/*
 * Reports a hint for each part that withSubParts yields, the main part and its sub-parts, when
 * none of its header lines starts with "0 BFC CERTIFY" in any case. The constructor does all the
 * work and the getters only return its results. The state, long result and solver list stay OK,
 * empty and null until a part fails.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

/**
 * Hints at parts whose header has no "0 BFC CERTIFY" line.
 */
public class LDICBfcs extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICBfcs(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		for(LDrawPart p : part.withSubParts()) {
			boolean certified = false;
			for(LDrawLine l : p.headers) {
				// The prefix test accepts "0 BFC CERTIFY CCW" and "0 BFC CERTIFY CW" alike, but
				// not "0 BFC NOCERTIFY" nor a line with extra spaces between the words.
				certified |= l.source.toLowerCase().startsWith("0 bfc certify");
			}
			if(!certified) {
				lrsb.append("part " + p.getBestFilename() + " is not BFC certified\n");
				resState = LDICheckState.HINT;
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all files are BFC certified\n";
		} else {
			resShort = " hint: at least one file is not BFC certified\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("BFC",
					"Add \"0 BFC CERTIFY CCW\" to the header and check the winding of all polygons"));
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
