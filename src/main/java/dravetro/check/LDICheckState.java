package dravetro.check;

/**
 * Check states in rising severity.
 */
public enum LDICheckState {
	IGN, OK, HINT, WARN, ERROR;

	public LDICheckState combine(LDICheckState other) {
		return (other.ordinal() > ordinal()) ? other : this;
	}
}
