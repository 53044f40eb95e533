package tallaVan;

/**
 * Prints Hello world to standard output.
 **/
public class Hello {
/**
 * Standalone entry point that prints one line and uses nothing else in the package.
 */
public static void main(String argv[]) {
    System.out.println("Hello world!");
}
}
