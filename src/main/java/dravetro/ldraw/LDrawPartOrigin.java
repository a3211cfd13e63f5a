/*
 * Marks whether a part came from the model's own file or a library.
 */
package dravetro.ldraw;

public enum LDrawPartOrigin {
	SELF, OFFICIAL, UNOFFICIAL
}
