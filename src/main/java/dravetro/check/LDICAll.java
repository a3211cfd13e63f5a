package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

/**
 * summary check. It creates all available detail check objects, returns a
 * combined result and offers all solvers of the detail checks, plus a
 * combined fix if more than one fix is available.
 */
@SuppressWarnings("ucd")
public class LDICAll extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private HashMap<LDrawLine,ArrayList<LDICheckMessage>> partErrors;
	private ArrayList<LDICheckSolve> solver;

	private LDICheckSolve fixAll;

	public LDICAll(LDIContext ctx, LDrawPart part) {
		this(ctx, part, false);
	}

	/**
	 * Runs the detail checks in this fixed order. Short and long texts are concatenated in that
	 * order, and the states are folded with combine().
	 */
	public LDICAll(LDIContext ctx, LDrawPart part, boolean checkCollidingParts) {
		int done = 0;

		ArrayList<LDICheck> checks = new ArrayList<LDICheck>();
		checks.add(new LDICIsMpd(ctx, part));
		checks.add(new LDICMirroredParts(ctx, part));
		checks.add(new LDICMovedParts(ctx, part));
		checks.add(new LDICReferences(ctx, part));
		checks.add(new LDICAuthor(ctx, part));
		checks.add(new LDICLicenses(ctx, part));
		checks.add(new LDICSubfilesUnique(ctx, part));
		checks.add(new LDICSubfilesUsed(ctx, part));
		checks.add(new LDICFilenameOMR(ctx, part));
		checks.add(new LDICFilenameGivenname(ctx, part));
		checks.add(new LDICRubberColor(ctx, part));
		checks.add(new LDICBfcs(ctx, part));
		if(checkCollidingParts) {
			checks.add(new LDICCollidingParts(ctx, part));
		}

		StringBuffer rs = new StringBuffer();
		StringBuffer rl = new StringBuffer();
		partErrors = new HashMap<LDrawLine,ArrayList<LDICheckMessage>>();
		solver = new ArrayList<LDICheckSolve>();
		ArrayList<LDICheckSolve> fixer = new ArrayList<LDICheckSolve>();
		boolean mayNeedFurtherFix = false;

		for(final LDICheck c : checks) {
			// move to result
			rs.append(c.getShortResult());
			rl.append(c.getLongResult());
			resState = resState.combine(c.getState());
			// add part check results if given
			HashMap<LDrawLine,ArrayList<LDICheckMessage>> pe = c.getPartErrors();
			if(pe != null) {
				// a later check's messages about a line join the earlier ones
				pe.forEach((l, msgs) -> partErrors.computeIfAbsent(l, k -> new ArrayList<LDICheckMessage>()).addAll(msgs));
			}
			List<LDICheckSolve> so = c.getSolver();
			if(so != null) {
				for(LDICheckSolve s : so) {
					solver.add(s);
					if(s.isFix()) {
						fixer.add(s);
						if(s.mayNeedFurtherFix) {
							mayNeedFurtherFix = true;
						}
					}
				}
			}
			done++;
		}

		rs.append("=> done " + done + " checks, overall rating: " +
				resState.toString() + "\n");
		resShort = rs.toString();
		resLong = rl.toString();

		// collect fixers and build fix-all
		if(fixer.size() > 1) {
			// A combined fix is built only when at least two fixers exist. A single fixer is
			// offered on its own.
			fixAll = new LDICheckSolveFix("All",
					"Do all possible fixes", mayNeedFurtherFix) {
				@Override
				public int fix() {
					int cnt = 0;
					for(LDICheckSolve f : fixer) {
						cnt += f.fix();
					}
					return cnt;
				}
			};
			// Inserted at index 0 so it is listed first. Repeated-All is inserted at 0 afterwards
			// and ends up before it.
			solver.add(0, fixAll);
			if(mayNeedFurtherFix) {
				// build repeated fix all if necessary
				solver.add(0, new LDICheckSolveFix("Repeated-All",
						"Do all possible fixes repeatedly", false) {
					@Override
					public int fix() {
						int cnt = 0;
						// first run to fix all normally
						for(LDICheckSolve f : fixer) {
							cnt += f.fix();
						}
						// after that repeat fixing with new Check object;
						// do not use changes from previous run since they may
						// be not correct for any fix, but collect the number
						// of changes of all runs
						for(int i = 0; i < 100; i++) {
							// A fresh check set re-reads the edited part. The two-argument
							// constructor leaves out the colliding-parts check.
							LDICAll repeat = new LDICAll(ctx, part);
							int changedThisRun = 0;
							if(repeat.fixAll != null) {
								changedThisRun += repeat.fixAll.fix();
							} else if(repeat.solver != null) {
								// without a combined fix, at most one fixer is left
								for(LDICheckSolve s : repeat.solver) {
									if(s.isFix()) {
										changedThisRun += s.fix();
									}
								}
							}
							// The loop stops after 100 runs or when a run changes nothing.
							cnt += changedThisRun;
							if(changedThisRun == 0) {
								break;
							}
						}
						return cnt;
					}
				});
			}
		} else if(solver.size() == 0) {
			// null rather than an empty list, matching the null test callers make on getSolver().
			solver = null;
		}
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
	public HashMap<LDrawLine,ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}

	@Override
	public List<LDICheckSolve> getSolver() {
		return solver;
	}

}
