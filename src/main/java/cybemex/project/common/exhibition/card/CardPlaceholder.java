/*
 * Empty class declaring no fields or methods.
 */
package cybemex.project.common.exhibition.card;

public class CardPlaceholder {
}
