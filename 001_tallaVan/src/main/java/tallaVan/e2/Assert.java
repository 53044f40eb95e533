package tallaVan.e2;

/**
 * Non-fatal checks: a failure prints a stack trace and execution goes on.
 */
public class Assert
{
    public static void ASSERT(boolean b)
    {
        if (!b)
            new Throwable("Assertion failed").printStackTrace();
    }

    public static void VALIDATE(double x)
    {
        if (Double.isNaN(x) || Double.isInfinite(x))
            new Throwable("Invalid value " + x).printStackTrace();
    }
}
