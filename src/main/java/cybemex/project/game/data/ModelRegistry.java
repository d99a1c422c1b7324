/*
 * Outer class holding only an empty nested static class with no fields or methods.
 */
package cybemex.project.game.data;

public class ModelRegistry {


    public static class RegistryEntry {
    }
}
