/*
 * Declares XX, an enum with no constants, so it has no instances.
 */
package tallaVan.dialogs;

enum XX {
    ;
}
