/*
 * Warns about each type-1 line, in the main part and its sub-parts, whose 3×3 matrix has a
 * negative determinant. Each such line is listed in the long result and gets a WARN message in
 * partErrors, keyed by the line object. The state, short result and single hint solver are settled
 * once the scan ends.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * Warns about type-1 lines whose matrix has a negative determinant, which places a mirrored part.
 */
public class LDICMirroredParts extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	/**
	 * Filled only by the constructor; lines that place no mirrored part have no entry.
	 */
	private HashMap<LDrawLine,ArrayList<LDICheckMessage>> partErrors = new HashMap<LDrawLine,ArrayList<LDICheckMessage>>();

	public LDICMirroredParts(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		for(LDrawPart p : part.withSubParts()) {
			for(LDrawLine l : p.body) {
				if(l instanceof LDrawLinePartRef) {
					double[] n = ((LDrawLinePartRef) l).numbers;
					// matrix a b c / d e f / g h i in n[3..11]
					double det = n[3] * (n[7] * n[11] - n[8] * n[10])
							- n[4] * (n[6] * n[11] - n[8] * n[9])
							+ n[5] * (n[6] * n[10] - n[7] * n[9]);
					// The determinant is expanded along the first row. For diag(-1,1,1) it is -1,
					// so the line is flagged; diag(-1,-1,1) gives +1, a rotation, and passes. A
					// zero determinant is not flagged.
					if(det < 0) {
						lrsb.append("line " + l.lineNr + ": part " + ((LDrawLinePartRef) l).name + " is mirrored\n");
						// The list for a line is made on first use.
						partErrors.computeIfAbsent(l, k -> new ArrayList<LDICheckMessage>())
								.add(new LDICheckMessage(LDICheckState.WARN, "mirrored part"));
						resState = LDICheckState.WARN;
					}
				}
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : no mirrored parts\n";
		} else {
			resShort = " warn: at least one part is mirrored\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Mirrored",
					"Use the mirrored counterpart of the part instead of a mirror matrix"));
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

	@Override
	public HashMap<LDrawLine,ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}

}
