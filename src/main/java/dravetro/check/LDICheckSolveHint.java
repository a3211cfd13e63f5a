/*
 * A solver that only carries advice: it is never a fix, and fix changes nothing and returns 0.
 */
package dravetro.check;

public class LDICheckSolveHint extends LDICheckSolve {

	public LDICheckSolveHint(String iname, String idescription) {
		super(iname, idescription, false);
	}

	@Override
	public boolean isFix() {
		return false;
	}

	@Override
	public int fix() {
		return 0;
	}

}
