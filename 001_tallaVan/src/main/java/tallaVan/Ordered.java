/*
 * Declares a strict less-than test that implementing types supply between orderable objects.
 */
package tallaVan;

public interface Ordered
{
 boolean lessthan(Ordered ob);
}
