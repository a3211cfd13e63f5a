package dravetro.check;

/**
 * A solver a check offers: a fix that changes the part, or a hint.
 */
public abstract class LDICheckSolve {

	public final String name;
	public final String description;
	/** the fix may leave faults that a further check and fix find */
	public final boolean mayNeedFurtherFix;

	protected LDICheckSolve(String iname, String idescription, boolean imayNeedFurtherFix) {
		name = iname;
		description = idescription;
		mayNeedFurtherFix = imayNeedFurtherFix;
	}

	public abstract boolean isFix();

	/**
	 * @return the number of lines changed
	 */
	public abstract int fix();

}
