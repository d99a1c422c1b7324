/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cybemex.project.game;

public class GameDialogStrings
{
}
