/*
 * Walks the main part's references through LDIWorker, into the file's own sub-files but never into
 * library parts. It warns about each library part whose effective colour is in RUBBER_COLORS while
 * its description names no rubber, tyre or tire. The colour passed down replaces colour 16, so a
 * part placed in 16 inside a sub-file takes the colour of the reference to that sub-file.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Warns about library parts placed in a rubber colour that are no rubber parts, tyres or tires.
 */
public class LDICRubberColor extends LDICheck {

	/**
	 * The colour ids this check treats as rubber.
	 */
	private static final Set<Integer> RUBBER_COLORS = Set.of(256, 273, 324, 350, 375, 406, 449, 490, 496, 504, 511);

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	private HashMap<LDrawLine,ArrayList<LDICheckMessage>> partErrors = new HashMap<LDrawLine,ArrayList<LDICheckMessage>>();

	public LDICRubberColor(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		HashSet<String> walked = new HashSet<String>();
		new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				LDrawPart res = ctx.getPart(ref.owner, partName, null);
				// Colour 16 takes the inherited colour: a line in 16 inside a sub-file placed in
				// 256 counts as 256. At the top level pcol is 16, which is not in the set.
				int col = (colId == 16) ? pcol : colId;
				if(res == null) {
					return null;
				}
				// A key such as "wheel.ldr/256" also ends the walk of a sub-file that references
				// itself. A sub-file used in both 4 and 256 is walked twice, and a line in it can
				// then gather one message per rubber colour.
				if(res.origin == LDrawPartOrigin.SELF) {
					// a sub-file is walked once per colour it stands in
					return walked.add(partName.toLowerCase() + "/" + col) ? res : null;
				}
				// Matching is on the lowercased description, so "TYRE" and "Tire" match too, as
				// does any word merely containing "tire".
				String d = res.description.toLowerCase();
				if(RUBBER_COLORS.contains(col) && !d.contains("rubber") && !d.contains("tyre") && !d.contains("tire")) {
					lrsb.append("line " + ref.lineNr + ": part " + partName + " (" + res.description + ") in rubber colour " + col + "\n");
					partErrors.computeIfAbsent(ref, k -> new ArrayList<LDICheckMessage>())
							.add(new LDICheckMessage(LDICheckState.WARN, "rubber colour " + col));
					resState = LDICheckState.WARN;
				}
				// Library parts are judged by their description only and are never walked into.
				return null;
			}
		}.work(part, false);
		if(resState == LDICheckState.OK) {
			resShort = "  ok : rubber colours only on rubber parts\n";
		} else {
			resShort = " warn: at least one part that is no rubber part has a rubber colour\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Rubber colour",
					"Use rubber colours only for rubber parts, tyres and tires"));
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
