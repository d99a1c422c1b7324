/*
 * Declares an empty public class that has no fields or methods.
 */
package cybemex.project.common.family.b;

public class FamilyPlaceholder {
}
