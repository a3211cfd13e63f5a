/*
 * Base for solvers that change the part: isFix is true, and each subclass supplies fix, as the
 * checks do with anonymous classes.
 */
package dravetro.check;

public abstract class LDICheckSolveFix extends LDICheckSolve {

	public LDICheckSolveFix(String iname, String idescription, boolean imayNeedFurtherFix) {
		super(iname, idescription, imayNeedFurtherFix);
	}

	@Override
	public boolean isFix() {
		return true;
	}

}
