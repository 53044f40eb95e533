/*
 * Declares an empty package-private class Icing with no members.
 */
package tallaVan;

class Icing {
}
